/*
 * Opens the about screen and checks its expandable list of questions: eight groups, the first
 * closed with its arrow at 0 degrees and then opened by a click. After the click the list is
 * measured and laid out by hand at 480 by 800, so the expanded answer exists as child view 1. The
 * answer text has to hold the privacy policy address as a URLSpan, so tapping it opens the page
 * rather than showing plain text.
 */
package com.synetix.onibus.campinas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synetix.onibus.campinas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void listsEightQuestionsAndOpensAnAnswer() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.about_list);
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());

        View first = list.getChildAt(0);
        assertEquals("Quais são os termos de uso e a política de privacidade deste aplicativo?",
                ((TextView) first.findViewById(R.id.list_group_title)).getText().toString());
        // An arrow rotation of 0 marks a closed group.
        assertEquals(0f, first.findViewById(R.id.list_group_expanded_icon).getRotation(), 0f);

        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        // An exact size with a layout pass rebuilds the children, so the answer row appears after
        // the header.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertTrue(list.isGroupExpanded(0));
        // Rotation 180 marks the opened group.
        assertEquals(180f, list.getChildAt(0).findViewById(R.id.list_group_expanded_icon).getRotation(), 0f);
        TextView answer = list.getChildAt(1).findViewById(R.id.list_item_text_view);
        assertTrue(answer.getText().toString().contains("https://privacy.example/home/privacy.html"));
        // The address in the answer is a tappable link.
        URLSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        // The first span in the answer carries the same address as its URL.
        assertEquals("https://privacy.example/home/privacy.html", links[0].getURL());
    }
}
