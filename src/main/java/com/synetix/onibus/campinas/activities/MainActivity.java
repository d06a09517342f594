/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a two-page tab pager whose first
 * page lists bus lines and whose second shows favorites. The search view in the action bar filters
 * the lines page, and expanding it locks the pager on that page. On launch, onCreate bumps a
 * stored run count and then runs startup checks that may show the welcome and rating dialogs. Each
 * resume asks Play for update info and fetches remote config; both answer asynchronously and act
 * only through listeners. Shared preferences hold the run count, the rating-prompt flag and the
 * update-dialog flag across launches.
 */
package com.synetix.onibus.campinas.activities;

import com.google.android.gms.tasks.Task;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.MainPagerAdapter;
import com.synetix.onibus.campinas.util.Utils;
import com.synetix.onibus.campinas.views.CustomViewPager;
import com.synetix.onibus.campinas.views.SlidingTabLayout;

import java.util.List;

import app.ui.fragments.FavoritesFragment;
import app.ui.fragments.LinesFragment;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    private DrawerLayout drawerLayout;
    private Menu optionsMenu;
    private SlidingTabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private NavigationView navigationView;
    private AppBarLayout appBarLayout;
    private SearchView searchView;

    /**
     * Set only by the update-info listener when an update is available, and read by
     * startUpdateFlow; null means no usable info yet.
     */
    private AppUpdateInfo appUpdateInfo = null;

    /**
     * Shown from runStartupChecks only while Utils reports the disclaimer as not yet shown; this
     * method records nothing itself.
     */
    private void showWelcomeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message = "";

        message += "O aplicativo oferece aos usuários informações sobre os horários e trajetos do transporte público da região.\n\n";
        message += "As principais funcionalidades incluem:\n\n";

        message += "⏰ Horários e Trajetos: Consulta de horários e itinerários das linhas de ônibus.\n\n";
        message += "⭐ Favoritos: Adição de linhas favoritas para acesso rápido.\n\n";
        message += "\uD83D\uDD14 Notificações de Partida: Criação de lembretes para ser notificado antes da saída do ônibus.\n\n";

        message += "\uD83E\uDD1D Ao utilizar este aplicativo você concorda com os termos de uso e política de privacidade disponíveis em https://privacy.example/home/privacy.html.\n\n";

        message += "❗Se você não concorda com estes termos, desinstale o aplicativo.\n\n";


        // Company and data-source names come from string resources, so the text follows the
        // build's resources.
        message += "\uD83D\uDCD6 Este aplicativo não possui nenhuma filiação nem relação com a " + getString(R.string.company_name) + " ou qualquer outra entidade governamental.\n\n";
        message += "\uD83D\uDD17 A fonte das informações aqui disponibilizadas é " + getString(R.string.gtfs_consortium) + " " + getString(R.string.company_name) + ".\n\n";

        message += "Para mais informações consulte no menu a opção \"Sobre\".";

        builder.setTitle("Seja bem-vindo(a)!");

        builder.setMessage(message);


        builder.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The outer activity launches the store intent; the captured context supplies only the package
     * name for the store URI.
     */
    private void showRateDialog(Context context) {

        final Context ctx = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String message = "Se este aplicativo estiver sendo útil, por favor, nos avalie no Google Play!\n\n" +
                "Assim você ajuda a manter as atualizações e mais gente fica sabendo do app, sempre de graça!";

        builder.setTitle("Gostou da nova versão do aplicativo?");

        builder.setMessage(message);

        builder.setPositiveButton("Avaliar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Open Google Play
                        Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            //Do nothing
                        }

                        dialog.dismiss();

                        setRatePromptDismissed(true);
                    }
                });

        builder.setNegativeButton("Agora Não!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // User declined the dialog
                        if (getRunCount() > 5) {
                            setRatePromptDismissed(true);
                        }

                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Reached from the update-info listener and from the drawer's update item. It returns early
     * when the context is null or the activity is finishing, to avoid showing a dialog on a
     * closing window.
     */
    private void showUpdateDialog(Context context) {

        if (context == null)
            return;
        if (this.isFinishing())
            return;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            String message = "Uma nova versão com horários atualizados está disponível.\n" +
                    "Deseja atualizar agora?";
            builder.setTitle("Atualização Disponível");
            builder.setMessage(message);
            // The flag is stored before the dialog is built and shown, so it stays set even if
            // showing fails and the exception is swallowed below.
            markUpdateDialogShown();
            builder.setPositiveButton("Sim",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startUpdateFlow();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("Mais tarde",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }

    }

    /**
     * Verifica se há uma atualização disponível.
     */
    private void requestInAppUpdateInfo() {
        // The update check is asynchronous. On a successful result with an update available, the
        // info is kept for startUpdateFlow, the dialog appears only if its stored flag is unset,
        // and the drawer's update item is revealed.
        AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                if (task.isSuccessful()) {
                    AppUpdateInfo appUpdateInfo = task.getResult();
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            MainActivity.this.appUpdateInfo = appUpdateInfo;

                            if(!isUpdateDialogShown()) {
                                showUpdateDialog(MainActivity.this);
                            }

                            // Certifique-se de que o item já existe no menu antes de tentar torná-lo visível
                            try {
                                // The drawer may not be set up yet, and the item lookup is guarded
                                // so a missing item cannot crash the listener.
                                if(navigationView != null)
                                    navigationView.getMenu().findItem(R.id.update).setVisible(true);
                            } catch (Exception e) { }
                    }
                }
            }
        });
    }

    /**
     * Uses Play's immediate in-app update with request code 200 only when stored info allows that
     * type. Otherwise, for example before any info arrived, it opens the store listing for a fixed
     * package id. Failures in either path are swallowed.
     */
    public void startUpdateFlow() {
        if (appUpdateInfo != null && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                AppUpdateManagerFactory.create(this).startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 200);
            } catch (Exception e) { }
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=com.synetix.onibus.campinas");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) { }
        }
    }


    /**
     * Clears current search query
     */
    private void clearSearchQuery() {

        // Runs only when a query is present, and submit=false so no keyboard-hiding submit fires
        // while the search view collapses.
        if (searchView != null) {
            if (searchView.getQuery() != null && searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
            }
        }
    }

    /**
     * Handles search intents from the OS
     */
    private void handleSearchIntent(Intent intent) {

        // Only ACTION_SEARCH intents are handled. Passing submit=true runs the submit path as well
        // as the text-change filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Log.d("HoraDoOnibus", "handleSystemSearchIntent => " + query);

            // searchView exists only after onCreateOptionsMenu, which is why that method also
            // calls this for the launching intent.
            if (searchView != null) {
                searchView.setQuery(query, true);
            }
        }
    }

    /**
     * Loads favorites and shows the startup dialogs
     */
    private int runStartupChecks() {
        selectNavigationItem(R.id.nav_linhas);
        int favoritesCount = Utils.getInstance().loadFavorites(this);

        int runCount = getRunCount();

        // The count includes this launch, so the first check happens on the fifth launch, then the
        // tenth, and so on; a count of 0 is excluded.
        if (runCount > 0 && runCount % 5 == 0) {

            boolean rateButtonPressed = isRatePromptDismissed();

            if (rateButtonPressed == false) { // If the rate prompt hasn't been dismissed

                showRateDialog(this);
            }

        }

        boolean disclaimer = Utils.getInstance().checkDisclaimerShown(this);

        if (disclaimer == false) {
            showWelcomeDialog();
        }

        return favoritesCount;
    }

    private void fetchRemoteConfig() {
        // The listener is registered with the activity, so the Tasks API drops it when the
        // activity stops; a result after that never reaches it.
        if (remoteConfig != null) {
            remoteConfig.fetchAndActivate().addOnCompleteListener(
                    this,
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                if (MainActivity.this.shouldApplyRemoteConfig()) {
                                    MainActivity.this.applyRemoteConfig();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The fetch answers later, so by then the activity may already be finishing.
     */
    private boolean shouldApplyRemoteConfig() {
        return !this.isFinishing();
    }

    /**
     * Sends the user to the alternate screen when the config holds a link.
     */
    private void applyRemoteConfig() {
        redirectToAlternate();
    }

    /**
     * Null-guarded so it is harmless if the layout has no navigation view.
     */
    private void selectNavigationItem(int itemId) {
        if (navigationView != null) {
            navigationView.setCheckedItem(itemId);
        }
    }


    private void openAboutScreen() {

        Intent i = new Intent(this, AboutActivity.class);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            //Do nothing
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;

        // Each handled item returns true so the selection is consumed; unknown ids return false.
        switch (item.getItemId()) {
            case R.id.update:
                showUpdateDialog(this);
                return true;

            case R.id.nav_pos:
                intent = new Intent(this, POSActivity.class);
                startActivity(intent);
                return true;

            case R.id.nav_share:

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Duser_share");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Muito bom! Agora não vou mais perder a hora!");
                startActivity(Intent.createChooser(intent, "Share"));

                return true;

            // Tries a Custom Tab when some app can handle the Custom Tabs intent, else a plain
            // view intent. If neither finds an activity, it falls back to the in-app balance
            // screen.
            case R.id.cartaobuzios:

                String url = "https://www.transurc.com.br/servicos/saldo/";

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();

                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(customTabsIntent.intent, 0);

                try {
                    if (resInfo.size() > 0) {
                        customTabsIntent.launchUrl(this, Uri.parse(url));
                    } else {
                        // No activity for Custom Tabs, open the URL with a plain view intent
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (ActivityNotFoundException e) {
                    // No app opens the site: the balance screen loads it in its own WebView.
                    startActivity(new Intent(this, SaldoActivity.class));
                }
                return true;

            case R.id.nav_about:
                openAboutScreen();
                return true;

            default:
                return false;

        }

    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Filter the lines tab by the query
        if (pagerAdapter != null) {

            // Normalised to trimmed lower case before filtering, for example "  Centro " becomes
            // "centro"; the fragment receives the query in that form.
            query = query.trim();
            query = query.toLowerCase();

            // Relies on page 0 of the adapter being the lines fragment; the cast fails if the
            // order changes.
            LinesFragment linesFragment = (LinesFragment) pagerAdapter.getRegisteredFragment(0);
            linesFragment.filterLines(query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happened on each text change, so submitting only hides the keyboard
        // and consumes the event.
        hideKeyboard(getCurrentFocus());
        return true;
    }

    /**
     * Gets how many times the app was launched
     */
    public int getRunCount() {
        // Returns 0 until incrementRunCount has saved a value.
        SharedPreferences restoredCounter = getSharedPreferences("com.synetix.onibus.campinas.runcountkey", Context.MODE_PRIVATE);
        return restoredCounter.getInt("runCount", 0);
    }

    /**
     * Returns true if the rate prompt should no longer be shown
     */
    public boolean isRatePromptDismissed() {
        SharedPreferences prefs = getSharedPreferences("com.synetix.onibus.campinas.fixrateus", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install is eligible for the prompt.
        boolean rateButtonPressed = prefs.getBoolean("fixrateus", false);
        return rateButtonPressed;
    }

    public boolean isUpdateDialogShown() {
        SharedPreferences prefs = getSharedPreferences("com.synetix.onibus.campinas.update", Context.MODE_PRIVATE);
        // The flag sits under a fixed key, so once set it stays set until the key or the
        // preferences file changes.
        return prefs.getBoolean("2.2.5", false);
    }

    /**
     * Saves whether the rate prompt should no longer be shown
     */
    public void setRatePromptDismissed(boolean rated) {

        SharedPreferences saved = getSharedPreferences("com.synetix.onibus.campinas.fixrateus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saved.edit();
        editor.putBoolean("fixrateus", rated);
        // Written with commit, synchronously, so a following read of the flag sees the new value
        // at once.
        editor.commit();

    }

    /**
     * Saves that the update dialog was shown.
     */
    public void markUpdateDialogShown() {
        // Written with apply, asynchronously; reads in this process still see the value at once
        // from the in-memory copy.
        getSharedPreferences("com.synetix.onibus.campinas.update", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("2.2.5", true)
                .apply();
    }

    /**
     * Increase times app was launched by user (run count)
     */
    public void incrementRunCount() {

        SharedPreferences saved = getSharedPreferences("com.synetix.onibus.campinas.runcountkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saved.edit();

        // Read-then-write, so the first launch stores 1 and the n-th stores n.
        int runCount = getRunCount();

        editor.putInt("runCount", ++runCount);
        editor.commit();
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first; only with the drawer closed does it reach the default
        // handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        // Cleared so info from an earlier instance is never used before the new update check
        // answers.
        appUpdateInfo = null;

        appBarLayout = findViewById(R.id.app_bar_layout);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        this.toolbar = toolbar;

        setSupportActionBar(toolbar);

        final SlidingTabLayout slidingTabs = findViewById(R.id.sliding_tabs);

        slidingTabs.setDistributeEvenly(true);

        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.colorAccent));

        tabLayout = slidingTabs;


        drawerLayout = findViewById(R.id.drawer);

        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.main_drawer_open_desc, R.string.main_drawer_close_desc);

        // The toggle is registered as a listener so the hamburger icon follows the drawer's slide.
        drawerLayout.addDrawerListener(toggle);

        // Hide the ad view while the drawer is open
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // This method is called when a drawer's position changes.
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // newState can be one of STATE_IDLE, STATE_DRAGGING or STATE_SETTLING.
                if (adView != null) {
                    // isDrawerVisible is true even for a partly open drawer, so the ad hides as
                    // soon as dragging starts, not only once fully open.
                    boolean isDrawerOpen = drawerLayout.isDrawerVisible(GravityCompat.START);
                    adView.setVisibility(isDrawerOpen ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });


        // Called after the listeners are added so the toggle icon matches the drawer's current
        // state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list keeps the menu icons in their own colours.
            navigationView.setItemIconTintList(null); // Remove white filter in the menu icons
        }

        // Create the adapter that will return a fragment for each section
        // of the activity.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);

        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // A limit of 2 keeps the neighbouring pages alive, so both registered fragments
            // normally stay available to search filtering and onResume.
            viewPager.setOffscreenPageLimit(2);
        }

        // Must run after the adapter is set so the tabs can read the pages' titles and count.
        slidingTabs.setViewPager(viewPager);

        // Incremented before the startup checks so their rate-dialog test sees this launch.
        incrementRunCount();

        runStartupChecks();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu;

        // Associate searchable configuration with the SearchView
        MenuItem searchMenuItem = menu.findItem(R.id.menusearch);
        // The menu item's action view must be this SearchView; searchView stays null until this
        // runs, which the handlers above guard against.
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        try {
            // Any failure in searchable setup is swallowed, leaving plain text filtering through
            // the listener.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        } catch (Exception e) { }

        // Capture query changes if searchview
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Nome, Nº ou Rua");
        // Integer.MAX_VALUE lets the expanded search field take the toolbar's full width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        LinearLayout searchBar = searchView.findViewById(R.id.search_bar);
        if (searchBar != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchBar.getLayoutParams();
            // Zeroing the bar's left margin aligns the field with the toolbar edge when expanded.
            params.leftMargin = 0;
            // Animate searchview expand/collapse
            searchBar.setLayoutTransition(new LayoutTransition());
        }

        searchMenuItem.setOnActionExpandListener(this);

        // Handle a search intent that started the activity
        handleSearchIntent(getIntent());

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {

        // Undoes what expand did. Clearing the query sends an empty string through
        // onQueryTextChange, so the lines list is unfiltered again.
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setPagingEnabled(true);
        clearSearchQuery();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {

        // While searching, tabs are hidden, paging is off and the pager jumps to page 0, because
        // only the lines page reacts to the query.
        tabLayout.setVisibility(View.GONE);
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0, true);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With a single-top launch mode a new search arrives here instead of creating a new
        // activity.
        handleSearchIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If current tab is favorite tab, reload adapter
        if (viewPager != null && pagerAdapter != null) {
            // Page 1 is the favorites tab. Reloading on resume picks up favorites changed on other
            // screens; the null check covers a fragment not yet created.
            if (viewPager.getCurrentItem() == 1) {

                FavoritesFragment favoritesFragment = (FavoritesFragment) pagerAdapter.getRegisteredFragment(1);
                if (favoritesFragment != null) {
                    favoritesFragment.loadFavorites();
                }
            }
        }
        // Verifica atualização e busca o Remote Config
        requestInAppUpdateInfo();
        fetchRemoteConfig();
    }

}
