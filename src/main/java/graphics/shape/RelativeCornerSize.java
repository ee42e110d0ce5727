package graphics.shape;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A {@link CornerSize} that specifies the corner size as a fraction of the height of the bounds
 * of the Corner's container.
 */
public final class RelativeCornerSize implements CornerSize {
  public final float cornerRatio;

  public RelativeCornerSize(float cornerRatio) {
    this.cornerRatio = cornerRatio;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    // Only the height is used. Ratio 0.5 on bounds 40 high gives 20.
    return cornerRatio * bounds.height();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RelativeCornerSize)) {
      return false;
    }

    RelativeCornerSize that = (RelativeCornerSize) o;
    // Exact float comparison, so a NaN ratio never equals another instance.
    return cornerRatio == that.cornerRatio;
  }

  @Override
  public int hashCode() {
    // Boxes the ratio and hashes it in a one-element array.
    return Arrays.hashCode(new Object[] {cornerRatio});
  }
}
