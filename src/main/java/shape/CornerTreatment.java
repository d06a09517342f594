package shape;

/** How a corner of a shape is drawn; the subclasses name the kind of corner. */
public class CornerTreatment {
}
