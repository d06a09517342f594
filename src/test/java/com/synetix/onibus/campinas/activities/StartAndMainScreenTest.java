/*
 * Drives the app's start path and main screen under Robolectric. The launcher intent resolves to
 * the splash, and the intent the splash starts is used to build the main screen. The tests then
 * inspect the tabs, the startup dialogs and the drawer items through shadow objects. Before each
 * test, resetUtils clears the shared utility state. The helpers give a fully set-up main screen
 * with its main-looper work run, the newest shown alert with a given title, and a seeded run
 * counter.
 */
package com.synetix.onibus.campinas.activities;

import static org.junit.Assert.*;
import static com.synetix.onibus.campinas.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.TestSupport;
import com.synetix.onibus.campinas.util.Utils;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The start (launcher, splash, main screen), the startup dialogs and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainScreenTest {

    /**
     * Dialogs are found by exact title text, so these constants must match the titles the main
     * screen shows, character for character.
     */
    private static final String WELCOME = "Seja bem-vindo(a)!";
    private static final String RATE = "Gostou da nova versão do aplicativo?";

    /**
     * Runs before each test, so state left in the shared utilities by an earlier test does not
     * carry over into the next one.
     */
    @Before
    public void resetUtils() throws Exception {
        TestSupport.resetUtils();
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs whatever those callbacks posted, so callers can inspect the dialogs right away.
     */
    private static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Walks every dialog shown since the last ShadowDialog.reset and keeps the last match, so the
     * newest dialog with that title wins; it returns null when none was shown. contentEquals
     * compares the CharSequence title by its text.
     */
    private static AlertDialog lastDialogTitled(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) found = (AlertDialog) d;
        }
        return found;
    }

    /**
     * commit() writes synchronously, so the value is stored before the next launch reads it. A
     * stored 4 makes the next launchMain the fifth run, as the rate-prompt test relies on.
     */
    private static void setRunCount(Context context, int count) {
        context.getSharedPreferences("com.synetix.onibus.campinas.runcountkey", Context.MODE_PRIVATE)
                .edit().putInt("runCount", count).commit();
    }

    @Test
    public void launcherGoesThroughSplashToMainScreenWithTheLines() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launcher entry checks that the splash, not the main screen, is what the
        // home screen starts.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // The splash waits for the line data, then hands over and leaves the back stack.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The activity context is wrapped for ViewPump, so text takes Calligraphy's default font.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(TypefaceUtils.load(splash.getAssets(), "fonts/VarelaRound-Regular.ttf"), title.getTypeface());
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found intent back.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null result is
        // saved here rather than read again.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final ListView lines = main.findViewById(R.id.listViewLinhas);
        // Waits until the adapter exists and holds six entries, which shows the line data reached
        // the list.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 6);
        // The remote config fetch finds no alternate link: the main screen stays.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The tab strip shows the pager's titles; tapping a tab selects its page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The strip's children are the tab views in page order, so index 0 is the first page and
        // index 1 is the second.
        assertEquals("LINHAS", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("FAVORITOS", ((TextView) strip.getChildAt(1)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());
        strip.getChildAt(1).performClick();
        // Idling runs any work the tab click posted before the pager's current page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // Once the data is loaded, a new splash hands over at once.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Here nothing is polled: the handover is already recorded once setup() returns.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeShowsOnceAndRatePromptEveryFifthRunUntilRated() {
        Context app = RuntimeEnvironment.getApplication();

        launchMain();
        // The first launch shows the welcome dialog only, and the second launch shows neither
        // dialog.
        assertNotNull(lastDialogTitled(WELCOME));
        assertNull(lastDialogTitled(RATE));
        // Clears the record of shown dialogs, so the lookups that follow see only the next launch.
        ShadowDialog.reset();
        launchMain();
        assertNull(lastDialogTitled(WELCOME));
        assertNull(lastDialogTitled(RATE));

        // The prompt comes on the fifth run; "Agora Não!" there keeps it active.
        setRunCount(app, 4);
        MainActivity fifth = launchMain();
        AlertDialog rate = lastDialogTitled(RATE);
        assertNotNull(rate);
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag staying false after the negative button is what lets run 10 ask again.
        assertFalse(fifth.isRatePromptDismissed());

        // Run 10 asks again; "Avaliar" opens the store page and stops the prompt for good.
        ShadowDialog.reset();
        // A stored 9 makes this the tenth run, the next multiple of five after the declined fifth
        // run.
        setRunCount(app, 9);
        MainActivity tenth = launchMain();
        rate = lastDialogTitled(RATE);
        assertNotNull(rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(tenth).getNextStartedActivity();
        // The store intent addresses this app's own package id.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(tenth.isRatePromptDismissed());

        ShadowDialog.reset();
        // A stored 14 makes this the fifteenth run, a multiple of five. No prompt shows, because
        // the dismissal from rating outlived that activity instance.
        setRunCount(app, 14);
        launchMain();
        assertNull(lastDialogTitled(RATE));
    }

    @Test
    public void drawerItemsOpenTheirScreensOrTheShareChooser() {
        MainActivity main = launchMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // On a fresh main screen, the lines item starts checked and the update item starts hidden.
        assertTrue(nav.getMenu().findItem(R.id.nav_linhas).isChecked());
        assertFalse(nav.getMenu().findItem(R.id.update).isVisible());

        // Fires each item by id without opening the drawer. Each resulting intent is read and
        // consumed before the next item is fired.
        nav.getMenu().performIdentifierAction(R.id.nav_pos, 0);
        assertEquals(POSActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));

        // No custom tabs browser here: the card balance site opens in a plain view intent.
        nav.getMenu().performIdentifierAction(R.id.cartaobuzios, 0);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.transurc.com.br/servicos/saldo/", site.getDataString());
    }

    @Test
    public void withNoBrowserCardBalanceItemOpensTheBalanceScreen() {
        // With checkActivities(true), Robolectric's startActivity throws for intents no activity
        // resolves. The balance site's view intent then cannot start, and the item falls back to
        // the app's own balance screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = launchMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.cartaobuzios, 0);
        assertEquals(SaldoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
