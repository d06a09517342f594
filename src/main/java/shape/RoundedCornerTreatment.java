package shape;

/** A corner drawn as a quarter circle. */
public class RoundedCornerTreatment extends CornerTreatment {
  /** The radius this treatment carries, or -1 when the corner size comes from elsewhere. */
  float radius = -1.0F;

}
