/*
 * Checks how ShapeAppearanceModel builders read corner families and corner sizes, from Material
 * styles with an optional overlay and from view attributes. Each case builds a model and measures
 * its corners against one fixed 100 by 40 bounds. The cases pair isRoundRect true with four
 * rounded corners of equal size. They pair it false with one cut corner or one corner of a
 * different size.
 */
package shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeAppearanceModelTest {

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * The shorter side is 40, so a 50% relative corner size resolves to 20 on these bounds.
   */
  private final RectF bounds = new RectF(0, 0, 100, 40);

  @Test
  public void fromStyle_readsFamiliesAndDimensionSizes_withOverlayWinning() {
    // Material's test style: rounded corners of 10px.
    ShapeAppearanceModel rounded = ShapeAppearanceModel.createFromStyle(context, R.style.ShapeAppearance_MaterialComponents_Test, 0).build();
    assertTrue(rounded.getTopLeftCorner() instanceof RoundedCornerTreatment);
    // An absolute size of 10 comes back unchanged whatever the bounds.
    assertEquals(10f, rounded.getBottomRightCornerSize().getCornerSize(bounds), 0f);
    assertTrue(rounded.isRoundRect(bounds));

    // The overlay cuts only the top left corner; the sizes still come from the base style.
    ShapeAppearanceModel cut = ShapeAppearanceModel.createFromStyle(context, R.style.ShapeAppearance_MaterialComponents_Test, R.style.ShapeAppearanceOverlay_TopLeftCut).build();
    assertTrue(cut.getTopLeftCorner() instanceof CutCornerTreatment);
    assertTrue(cut.getTopRightCorner() instanceof RoundedCornerTreatment);
    assertTrue(cut.getBottomLeftCorner() instanceof RoundedCornerTreatment);
    // The cut corner changes only the family; its size still comes from the base style.
    assertEquals(10f, cut.getTopLeftCornerSize().getCornerSize(bounds), 0f);
    assertFalse(cut.isRoundRect(bounds));

    // One corner of another size is no round rect either.
    ShapeAppearanceModel uneven = ShapeAppearanceModel.createFromStyle(context, R.style.ShapeAppearance_MaterialComponents_Test, R.style.ShapeAppearanceOverlay_BottomLeftDifferentCornerSize).build();
    // The overlay sets the bottom-left corner to 20 while the others keep the base style's 10.
    assertEquals(20f, uneven.getBottomLeftCornerSize().getCornerSize(bounds), 0f);
    assertEquals(10f, uneven.getTopLeftCornerSize().getCornerSize(bounds), 0f);
    assertFalse(uneven.isRoundRect(bounds));

    // A style with no size keeps the default size 0; a dp dimension is scaled by the density.
    assertEquals(0f, ShapeAppearanceModel.createFromStyle(context, R.style.ShapeAppearance_MaterialComponents, 0).build().getTopRightCornerSize().getCornerSize(bounds), 0f);
    // getDimensionPixelSize converts the dp value by the density and rounds it. A delta of 0
    // therefore requires the model's size to match that rounded pixel value exactly.
    float small = context.getResources().getDimensionPixelSize(R.dimen.mtrl_shape_corner_size_small_component);
    assertTrue(small > 0);
    assertEquals(small, ShapeAppearanceModel.createFromStyle(context, R.style.ShapeAppearance_MaterialComponents_SmallComponent, 0).build().getTopLeftCornerSize().getCornerSize(bounds), 0f);
  }

  @Test
  public void fromAttributes_readsStyleReferencesAndFractionSizes() {
    // The style references are given as resource strings, which Robolectric resolves like inflated
    // XML attributes.
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.shapeAppearance, "@style/ShapeAppearance.MaterialComponents.Test")
        .addAttribute(R.attr.shapeAppearanceOverlay, "@style/ShapeAppearanceOverlay.MaterialComponents.Chip")
        .build();
    ShapeAppearanceModel model = ShapeAppearanceModel.createFromAttributes(context, attrs, 0, 0).build();

    // The overlay's 50% is half the shorter side of the bounds.
    assertTrue(model.getBottomLeftCorner() instanceof RoundedCornerTreatment);
    // 50% of min(100, 40) is 20. The small delta allows for float rounding in the fraction.
    assertEquals(20f, model.getTopLeftCornerSize().getCornerSize(bounds), 0.001f);
    assertEquals(20f, model.getBottomRightCornerSize().getCornerSize(bounds), 0.001f);
    assertTrue(model.isRoundRect(bounds));

    // Without attributes the model falls back to the default corner size.
    ShapeAppearanceModel plain = ShapeAppearanceModel.createFromAttributesWithCornerSize(context, Robolectric.buildAttributeSet().build(), 0, 0, 7).build();
    assertEquals(7f, plain.getTopLeftCornerSize().getCornerSize(bounds), 0f);
    assertTrue(plain.isRoundRect(bounds));
  }
}
