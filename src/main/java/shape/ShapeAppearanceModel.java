/*
 * Holds a shape as four corners, each a treatment plus a size, and four edges, and builds it from
 * theme styles or view attributes. The static factories read a style, with an optional overlay
 * over it, through the ShapeAppearance attributes and return a Builder with those corners. Each
 * per-corner value falls back to the general corner family and size, then to a given default.
 * Builder starts with default treatments and zero-pixel sizes, toBuilder copies an existing model
 * into one, and build copies its fields into a new model. withCornerSize and transform take that
 * path, so they return a new model and leave the current one as it is.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

/** Represents the corner radii and edges of a Material Shape. */
public class ShapeAppearanceModel {
  /**
   * Default corner and edge treatments with every corner size at zero pixels, the same start as a
   * fresh Builder.
   */
  public ShapeAppearanceModel() {
    this.topLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
    this.topRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    this.bottomRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    this.bottomLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
    this.topLeftCornerSize =
        new AbsoluteCornerSize(0.0F);
    this.topRightCornerSize =
        new AbsoluteCornerSize(0.0F);
    this.bottomRightCornerSize =
        new AbsoluteCornerSize(0.0F);
    this.bottomLeftCornerSize =
        new AbsoluteCornerSize(0.0F);
    this.leftEdge = ShapeTreatments.createDefaultEdgeTreatment();
    this.topEdge = ShapeTreatments.createDefaultEdgeTreatment();
    this.rightEdge = ShapeTreatments.createDefaultEdgeTreatment();
    this.bottomEdge = ShapeTreatments.createDefaultEdgeTreatment();
  }

