/*
 * Drives the news tab end to end through MainActivity. The test seeds stored news, switches the
 * pager to page 2, finds the NewsFragment and checks its list. It then clicks the first row to
 * expand it, taps the share button and clicks again to collapse it. Rows are fetched again after
 * every layout, and layout() first advances the main looper two seconds so delayed work has run.
 */
package app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.activities.MainActivity;
import com.synetix.onibus.campinas.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void showsStoredNewsExpandsAndShares() throws Exception {
        // Stored a minute ago: shown at once, and no download is started.
        Utils.getInstance().saveNews(RuntimeEnvironment.getApplication(), "{\"timeStamp\":" + (System.currentTimeMillis() - 60000)
                + ",\"items\":[{\"t\":\"Novo horario\",\"s\":\"EMDEC\",\"ts\":1000,\"l\":\"https://example.org/a\"},"
                + "{\"t\":\"Obras\",\"s\":\"Outra\",\"ts\":2000,\"l\":\"https://example.org/b\"}]}");
        // The news is saved before setup, so it is already stored when the activity and its
        // fragments are created.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Scans the fragments the manager holds for the NewsFragment.
        NewsFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) fragment = (NewsFragment) f;
        }
        View root = fragment.getView();
        RecyclerView list = root.findViewById(R.id.news_fragment);
        // Polls up to 200 times, 25 ms apart (about 5 s), draining the main looper each time,
        // until the adapter has items.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(list);
        // Two stored items give two rows; the loading view is hidden and the list is shown.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // findViewHolderForAdapterPosition only returns rows that have been laid out, which is why
        // layout() runs first.
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Novo horario", ((android.widget.TextView) item.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.expandedInfoLayout).getVisibility());
        item.performClick();
        layout(list);
        // The holder is looked up again because a layout pass can rebind or replace the view
        // behind a position.
        item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.expandedInfoLayout).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.textView_summary).getVisibility());
        // The other item stays collapsed.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.expandedInfoLayout).getVisibility());

        item.findViewById(R.id.button_action1).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser, so the send intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.org/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Novo horario", send.getStringExtra(Intent.EXTRA_SUBJECT));

        item.performClick();
        layout(list);
        item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, item.findViewById(R.id.expandedInfoLayout).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.textView_summary).getVisibility());
    }

    private static void layout(RecyclerView list) {
        // idleFor moves the paused main looper's clock ahead so delayed posts run; measuring and
        // laying out at 1080x1920 then creates the row views.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
