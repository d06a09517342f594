package shape;

import android.graphics.RectF;

/** A corner size in pixels, the same whatever the bounds. */
public final class AbsoluteCornerSize implements CornerSize {
  private final float size;

  public AbsoluteCornerSize(float size) {
    this.size = size;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    return this.size;
  }
}
