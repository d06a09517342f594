/*
 * Exercises TextDrawableHelper's width cache and its text appearance handling. The delegate's only
 * effect is counting onFontChanged calls in fontChanges, and the width checks compare results with
 * one another rather than with fixed pixel values.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDrawableHelperTest {

    /**
     * A field rather than a local, so the anonymous delegate can increment it.
     */
    private int fontChanges;

    @Test
    public void measuresAgainOnlyWhenDirty() {
        Context context = RuntimeEnvironment.getApplication();
        TextDrawableHelper helper = new TextDrawableHelper(new TextDrawableHelper.Delegate() {
            @Override
            public int[] getState() {
                return new int[0];
            }

            @Override
            public boolean onStateChange(int[] state) {
                return false;
            }

            @Override
            public void onFontChanged() {
                fontChanges++;
            }
        });

        float shortWidth = helper.getTextWidth("ab");
        // Clean: the cached width comes back whatever the text.
        assertEquals(shortWidth, helper.getTextWidth("abcdefgh"), 0f);
        // After setDirty(true) the next call measures the text it is given, so the longer text
        // yields a different width.
        helper.setDirty(true);
        float longWidth = helper.getTextWidth("abcdefgh");
        assertNotEquals(shortWidth, longWidth, 0f);

        // A new appearance sizes the paint, marks the metrics dirty and tells the delegate, once.
        TextAppearance appearance = new TextAppearance(context, com.google.android.material.R.style.TextAppearance_AppCompat_Large);
        helper.setTextAppearance(appearance, context);
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0f);
        assertEquals(1, fontChanges);
        // The width returned now equals a fresh measure with the resized paint.
        assertEquals(helper.getTextPaint().measureText("ab"), helper.getTextWidth("ab"), 0f);
        // Setting the same appearance again leaves the count at 1.
        helper.setTextAppearance(appearance, context);
        assertEquals(1, fontChanges);
    }
}
