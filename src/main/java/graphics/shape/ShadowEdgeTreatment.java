/*
 * Draws the shadow of one straight edge that runs from (startX, startY) to the edge's end point.
 * drawShadow builds a rectangle as long as the edge. It places the rectangle in the edge's frame
 * by translating and rotating a copy of the given matrix. It then fills the rectangle with a
 * vertical gradient through the renderer's start, middle and end colours.
 */
package graphics.shape;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import graphics.shadow.ShadowRendererState;

/**
 * A special drawing operation used to render an edge shadow.
 */
public final class ShadowEdgeTreatment extends ShadowOperation {

  public final float startX;
  public final float startY;

  public final EdgeLine edge;

  public ShadowEdgeTreatment(EdgeLine edge, float startX, float startY) {
    this.edge = edge;
    this.startX = startX;
    this.startY = startY;
  }

  @Override
  public void drawShadow(
      Matrix matrix, ShadowRendererState shadowRenderer, int shadowOffset, Canvas canvas) {
    float x = edge.x;
    float y = edge.y;
    float edgeLength = (float) Math.hypot(x - startX, y - startY);
    RectF rectF = new RectF(0, 0, edgeLength, 0);
    Matrix localMatrixs = new Matrix(matrix);
    localMatrixs.preTranslate(startX, startY);
    localMatrixs.preRotate(getEdgeAngle());

    // Gradient strip along the edge, extended outward by the shadow offset
    rectF.bottom += shadowOffset;
    // With bottom raised by the offset and then both sides shifted up, the strip spans y =
    // -shadowOffset to 0 and sits on one side of the edge line.
    rectF.offset(0, -shadowOffset);
    // The static colour array is shared, so each call overwrites it before the gradient is built
    // from it.
    int[] colors = ShadowRendererState.edgeColors;
    colors[0] = shadowRenderer.shadowStartColor;
    colors[1] = shadowRenderer.shadowMiddleColor;
    colors[2] = shadowRenderer.shadowEndColor;
    Paint paint = shadowRenderer.edgeShadowPaint;
    paint.setShader(
        new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors,
            ShadowRendererState.edgePositions, Shader.TileMode.CLAMP));
    canvas.save();
    canvas.concat(localMatrixs);
    canvas.drawRect(rectF, paint);
    canvas.restore();
  }

  public float getEdgeAngle() {
    // The angle comes from atan of the slope, so it always lies between -90° and 90°.
    return (float) Math.toDegrees(Math.atan((edge.y - startY) / (edge.x - startX)));
  }
}
