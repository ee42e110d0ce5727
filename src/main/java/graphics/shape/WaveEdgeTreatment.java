/*
 * Cuts the corner with a straight line: it starts a corner of size interpolation × angle, then
 * draws a line to (size, 0).
 */
package graphics.shape;

import graphics.edge.EdgeTreatment;

/**
 * An {@link EdgeTreatment} that cuts the corner with a straight line.
 */
public final class WaveEdgeTreatment extends EdgeTreatment {

  @Override
  public void applyEdge(
      ShapePath shapePath,
      float angle,
      float interpolation) {

    shapePath.addCorner(
        interpolation * angle,
        180,
        90);
    // sin 90° is 1 and sin 0° is 0, so angle 8 with interpolation 0.5 gives a line to (4, 0).
    shapePath.lineTo(
        (float) (Math.sin(Math.toRadians(90)) * interpolation * angle),
        (float)
            (Math.sin(Math.toRadians(0))
                * interpolation
                * angle));
  }
}
