/*
 * Exercises the card balance screen, whose form of card type, number, check digit and birth date
 * is saved through Utils and filled into a WebView page. submit sets the fields, clears earlier
 * toasts, clicks the one view whose text holds Preencher and returns the latest toast text, or
 * null when none showed. Invalid fields give their own toast and store nothing; a valid form is
 * stored as one comma-joined string and restored on the next opening. Filling happens once, when
 * the balance page itself finishes loading, and not at all without network.
 */
package com.synetix.onibus.campinas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SaldoActivityTest {

    private SaldoActivity open() {
        ActivityController<SaldoActivity> controller = Robolectric.buildActivity(SaldoActivity.class).setup();
        // Idles so work posted during creation, such as restoring a saved card, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    // Fills the form and taps the menu's action button, the way a user does.
    private String submit(SaldoActivity activity, int type, String card, String digit, String birthday) {
        ((Spinner) activity.findViewById(R.id.spinnerTiposCartoes)).setSelection(type);
        ((EditText) activity.findViewById(R.id.cardIdEditText)).setText(card);
        ((EditText) activity.findViewById(R.id.digitEditText)).setText(digit);
        ((EditText) activity.findViewById(R.id.birthdayEditText)).setText(birthday);
        ShadowToast.reset();
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view may hold that text, so the click is not ambiguous.
        activity.getWindow().getDecorView().findViewsWithText(found, "Preencher", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(SaldoActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void invalidFieldsGiveTheirMessagesAndSaveNothing() {
        SaldoActivity activity = open();
        // Each case breaks one field: an empty number, a two-digit check digit, an unpadded day
        // and month, and dashes instead of slashes.
        assertEquals("Preencha corretamente o N° do cartão!", submit(activity, 0, "", "9", "01/02/1990"));
        assertEquals("Preencha corretamente o dígito!", submit(activity, 0, "12345678", "12", "01/02/1990"));
        assertEquals("Data de nascimento no formato DD/MM/AAAA!", submit(activity, 0, "12345678", "9", "1/2/1990"));
        assertEquals("Data de nascimento no formato DD/MM/AAAA!", submit(activity, 0, "12345678", "9", "01-02-1990"));
        // An empty stored card shows no failed submit saved anything.
        assertEquals("", Utils.getInstance().getCard(activity));
    }

    @Test
    public void validFormIsSavedAndRestoredOnNextOpening() {
        SaldoActivity first = open();
        // The page has not loaded (no real network here), so nothing is filled yet: no toast.
        assertNull(submit(first, 2, "12345678", "9", "01/02/1990"));
        // Stored in the order spinner position, number, digit and date, joined by commas.
        assertEquals("2,12345678,9,01/02/1990", Utils.getInstance().getCard(first));

        SaldoActivity second = open();
        // A second opening fills every field and the spinner back from the stored string.
        assertEquals(2, ((Spinner) second.findViewById(R.id.spinnerTiposCartoes)).getSelectedItemPosition());
        assertEquals("12345678", text(second, R.id.cardIdEditText));
        assertEquals("9", text(second, R.id.digitEditText));
        assertEquals("01/02/1990", text(second, R.id.birthdayEditText));
        // With network the page frame shows and the error frame is hidden.
        assertEquals(View.VISIBLE, second.findViewById(R.id.webviewFrame).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.errorNetworkFrame).getVisibility());
    }

    @Test
    public void formSubmittedEarlyIsFilledOnceWhenTheBalancePageLoads() {
        SaldoActivity activity = open();
        WebView web = activity.findViewById(R.id.webview);
        assertNull(submit(activity, 0, "12345678", "9", "01/02/1990"));
        // A page that is not the balance page fills nothing and shows no toast.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.transurc.com.br/");
        assertEquals(0, ShadowToast.shownToastCount());
        // The balance page finishing fills the form submitted earlier and reports success.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.transurc.com.br/SaldoCartao");
        assertEquals("Campos preenchidos com sucesso!", ShadowToast.getTextOfLatestToast());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.transurc.com.br/SaldoCartao/Resultado");
        // The result page does not fill again, so the toast count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutNetworkTheErrorFrameShowsAndSubmitIsSkipped() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Network is removed before opening, so the screen starts in its error state.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SaldoActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorNetworkFrame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webviewFrame).getVisibility());
        // Even an empty form gives no toast: offline the submit does not reach validation.
        assertNull(submit(activity, 0, "", "", ""));
    }
}
