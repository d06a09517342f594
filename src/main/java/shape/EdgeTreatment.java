package shape;

/** A straight edge; subclasses draw other edges, which ShapeAppearanceModel tells apart by class. */
public class EdgeTreatment {
}
