/*
 * Drives the timetable screen for one line built in setUp, whose first itinerary has three
 * schedules and whose second has one. Each test clears the Utils singleton, hands the line to
 * Utils.setCurrentLine and only then builds the activity through a Robolectric controller, so the
 * screen reads that line when it is created. Departure times are made relative to the current
 * clock, one an hour past and two ahead, so the highlighted next time and the reminder timing hold
 * whenever the suite runs. Helpers find a page's grid by its pager tag, fetch a dialog by its
 * fragment tag after draining the main looper, and rebuild the screen from a parceled saved state.
 */
package com.synetix.onibus.campinas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.tabs.TabLayout;
import com.synetix.onibus.campinas.activities.BusMapActivity;
import com.synetix.onibus.campinas.activities.BusRouteActivity;
import com.synetix.onibus.campinas.activities.TimesActivity;
import com.synetix.onibus.campinas.model.Linha;
import com.synetix.onibus.campinas.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimesActivityTest {

    /**
     * Returning 0, ConnectionResult.SUCCESS, makes the screen treat Play services as installed;
     * only the test whose Config names this shadow uses it.
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    /**
     * Rebuilt before every test; launch passes it to Utils so the activity finds it at creation.
     */
    private Linha linha;
    /**
     * Departure times 10 and 120 minutes from now as HH:mm; grid rows, the notification text and
     * the alarm time are compared against them.
     */
    private String soon, next;
    /**
     * Kept so reopen can save the current activity's state and tear it down before building the
     * next one.
     */
    private ActivityController<TimesActivity> controller;

    /**
     * Formats now plus the given minutes as 24-hour HH:mm, using a long product so large offsets
     * do not overflow int; at 14:30, at(-60) gives 13:30 and at(10) gives 14:40.
     */
    private static String at(int minutes) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(System.currentTimeMillis() + minutes * 60000L);
    }

    @Before
    public void setUp() throws Exception {
        // Clears state the singleton kept from an earlier test, so the current line set below is
        // the only one.
        TestSupport.resetUtils();
        soon = at(10);
        next = at(120);
        // The weekday list starts with a past time, so row 0 is already gone, row 1 (soon) is the
        // next departure and row 2 is later.
        String h = "[\"" + at(-60) + "\",\"" + soon + "\",\"" + next + "\"]";
        // Itinerary Ida has three schedules (weekdays, Saturdays, Sundays) and two stops; Volta
        // has one daily schedule and no stops.
        linha = new Linha(new JSONObject("{\"id\":\"330\",\"n\":\"330 - Centro\",\"it\":["
                + "{\"n\":\"Ida\",\"m\":\"77\",\"r\":[\"Rua A\",\"Rua B\"],\"h\":[{\"t\":\"\u00dateis\",\"h\":" + h
                + "},{\"t\":\"S\u00e1bados\",\"h\":[\"06:00\"]},{\"t\":\"Domingos\",\"h\":[\"07:00\"]}]},"
                + "{\"n\":\"Volta\",\"m\":\"78\",\"r\":[],\"h\":[{\"t\":\"Todos os Dias\",\"h\":[\"08:00\"]}]}]}"), -1);
    }

    private TimesActivity launch() {
        // The line must be in Utils before setup, because setup runs the activity's creation.
        Utils.getInstance().setCurrentLine(linha);
        controller = Robolectric.buildActivity(TimesActivity.class).setup();
        // Advances the main looper clock 400 ms so work posted with a delay during creation has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return controller.get();
    }

    // Destroys the screen and opens it again from its saved state, passed through a Parcel as Android does.
    private TimesActivity reopen() {
        Bundle state = new Bundle();
        // State is captured first and then the screen is paused, stopped and destroyed, the order
        // in which Android saves a screen it tears down.
        controller.saveInstanceState(state).pause().stop().destroy();
        // Writing the bundle to a Parcel and reading it back forces every saved value through real
        // parceling, so state that only lived in memory would be lost here.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // The app's class loader is needed to rebuild app classes stored in the bundle.
        controller = Robolectric.buildActivity(TimesActivity.class).setup(parcel.readBundle(TimesActivity.class.getClassLoader()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return controller.get();
    }

    private static GridView grid(TimesActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.viewpager_itinerario);
        // Finds the page whose tag is the Integer page index, then that page's grid of times.
        return pager.findViewWithTag(page).findViewById(R.id.gridViewHorarios);
    }

    private static Dialog shownDialog(TimesActivity a, String tag) {
        // Idles first so the fragment transaction that shows the dialog has run; findFragmentByTag
        // returns null if no such dialog exists, and getDialog then throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void timetableShowsOnePagePerScheduleWithNextTimeHighlighted() {
        TimesActivity a = launch();
        ViewPager pager = a.findViewById(R.id.viewpager_itinerario);
        // Three pages and three tabs, one per schedule of the first itinerary.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        View page = pager.findViewWithTag(0);
        assertEquals("\u00dateis", ((TextView) page.findViewById(R.id.textViewTipo)).getText().toString());
        // The pattern accepts 00 to 09 because soon is cut to the minute: at 14:30:40 soon is
        // 14:40, a gap of 9 minutes and 20 seconds.
        assertTrue(((TextView) page.findViewById(R.id.textViewNext)).getText().toString().matches("Próximo em 0\\d minutos!"));
        GridView g = grid(a, 0);
        View row = g.getAdapter().getView(1, null, g);
        assertEquals(soon, ((TextView) row).getText().toString());
        // The next departure, row 1, is drawn in white; row 2, a later time, is not.
        assertEquals(Color.WHITE, ((TextView) row).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) g.getAdapter().getView(2, null, g)).getCurrentTextColor());
        assertEquals("Ida", ((TextView) a.findViewById(R.id.route_title)).getText().toString());

        // the selector switches to the second itinerary, which has a single schedule
        a.findViewById(R.id.route_info).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.info_panel).getVisibility());
        ListView list = a.findViewById(R.id.list_option);
        // Position 1 picks the second itinerary: the pager then holds its single schedule, the
        // title changes and the panel closes.
        list.performItemClick(null, 1, 1);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Volta", ((TextView) a.findViewById(R.id.route_title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.info_panel).getVisibility());
    }

    /**
     * Instrumenting the activities package lets code there read the clock that
     * SystemClock.setCurrentTimeMillis sets below.
     */
    @Test
    @Config(instrumentedPackages = "com.synetix.onibus.campinas.activities")
    public void todaysTabFollowsSaturdaySundayAndHolidays() {
        // Saturday, Sunday, Monday, then Wednesday 20 November (a holiday): the clock only moves on
        int[][] days = {{2024, Calendar.MARCH, 2, 1}, {2024, Calendar.MARCH, 3, 2}, {2024, Calendar.MARCH, 4, 0},
                {2024, Calendar.NOVEMBER, 20, 2}};
        // Each row holds year, month, day and the page index expected: 0 weekdays, 1 Saturdays, 2
        // Sundays, which holidays share.
        for (int[] d : days) {
            Calendar c = Calendar.getInstance();
            // Set at noon on that day.
            c.set(d[0], d[1], d[2], 12, 0);
            assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
            // A fresh activity per day, since the page is chosen from the clock when the screen is
            // created.
            ViewPager pager = launch().findViewById(R.id.viewpager_itinerario);
            assertEquals(d[3], pager.getCurrentItem());
        }
    }

    @Test
    public void reminderSetsAlarmWhoseBroadcastPostsTheNotification() {
        TimesActivity a = launch();
        GridView g = grid(a, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));

        // 10 minutes ahead is too soon for the default 15 minute lead: nothing is scheduled
        g.performItemClick(null, 1, 1);
        ((AlertDialog) shownDialog(a, "notification")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button for a departure closer than the lead time schedules nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Row 2, two hours ahead, leaves room for the 15 minute lead, so one alarm is set.
        g.performItemClick(null, 2, 2);
        ((AlertDialog) shownDialog(a, "notification")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm fires 15 minutes before the departure: adding the lead back must give next,
        // e.g. a 16:30 departure triggers at 16:15.
        assertEquals(next, new SimpleDateFormat("HH:mm", Locale.US).format(alarm.getTriggerAtMs() + 15 * 60000L));

        // Firing sends the alarm's broadcast; idling lets its receiver run and post the
        // notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification text carries the departure time the alarm was set for.
        assertEquals("Sai às " + next, shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void openDialogsStillWorkWhenTheScreenIsRecreated() {
        TimesActivity a = launch();
        // Clicking a future departure opens the notification dialog, which must come back after
        // reopen.
        grid(a, 0).performItemClick(null, 2, 2);
        a = reopen();
        // The recreated screen stays open instead of closing itself.
        assertFalse(a.isFinishing());
        ((AlertDialog) shownDialog(a, "notification")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The restored dialog still schedules an alarm, so its departure survived the parceled
        // state.
        assertEquals(1, shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        shadowOf(a).clickMenuItem(R.id.action_report_error);
        a = reopen();
        AlertDialog d = (AlertDialog) shownDialog(a, "report");
        // Choosing the line problem makes the report valid, so sending closes it.
        d.findViewById(R.id.problema_linha).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void reportStaysOpenUntilValid() {
        TimesActivity a = launch();
        // back or a tap outside closes it for good
        shadowOf(a).clickMenuItem(R.id.action_report_error);
        shownDialog(a, "report").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Canceling removes the fragment, so neither recreation nor the next menu click reuses it.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("report"));

        shadowOf(a).clickMenuItem(R.id.action_report_error);
        AlertDialog d = (AlertDialog) shownDialog(a, "report");
        Button send = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // Sending with no problem chosen keeps the dialog open.
        send.performClick();
        assertTrue(d.isShowing());
        d.findViewById(R.id.problema_outro).performClick();
        ((EditText) d.findViewById(R.id.problema_detalhe)).setText(" ab ");
        // With the other problem chosen, ' ab ' still fails: trimmed it is 2 characters, while
        // 'abc', with 3, is accepted below.
        send.performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.problema_detalhe)).setText("abc");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void routeStopsFavoriteStarAndMapWithoutPlayServices() {
        TimesActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.action_view_route);
        Intent route = shadowOf(a).getNextStartedActivity();
        // The intent the menu started is passed unchanged to the route screen, so it must carry
        // the stops itself.
        BusRouteActivity r = Robolectric.buildActivity(BusRouteActivity.class, route).setup().get();
        ListView stops = r.findViewById(R.id.bus_route_list);
        // Two rows, the two stops of the first itinerary, in order.
        assertEquals(2, stops.getAdapter().getCount());
        assertEquals("Rua B", ((TextView) stops.getAdapter().getView(1, null, stops)
                .findViewById(R.id.list_street_line_label)).getText().toString());
        assertEquals("Linha 330", ((TextView) r.findViewById(R.id.bus_route_title)).getText().toString());

        shadowOf(a).clickMenuItem(R.id.action_favorite);
        assertTrue(Utils.getInstance().isFavorite("330"));
        assertEquals(1, Utils.getInstance().loadFavorites(a));
        shadowOf(a).clickMenuItem(R.id.action_favorite);
        assertEquals(0, Utils.getInstance().loadFavorites(a));

        // Robolectric has no Play services app: the error dialog shows and no map opens
        shadowOf(a).clickMenuItem(R.id.action_view_map);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void mapOpensInBrowserOrBusMapWithWebViewOrOfflineText() {
        TimesActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.action_view_map);
        String map = linha.getItinerarios().get(0).getMap();
        // With any activity resolving, the map URL is opened as the intent's data.
        assertEquals(map, shadowOf(a).getNextStartedActivity().getDataString());

        // No browser on the device: the map opens in BusMapActivity, in its WebView.
        shadowOf(a.getApplication()).checkActivities(true);
        shadowOf(a).clickMenuItem(R.id.action_view_map);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BusMapActivity.class.getName(), started.getComponent().getClassName());
        // Checking is turned off again so intents started from the map screen below resolve.
        shadowOf(a.getApplication()).checkActivities(false);
        BusMapActivity m = Robolectric.buildActivity(BusMapActivity.class, started).setup().get();
        // With network the info frame stays hidden and the WebView loads the URL from the intent.
        assertEquals(View.GONE, m.findViewById(R.id.bus_map_info_frame).getVisibility());
        assertEquals(map, shadowOf((android.webkit.WebView) m.findViewById(R.id.bus_map_webview)).getLastLoadedUrl());

        // No active network: the map screen built next shows its offline text instead.
        shadowOf((android.net.ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // That screen is built with no intent, so it takes the itinerary from the static field.
        BusMapActivity.itinerary = linha.getItinerarios().get(0);
        m = Robolectric.buildActivity(BusMapActivity.class).setup().get();
        assertEquals(View.VISIBLE, m.findViewById(R.id.bus_map_info_frame).getVisibility());
        assertTrue(((TextView) m.findViewById(R.id.bus_map_info_text)).getText().toString().startsWith("Mapa indisponível!"));
        // Offline, the menu still opens the map in a browser and lists one entry per stop.
        shadowOf(m).clickMenuItem(R.id.action_open_browser);
        assertEquals(map, shadowOf(m).getNextStartedActivity().getDataString());
        shadowOf(m).clickMenuItem(R.id.action_stop_list);
        assertEquals(2, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void mapScreenKeepsItsItineraryWhenRecreatedUntilItCloses() {
        BusMapActivity.itinerary = linha.getItinerarios().get(0);
        ActivityController<BusMapActivity> c = Robolectric.buildActivity(BusMapActivity.class).setup();
        // Recreation keeps the screen open on the itinerary in the static field.
        c.recreate();
        assertFalse(c.get().isFinishing());
        c.get().finish();
        c.pause().stop().destroy();
        // Finishing and destroying clears the static field, so a later map screen does not find an
        // old itinerary.
        assertNull(BusMapActivity.itinerary);
    }
}
