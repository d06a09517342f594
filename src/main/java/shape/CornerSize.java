package shape;

import android.graphics.RectF;

/** The size of one corner, resolved against the bounds of the whole shape. */
public interface CornerSize {
  float getCornerSize(RectF bounds);
}