  /**
   * A relative corner size of 0.5; being static and final, this one instance is shared by all
   * users.
   */
  public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5F);
  /**
   * Package-visible fields, set only by the constructors; the Builder copy constructor reads them
   * directly.
   */
  CornerTreatment topLeftCorner;
  CornerTreatment topRightCorner;
  CornerTreatment bottomRightCorner;
  CornerTreatment bottomLeftCorner;
  CornerSize topLeftCornerSize;
  CornerSize topRightCornerSize;
  CornerSize bottomRightCornerSize;
  CornerSize bottomLeftCornerSize;
  EdgeTreatment leftEdge;
  EdgeTreatment topEdge;
  EdgeTreatment rightEdge;
  EdgeTreatment bottomEdge;

  /**
   * Copies references from the builder, so later setter calls on that builder replace its own
   * references and do not change this model's fields.
   */
  private ShapeAppearanceModel(ShapeAppearanceModel.Builder builder) {
    this.topLeftCorner = builder.topLeftCorner;
    this.topRightCorner = builder.topRightCorner;
    this.bottomRightCorner = builder.bottomRightCorner;
    this.bottomLeftCorner = builder.bottomLeftCorner;
    this.topLeftCornerSize = builder.topLeftCornerSize;
    this.topRightCornerSize = builder.topRightCornerSize;
    this.bottomRightCornerSize = builder.bottomRightCornerSize;
    this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
    this.leftEdge = builder.leftEdge;
    this.topEdge = builder.topEdge;
    this.rightEdge = builder.rightEdge;
    this.bottomEdge = builder.bottomEdge;
  }

  public static ShapeAppearanceModel.Builder builder() {
    return new Builder();
  }

  public static ShapeAppearanceModel.Builder createFromStyle(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId) {
    // When the style sets no size, the default is an absolute size of zero pixels.
    return createFromStyleWithCornerSize(context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
  }

  private static ShapeAppearanceModel.Builder createFromStyleWithCornerSize(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, int defaultCornerSize) {
    return createFromStyleAndTheme(context, shapeAppearanceResId, shapeAppearanceOverlayResId, new AbsoluteCornerSize(defaultCornerSize));
  }

  private static ShapeAppearanceModel.Builder createFromStyleAndTheme(Context context, int shapeAppearanceResId, int shapeAppearanceOverlayResId, CornerSize defaultCornerSize) {
    // The style becomes a theme on top of the caller's context, so its attributes are what
    // obtainStyledAttributes sees below.
    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, shapeAppearanceResId);

    // An overlay id of 0 means none; otherwise the overlay is layered over the style, and its
    // values win where both set one.
    if (shapeAppearanceOverlayResId != 0) {
      contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, shapeAppearanceOverlayResId);
    }

    TypedArray a = contextThemeWrapper.obtainStyledAttributes(R.styleable.ShapeAppearance);
    try {
      // The general family is read first because it is the fallback for each per-corner family.
      // The default family when nothing is set is rounded.
      int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, ShapeTreatments.CORNER_FAMILY_ROUNDED);
      int cornerFamilyTopLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int cornerFamilyTopRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int cornerFamilyBottomRight = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int cornerFamilyBottomLeft = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
      // Sizes fall back the same way: per-corner value, then the general size, then the given
      // default. Example: cornerSize 8dp with only cornerSizeTopLeft at 50% gives a relative
      // top-left and 8dp in pixels for the other three.
      CornerSize cornerSize = getCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerSizeTopLeft = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize cornerSizeTopRight = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize cornerSizeBottomRight = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      CornerSize cornerSizeBottomLeft = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);

      // Each family-and-size setter sets the treatment first and then the size, so the size
      // resolved here replaces any size the new treatment carries.
      return new Builder().setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                          .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                          .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
                          .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      // In finally, so the TypedArray is released even when a read throws.
      a.recycle();
    }
  }

  public static ShapeAppearanceModel.Builder createFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return createFromAttributesWithCornerSize(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  public static ShapeAppearanceModel.Builder createFromAttributesWithCornerSize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
    return createFromAttributesAndTheme(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  /**
   * Reads only the two style references from the view attributes, with defStyleAttr and
   * defStyleRes as fallbacks; an absent reference is 0. It releases that array before resolving
   * the corners from those styles.
   */
  public static ShapeAppearanceModel.Builder createFromAttributesAndTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
    int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    a.recycle();
    return createFromStyleAndTheme(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /**
   * A dimension becomes an absolute size in whole pixels for the current display. A fraction
   * becomes a relative size from getFraction with base and parent base 1, so 50% gives 0.5. A
   * missing value or any other type gives the default.
   */
  private static CornerSize getCornerSize(TypedArray a, int index, CornerSize defaultValue) {
    TypedValue value = a.peekValue(index);

    if (value == null) {
      return defaultValue;
    } else if (value.type == TypedValue.TYPE_DIMENSION) {
      return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data,a.getResources().getDisplayMetrics()));
    } else {
      return value.type == TypedValue.TYPE_FRACTION?new RelativeCornerSize(value.getFraction(1.0F, 1.0F)):defaultValue;
    }
  }

  public EdgeTreatment getRightEdge() {
    return this.rightEdge;
  }

  public CornerTreatment getBottomLeftCorner() {
    return this.bottomLeftCorner;
  }

  public CornerSize getBottomLeftCornerSize() {
    return this.bottomLeftCornerSize;
  }

  public CornerTreatment getBottomRightCorner() {
    return this.bottomRightCorner;
  }

  public CornerSize getBottomRightCornerSize() {
    return this.bottomRightCornerSize;
  }

  public EdgeTreatment getBottomEdge() {
    return this.bottomEdge;
  }

  public EdgeTreatment getTopEdge() {
    return this.topEdge;
  }

  public EdgeTreatment getLeftEdge() {
    return this.leftEdge;
  }

  public CornerTreatment getTopLeftCorner() {
    return this.topLeftCorner;
  }

  public CornerSize getTopLeftCornerSize() {
    return this.topLeftCornerSize;
  }

  public CornerTreatment getTopRightCorner() {
    return this.topRightCorner;
  }

  public CornerSize getTopRightCornerSize() {
    return this.topRightCornerSize;
  }

  public boolean isRoundRect(RectF bounds) {
    // Edges must be exactly the base EdgeTreatment class, so any subclass fails; corners pass as
    // any RoundedCornerTreatment, subclasses included.
    boolean edgeTreatmentsMatch = this.bottomEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class);
    // Sizes are compared after resolving against the bounds, so an absolute and a relative size
    // that give the same float count as equal; the test is exact float equality.
    float cornerSize = this.topLeftCornerSize.getCornerSize(bounds);
    boolean cornerSizesAreEqual = this.topRightCornerSize.getCornerSize(bounds) == cornerSize && this.bottomLeftCornerSize.getCornerSize(bounds) == cornerSize && this.bottomRightCornerSize.getCornerSize(bounds) == cornerSize;
    boolean cornerTreatmentsAreRounded = this.topRightCorner instanceof RoundedCornerTreatment && this.topLeftCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment;
    return edgeTreatmentsMatch && cornerSizesAreEqual && cornerTreatmentsAreRounded;
  }

  public ShapeAppearanceModel.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * Sets all four sizes to one absolute value on a copy; treatments and edges carry over
   * unchanged.
   */
  public ShapeAppearanceModel withCornerSize(float cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Calls the transform once per corner size; treatments and edges are kept as they are.
   */
  public ShapeAppearanceModel transform(ShapeAppearanceModel.CornerSizeTransform transform) {
    return toBuilder().setTopLeftCornerSize(transform.apply(this.getTopLeftCornerSize())).setTopRightCornerSize(transform.apply(this.getTopRightCornerSize())).setBottomLeftCornerSize(transform.apply(this.getBottomLeftCornerSize())).setBottomRightCornerSize(transform.apply(this.getBottomRightCornerSize())).build();
  }

  /**
   * Mutable; setters return this for chaining, and each build call gives a new model with the
   * values current at that moment.
   */
  public static final class Builder {
    private CornerTreatment topLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerTreatment topRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerTreatment bottomRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerTreatment bottomLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0.0F);
    private CornerSize topRightCornerSize = new AbsoluteCornerSize(0.0F);
    private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
    private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
    private EdgeTreatment leftEdge = ShapeTreatments.createDefaultEdgeTreatment();
    private EdgeTreatment topEdge = ShapeTreatments.createDefaultEdgeTreatment();
    private EdgeTreatment rightEdge = ShapeTreatments.createDefaultEdgeTreatment();
    private EdgeTreatment bottomEdge = ShapeTreatments.createDefaultEdgeTreatment();

    public Builder() {
    }

    public Builder(ShapeAppearanceModel source) {
      this.topLeftCorner = source.topLeftCorner;
      this.topRightCorner = source.topRightCorner;
      this.bottomRightCorner = source.bottomRightCorner;
      this.bottomLeftCorner = source.bottomLeftCorner;
      this.topLeftCornerSize = source.topLeftCornerSize;
      this.topRightCornerSize = source.topRightCornerSize;
      this.bottomRightCornerSize = source.bottomRightCornerSize;
      this.bottomLeftCornerSize = source.bottomLeftCornerSize;
      this.leftEdge = source.leftEdge;
      this.topEdge = source.topEdge;
      this.rightEdge = source.rightEdge;
      this.bottomEdge = source.bottomEdge;
    }

    /**
     * Returns the radius of a rounded treatment or the size of a cut one, and -1 for any other
     * kind, which the setters take as "keep the current size". A treatment whose own value is -1
     * is handled the same way.
     */
    private static float getTreatmentSize(CornerTreatment cornerTreatment) {
      if (cornerTreatment instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment)cornerTreatment).radius;
      } else {
        return cornerTreatment instanceof CutCornerTreatment?((CutCornerTreatment)cornerTreatment).size:-1.0F;
      }
    }

    public ShapeAppearanceModel.Builder setTopLeftCornerSize(float topLeftCornerSize) {
      this.topLeftCornerSize = new AbsoluteCornerSize(topLeftCornerSize);
      return this;
    }

    public ShapeAppearanceModel.Builder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    /**
     * Treatment first, then the given size, so the explicit size replaces any size the treatment
     * set.
     */
    public ShapeAppearanceModel.Builder setTopRightCorner(int cornerType, CornerSize topRightCornerSize) {
      return this.setTopRightCorner(ShapeTreatments.createCornerTreatment(cornerType)).setTopRightCornerSize(topRightCornerSize);
    }

    /**
     * Also changes the corner size when the treatment carries one. Example: a rounded treatment
     * with radius 12 sets an absolute size of 12, while other treatments keep the previous size.
     */
    public ShapeAppearanceModel.Builder setTopRightCorner(CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      float size = getTreatmentSize(topRightCorner);
      if (size != -1.0F) {
        this.setTopRightCornerSize(size);
      }
      return this;
    }

    public ShapeAppearanceModel.Builder setTopRightCornerSize(float topRightCornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
      return this;
    }

    public ShapeAppearanceModel.Builder setTopRightCornerSize(CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }

    /**
     * All four corners get the same absolute value.
     */
    public ShapeAppearanceModel.Builder setAllCornerSizes(float cornerSize) {
      return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
    }

    public ShapeAppearanceModel.Builder setAllCornerSizes(CornerSize cornerSize) {
      return this.setTopLeftCornerSize(cornerSize).setTopRightCornerSize(cornerSize).setBottomRightCornerSize(cornerSize).setBottomLeftCornerSize(cornerSize);
    }

    public ShapeAppearanceModel.Builder setBottomLeftCorner(int cornerType, CornerSize bottomLeftCornerSize) {
      return this.setBottomLeftCorner(ShapeTreatments.createCornerTreatment(cornerType)).setBottomLeftCornerSize(bottomLeftCornerSize);
    }

    public ShapeAppearanceModel.Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float size = getTreatmentSize(bottomLeftCorner);
      if (size != -1.0F) {
        this.setBottomLeftCornerSize(size);
      }
      return this;
    }

    public ShapeAppearanceModel.Builder setBottomLeftCornerSize(float bottomLeftCornerSize) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
      return this;
    }

    public ShapeAppearanceModel.Builder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    public ShapeAppearanceModel.Builder setBottomRightCorner(int cornerType, CornerSize bottomRightCornerSize) {
      return this.setBottomRightCorner(ShapeTreatments.createCornerTreatment(cornerType)).setBottomRightCornerSize(bottomRightCornerSize);
    }

    public ShapeAppearanceModel.Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float size = getTreatmentSize(bottomRightCorner);
      if (size != -1.0F) {
        this.setBottomRightCornerSize(size);
      }
      return this;
    }

    public ShapeAppearanceModel.Builder setBottomRightCornerSize(float bottomRightCornerSize) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
      return this;
    }

    public ShapeAppearanceModel.Builder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    public ShapeAppearanceModel.Builder setTopLeftCorner(int cornerType, CornerSize topLeftCornerSize) {
      return this.setTopLeftCorner(ShapeTreatments.createCornerTreatment(cornerType)).setTopLeftCornerSize(topLeftCornerSize);
    }

    public ShapeAppearanceModel.Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float size = getTreatmentSize(topLeftCorner);
      if (size != -1.0F) {
        this.setTopLeftCornerSize(size);
      }

      return this;
    }
  }

  /**
   * Maps one corner size to another; transform calls it once for each of the four corners.
   */
  public interface CornerSizeTransform {
    CornerSize apply(CornerSize cornerSize);
  }
}
