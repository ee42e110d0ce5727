package graphics.shape;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * An operation that applies a transform to a mutable Path.
 */
public abstract class ShapePathOperation {

  /**
   * Each operation owns one matrix, allocated once in the constructor.
   */
  public final Matrix matrix;

  public ShapePathOperation() {
    matrix = new Matrix();
  }

  /**
   * Implementations receive the matrix to apply as an argument.
   */
  public abstract void apply(Matrix matrix, Path path);
}
