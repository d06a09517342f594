package shape;

import android.graphics.RectF;

/**
 * A corner size given as a fraction of the shorter side of the bounds: 0 is no corner, 0.5 rounds
 * the short side into a half circle.
 */
public final class RelativeCornerSize implements CornerSize {
  private final float fraction;

  public RelativeCornerSize(float fraction) {
    this.fraction = fraction;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    return this.fraction * Math.min(bounds.width(), bounds.height());
  }
}
