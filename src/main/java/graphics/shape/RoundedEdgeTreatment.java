/*
 * Draws a rounded edge: it starts a corner of size interpolation × angle, then adds a 90° arc from
 * 180° in an oval twice that size.
 */
package graphics.shape;

import graphics.edge.EdgeTreatment;

/**
 * An {@link EdgeTreatment} that creates rounded arcs.
 */
public final class RoundedEdgeTreatment extends EdgeTreatment {

  @Override
  public void applyEdge(
      ShapePath shapePath,
      float angle,
      float interpolation) {

    shapePath.addCorner(
        interpolation * angle,
        180,
        90);
    shapePath.addArc(
        0, 0, interpolation * 2 * angle, interpolation * 2 * angle, 180, 90);
  }
}
