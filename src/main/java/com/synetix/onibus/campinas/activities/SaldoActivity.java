/*
 * Lets the user check a transport card balance by loading a remote balance page in a WebView and
 * filling its form from native fields. loadBalancePage fills the card-type spinner, restores the
 * last saved card, starts the page load and installs pageClient, which marks pageLoaded once a URL
 * containing SaldoCartao finishes. submitForm validates and saves the fields, then injects them
 * into the page through JavaScript, or, if the page is not ready, wraps the client so the
 * submission runs again once it is.
 */
package com.synetix.onibus.campinas.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.util.Utils;

public class SaldoActivity extends BaseActivity {

    /**
     * Reset by loadBalancePage and set only by pageClient; submitForm branches on it.
     */
    private boolean pageLoaded = false;
    private WebViewClient pageClient;


    /**
     * Validation stops at the first bad field with a toast: the card number must be non-empty, the
     * digit exactly one character and the birthday two, two and four digits split by slashes, so
     * 1/2/2000 fails and 01/02/2000 passes.
     */
    private void submitForm() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerTiposCartoes);
        hideKeyboard(spinner);
        int spinnerId = spinner.getSelectedItemPosition();
        String cardId = ((EditText)findViewById(R.id.cardIdEditText)).getText().toString();
        String digit = ((EditText)findViewById(R.id.digitEditText)).getText().toString();
        String birthday = ((EditText)findViewById(R.id.birthdayEditText)).getText().toString();

        String message = "";
        if (cardId.length() == 0) {
            message = "Preencha corretamente o N° do cartão!";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (digit.length() != 1) {
            message = "Preencha corretamente o dígito!";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (birthday.length() != 10 || !birthday.matches("^[0-9][0-9]/[0-9][0-9]/[0-9][0-9][0-9][0-9]$")) {
            message = "Data de nascimento no formato DD/MM/AAAA!";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        // Saved as index,card,digit,birthday, e.g. "0,123,4,01/02/2000", which restoreFormFields
        // splits on commas; a comma inside the card number gives more than four parts, and then
        // nothing is restored.
        String bufferedCardData = "" + spinnerId + "," + cardId + "," + digit + "," + birthday;
        Utils.getInstance().saveCard(this, bufferedCardData);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        if (this.pageLoaded) {
            // JavaScript is switched on only here, right before the injection.
            myWebView.getSettings().setJavaScriptEnabled(true);
            // The element ids belong to the remote page; the spinner index is an int, and card
            // number and digit pass through escapeForJs.
            myWebView.loadUrl("javascript:(function() { " +
                    "document.getElementById('CphBody_ddlNumAplicacao').selectedIndex = " + spinnerId + ";" +
                    "document.getElementById('CphBody_txtNumCartao').value = '" + escapeForJs(cardId) + "';" +
                    "document.getElementById('CphBody_txtDigitoVerificador').value = '" + escapeForJs(digit) + "';" +
                    "document.getElementById('CphBody_txtDtNasc').value = '" + birthday + "';" +
                    "})()");

            Toast.makeText(this, "Campos preenchidos com sucesso!", Toast.LENGTH_SHORT).show();

            // pageDown(true) scrolls to the bottom of the page.
            myWebView.pageDown(true);

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 300);
        } else if (!this.pageLoaded) {
            // When offline, the tap is ignored without a message.
            if (!this.isNetworkAvailable()) {
                return;
            }

            // Stands in for the client set in loadBalancePage until that client marks the balance
            // page ready. Then it is put back and submitForm runs again with the current field
            // values.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // pageClient runs first so pageLoaded is already updated when it is tested.
                    pageClient.onPageFinished(view, url);
                    if (SaldoActivity.this.pageLoaded) {
                        view.setWebViewClient(pageClient);
                        // The second call ends the cycle because pageLoaded is now true and the
                        // injection branch is taken.
                        SaldoActivity.this.submitForm();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // URL handling is passed unchanged to pageClient.
                    return pageClient.shouldOverrideUrlLoading(view, request);
                }
            });
        }
    }

    // Converts every character that is not a letter or digit into a JavaScript escape sequence
    private static String escapeForJs(String value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                escaped.append(c);
            } else {
                String hex = Integer.toHexString(c);
                // A char never exceeds 0xFFFF, so hex has one to four digits and the substring
                // start stays between 0 and 3.
                escaped.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return escaped.toString();
    }

    /**
     * Fills the spinner and fields only when the saved string splits into exactly four parts; an
     * empty saved string splits into a single part and is skipped.
     */
    private void restoreFormFields() {
        String bufferedData = Utils.getInstance().getCard(this);
        String cardData = "";
        String[] arrayOfData = bufferedData.split(",");
        if (bufferedData != cardData && arrayOfData.length == 4) {
            int spinnerId = Integer.parseInt(arrayOfData[0]);
            Spinner spinner = (Spinner) findViewById(R.id.spinnerTiposCartoes);
            spinner.setSelection(spinnerId);

            ((EditText)findViewById(R.id.cardIdEditText)).setText(arrayOfData[1]);
            ((EditText)findViewById(R.id.digitEditText)).setText(arrayOfData[2]);
            ((EditText)findViewById(R.id.birthdayEditText)).setText(arrayOfData[3]);
        }


    }

    private void loadBalancePage() {
        // Cleared first so a reload cannot inherit a ready state from an earlier page.
        this.pageLoaded = false;
        if (this.isNetworkAvailable()) {
            findViewById(R.id.errorNetworkFrame).setVisibility(View.GONE);
            findViewById(R.id.webviewFrame).setVisibility(View.VISIBLE);

            Spinner spinner = (Spinner) findViewById(R.id.spinnerTiposCartoes);
            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.arrayCardTypes, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spinner.setAdapter(adapter);

            // Runs after the spinner gets its adapter so the restored index refers to loaded
            // entries.
            restoreFormFields();

            WebView myWebView = (WebView) findViewById(R.id.webview);
            myWebView.getSettings().setDomStorageEnabled(true);
            // Loading is asynchronous, so pageClient, attached right after this call, still
            // receives the finish callbacks.
            myWebView.loadUrl("https://www.transurc.com.br/siteapp2018/default/saldo");
            pageClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The two listed URLs are ignored; any other finished URL containing
                    // SaldoCartao shows the WebView and sets pageLoaded, which nothing here sets
                    // back to false later.
                    if (!(url.contentEquals("https://www.transurc.com.br/") ||
                            url.contentEquals("https://www.transurc.com.br/index.php/servicos/saldo/"))) {

                        if (url.contains("SaldoCartao")) {
                            view.setVisibility(View.VISIBLE);
                            SaldoActivity.this.pageLoaded = true;
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Drops the X-Requested-With entry from this request's header map, then keeps
                    // the default decision not to override the load.
                    request.getRequestHeaders().remove("X-Requested-With");
                    return super.shouldOverrideUrlLoading(view, request);
                }
            };
            myWebView.setWebViewClient(pageClient);
        } else {
            findViewById(R.id.webviewFrame).setVisibility(View.GONE);
            findViewById(R.id.errorNetworkFrame).setVisibility(View.VISIBLE);
        }
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still being set up counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo);

        loadBalancePage();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saldo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_check:
                // The check action works only while the error frame is hidden, which
                // loadBalancePage arranges when it finds a network.
                if (this.findViewById(R.id.errorNetworkFrame).getVisibility() == View.GONE) {
                    submitForm();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        setupBanner(R.id.banner);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
