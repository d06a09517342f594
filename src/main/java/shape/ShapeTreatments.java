package shape;

/** Creates the corner and edge treatments a ShapeAppearanceModel starts from or reads from a style. */
public final class ShapeTreatments {
  /** The cornerFamily value of a rounded corner. */
  public static final int CORNER_FAMILY_ROUNDED = 0;
  /** The cornerFamily value of a cut corner. */
  public static final int CORNER_FAMILY_CUT = 1;

  private ShapeTreatments() {
  }

  public static CornerTreatment createDefaultCornerTreatment() {
    return new RoundedCornerTreatment();
  }

  public static EdgeTreatment createDefaultEdgeTreatment() {
    return new EdgeTreatment();
  }

  /** Family 0 gives a rounded corner, 1 a cut one; any other family the default corner. */
  public static CornerTreatment createCornerTreatment(int cornerFamily) {
    switch (cornerFamily) {
      case CORNER_FAMILY_ROUNDED:
        return new RoundedCornerTreatment();
      case CORNER_FAMILY_CUT:
        return new CutCornerTreatment();
      default:
        return createDefaultCornerTreatment();
    }
  }
}
