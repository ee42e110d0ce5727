/*
 * Holds the shared drawing settings for a shape drawable, such as fill, stroke, tint, shape
 * appearance, shadow and padding, as a Drawable.ConstantState. newDrawable wraps this same state
 * object in a new AppClickListener drawable and marks that drawable as mutated.
 */
package graphics.shape;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import graphics.overlay.OverlayProvider;

public final class ShapeState extends Drawable.ConstantState {
  public int changingConfigurations;

  @Override
  public Drawable newDrawable() {
    AppClickListener shapeDrawable = new AppClickListener(this);
    shapeDrawable.mutated = true;
    return shapeDrawable;
  }

  @Override
  public int getChangingConfigurations() {
    // Always reports no configuration changes, whatever the changingConfigurations field holds.
    return 0;
  }
  public OverlayProvider edgeTreatment;
  public ColorStateList fillColor;
  public ColorStateList strokeColor;
  public ListHolder shapeAppearance;
  public ColorStateList tintList;
  public PorterDuff.Mode tintMode;
  public float strokeWidth;
  public float scale;
  public float interpolation;
  public Rect padding;
  public int shadowColor;
  public float elevation;
  public float radius;
  public int shadowOpacity;
  public int shadowWidth;
  public Paint.Style paintStyle;
  public int angle;
}
