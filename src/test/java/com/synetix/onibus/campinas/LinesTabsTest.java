/*
 * Each case launches MainActivity, waits until the lines list holds all lines of ALL, then acts on
 * it: opening a timetable, filtering through the toolbar SearchView, or toggling a favourite and
 * relaunching. Lists are read through rows(), which lays a ListView out tall enough that every row
 * becomes a child view, and through titles(), which reads each row's title. TestSupport.resetUtils
 * runs before each case, and once more inside the favourites case before its second launch.
 */
package com.synetix.onibus.campinas;

import static org.junit.Assert.*;
import static com.synetix.onibus.campinas.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.synetix.onibus.campinas.activities.MainActivity;
import com.synetix.onibus.campinas.activities.TimesActivity;
import com.synetix.onibus.campinas.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Lines tab, toolbar search and favorites tab, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LinesTabsTest {

    /**
     * Line ids in the order the lines tab shows them; the queries below expect subsets of this
     * list.
     */
    private static final List<String> ALL = Arrays.asList("002", "010", "116", "332", "500", "A-10");

    @Before
    public void resetUtils() throws Exception {
        TestSupport.resetUtils();
    }

    /** Lays the list out tall enough for every row and returns the rows. */
    private static List<View> rows(ListView list) {
        // A ListView only creates children for rows that fit, so a height of 4000 px gets every
        // row as a child at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.list_favorite_title)).getText().toString());
        }
        return titles;
    }

    private static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lines = activity.findViewById(R.id.listViewLinhas);
        // Waits until the adapter exists and holds all six lines before any case reads the list.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == ALL.size());
        return activity;
    }

    /**
     * setQuery with submit false only changes the text, so filtering comes from the query-text
     * listener; waitFor repeats until the titles match.
     */
    private static void search(MainActivity activity, String query, final List<String> expected) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menusearch).getActionView()).setQuery(query, false);
        final ListView lines = activity.findViewById(R.id.listViewLinhas);
        try {
            waitFor(() -> titles(lines).equals(expected));
        } catch (AssertionError e) {
            assertEquals(query, expected, titles(lines));
        }
    }

    @Test
    public void linesTabListsEveryLineInOrderAndOpensItsTimetable() throws Exception {
        MainActivity activity = launch();
        ListView lines = activity.findViewById(R.id.listViewLinhas);
        assertEquals(ALL, titles(lines));
        assertEquals("Cambuí / Taquaral (Circular)",
                ((TextView) rows(lines).get(5).findViewById(R.id.list_favorite_subtitle)).getText().toString());

        // Row 5 is A-10; clicking it sets Utils' current line and starts TimesActivity.
        lines.performItemClick(rows(lines).get(5), 5, 5);
        assertEquals("A-10", Utils.getInstance().getCurrentLine().getId());
        assertEquals(TimesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarSearchKeepsOnlyMatchingLines() throws Exception {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menusearch).expandActionView();

        search(activity, "Paulino", Arrays.asList("010"));
        // Spaces around the query do not stop the match.
        search(activity, " 116 ", Arrays.asList("116"));
        // accents folded on both sides: "Glicério" is a street of 2, 116 and 500
        search(activity, "glicerio", Arrays.asList("002", "116", "500"));
        // A single letter that every line's text contains keeps all six lines, in order.
        search(activity, "c", ALL);

        // a toggle in a filtered row marks that row's line
        search(activity, "terminal mercado", Arrays.asList("010", "332"));
        ListView lines = activity.findViewById(R.id.listViewLinhas);
        // The filtered list holds 010 at index 0 and 332 at index 1, so row 1's toggle belongs to
        // 332.
        rows(lines).get(1).findViewById(R.id.list_favorite_toggle).performClick();
        assertTrue(Utils.getInstance().isFavorite("332"));
        assertFalse(Utils.getInstance().isFavorite("10"));
        // filtering leaves the loaded lines whole
        assertEquals(ALL.size(), Utils.getInstance().getSummaries(activity).size());
        // An empty query brings back the full list.
        search(activity, "", ALL);
    }

    @Test
    public void toggledFavoriteSurvivesRestartAndShowsInFavoritesTab() throws Exception {
        MainActivity activity = launch();
        final ListView favorites = activity.findViewById(R.id.linhas);
        final View empty = activity.findViewById(R.id.empty_list_view);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // With no favourites yet, the tab shows the empty view and hides the list.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, favorites.getVisibility());

        ListView lines = activity.findViewById(R.id.listViewLinhas);
        // Row 0 is 002, the only favourite toggled.
        rows(lines).get(0).findViewById(R.id.list_favorite_toggle).performClick();

        // Same reset as before each case, then a second MainActivity; the toggle states below must
        // survive both.
        resetUtils();
        activity = launch();
        lines = activity.findViewById(R.id.listViewLinhas);
        assertTrue(((ToggleButton) rows(lines).get(0).findViewById(R.id.list_favorite_toggle)).isChecked());
        assertFalse(((ToggleButton) rows(lines).get(1).findViewById(R.id.list_favorite_toggle)).isChecked());

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        final ListView favorites2 = activity.findViewById(R.id.linhas);
        waitFor(() -> favorites2.getVisibility() == View.VISIBLE && favorites2.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_view).getVisibility());
        List<View> cards = rows(favorites2);
        // Exactly one favourite card, for 002.
        assertEquals(1, cards.size());
        assertEquals("002", ((TextView) cards.get(0).findViewById(R.id.linha_id)).getText().toString());
        assertEquals("Jardim Proença / Centro",
                ((TextView) cards.get(0).findViewById(R.id.linha_name)).getText().toString());
        String schedule = ((TextView) cards.get(0).findViewById(R.id.linha_schedule_text)).getText().toString();
        // Each direction shows either an HH:mm time or Não tem mais hoje, and the two directions
        // are joined by two spaces, a bar and two spaces.
        String next = "(\\d\\d:\\d\\d|Não tem mais hoje)";
        assertTrue(schedule, schedule.matches("Ida: " + next + "  \\|  Volta: " + next));
        // a shown time is the next one still ahead today
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(System.currentTimeMillis());
        // Zero-padded 24-hour strings order like times, e.g. "09:05" sorts before "13:40", so
        // every shown time must be at or after the current one.
        Matcher m = Pattern.compile("\\d\\d:\\d\\d").matcher(schedule);
        while (m.find()) assertTrue(schedule, m.group().compareTo(now) >= 0);
    }
}
