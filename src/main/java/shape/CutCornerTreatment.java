package shape;

/** A corner cut off by a straight line. */
public class CutCornerTreatment extends CornerTreatment {
  /** The size this treatment carries, or -1 when the corner size comes from elsewhere. */
  float size = -1.0F;

}
