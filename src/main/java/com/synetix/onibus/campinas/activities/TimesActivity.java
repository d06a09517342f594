package com.synetix.onibus.campinas.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.HorariosAdapter;
import com.synetix.onibus.campinas.adapter.ItinerariosPagerAdapter;
import com.synetix.onibus.campinas.model.Itinerarios;
import com.synetix.onibus.campinas.model.Linha;
import com.synetix.onibus.campinas.util.Utils;

import dialogs.ReminderDialogFragment;
import dialogs.ReportDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Atividade responsável por exibir os horários de ônibus para uma linha específica em diferentes dias da semana.
 * Inclui funcionalidades como troca de itinerário, agendamento de notificações, abertura de mapa e visualização de rota.
 */
public class TimesActivity extends BaseActivity implements ItinerariosPagerAdapter.OnTimeSelectedListener {

    /**
     * Taken from Utils in onCreate. When it is null the screen closes, so later callbacks assume
     * it is set.
     */
    private Linha currentLinha = null;
    private Itinerarios currentItinerario;
    private ViewPager viewPager;
    private View infoPanel;
    private ListView listView;
    private final boolean isReady = false;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TextView routeTitle;




    /**
     * Survives onResume. setupContent rebuilds the selector each time, and this index makes it
     * reselect the itinerary the user last picked instead of the first one. onCreate resets it to
     * 0.
     */
    private int selectedIndex = 0;

    /**
     * Verifica se os serviços do Google Play estão disponíveis.
     * Exibe uma caixa de diálogo caso não estejam.
     *
     * @return true se os serviços estiverem disponíveis, false caso contrário.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Any result but SUCCESS counts as unavailable. Request code 1 is passed along with the
        // dialog.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Cria o diálogo de erro e mostra
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1).show();
            return false;
        }
        return true;
    }

    /**
     * Configura o seletor de rotas (itinerários), exibindo os nomes na interface.
     */
    private void setupRouteSelector() {

        List<String> items = new ArrayList<>();

        // Verifica se há itinerários válidos
        if (currentLinha == null || currentLinha.getItinerarios() == null || currentLinha.getItinerarios().size() == 0) {
            finish();
            return;
        }

        // Carrega os nomes dos itinerários
        int size = currentLinha.getItinerarios().size();
        for (int i = 0; i < size; i++) {
            // Entries that are null or have a null name are left out entirely, not shown as
            // placeholders.
            if (currentLinha.getItinerarios().get(i) != null &&
                    currentLinha.getItinerarios().get(i).getName() != null) {
                // A name that is empty after trimming shows "Sem Nome". Otherwise the untrimmed
                // name is shown.
                items.add(currentLinha.getItinerarios().get(i).getName().trim().length() > 0 ? currentLinha.getItinerarios().get(i).getName() : "Sem Nome");
            }
        }

        // Referência ao TextView do título da rota

        routeTitle = (TextView) findViewById(R.id.route_title);

        // Clique no botão informativo mostra ou oculta o painel
        View routeInfo = findViewById(R.id.route_info);
        routeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoPanel.setVisibility(infoPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        // Clicar no painel o oculta
        infoPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                infoPanel.setVisibility(View.GONE);
                // Returning true consumes the touch, so it does not reach the views under the
                // panel.
                return true;
            }
        });

        // Configura o adapter da lista
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_item_single_text, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the index into getItinerarios().
                selectItinerario(position, items);
            }
        });

        // Seleciona o itinerário atual
        selectItinerario(selectedIndex, items);


    }

    /**
     * Inicializa o conteúdo da atividade, incluindo o ViewPager e banners de anúncios.
     */
    private void setupContent() {

        viewPager = (ViewPager) findViewById(R.id.viewpager_itinerario);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager, true);

        setupBanner(R.id.banner_container);

        setupRouteSelector();

    }

    /**
     * Verifica se uma data representa um feriado fixo no calendário brasileiro.
     *
     * @param cal Instância de {@link Calendar} representando a data a ser verificada.
     * @return {@code true} se for feriado; {@code false} caso contrário.
     *
     * <p>Esta verificação considera feriados fixos, como Ano Novo, Tiradentes, Natal, etc.</p>
     */
    private boolean isHoliday(Calendar cal) {

        // Calendar.MONTH is zero-based, so comparisons use the Calendar month constants rather
        // than 1 to 12.
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);

        // feriados
        if (day == 1 && month == Calendar.JANUARY) {//confraternizacao universal
            return true;
        }
        if (day == 21 && month == Calendar.APRIL) {//tiradentes
            return true;
        }
        if (day == 1 && month == Calendar.MAY) {//dia do trabalhor
            return true;
        }
        if (day == 9 && month == Calendar.JULY) {//revolucao const 32
            return true;
        }
        if (day == 7 && month == Calendar.SEPTEMBER) {//independencia
            return true;
        }
        if (day == 12 && month == Calendar.OCTOBER) {//nossa snhora
            return true;
        }
        if (day == 2 && month == Calendar.NOVEMBER) {//finados
            return true;
        }
        if (day == 15 && month == Calendar.NOVEMBER) {//republica
            return true;
        }
        if (day == 20 && month == Calendar.NOVEMBER) {//conscencia negra
            return true;
        }
        if (day == 25 && month == Calendar.DECEMBER) {//natal
            return true;
        }

        // Only fixed day and month pairs are checked. Holidays whose date moves from year to year
        // never return true here.
        return false;

    }

    /**
     * Exibe um diálogo para o usuário reportar um erro no horário da linha.
     * Em caso de sucesso, mostra um Snackbar informando o envio do reporte.
     */
    private void showReportDialog() {

        try {

            Utils.getInstance().logItemEvent(this, "report_error_open");
            ReportDialogFragment dialog = ReportDialogFragment.newInstance(currentLinha, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }, new ReportDialogFragment.ReportListener() {
                @Override
                public void onReportSubmitted() {

                    Snackbar.make(coordinatorLayout,
                            "Obrigado por reportar este problema e contribuir para a melhoria do aplicativo.", Snackbar.LENGTH_LONG).show();

                }
            });
            dialog.show(getSupportFragmentManager(), "report");

        } catch (Exception ex) {
            Log.e("HoraDoOnibus", "Report dialog failed", ex);
        }
    }

    /**
     * Picks the schedule tab for the current date. Tab 0 is weekdays, 1 is Saturday and 2 is
     * Sunday or holiday.
     */
    private void selectTodayTab() {

        Calendar rightNow;

        // Channels the calendar to this instant in time

        rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        int tabIndex = 0;

        // Grabs the index of the schedule to select (defaults to weekday)
        if ((rightNow.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ||
                (isHoliday(rightNow))) {
            tabIndex = 2;// today is sunday or holiday so get the sunday
        } else if (rightNow.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            tabIndex = 1; // today is saturday so show the saturday page
        }

        final int finalTabIndex = tabIndex;

        // The delay lets the pager lay out the pages of the adapter just set. If the page is still
        // not attached, it is null and the grid scroll is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(finalTabIndex, true);

                // Now that tab is active, scroll its GridView to selected time
                View page = viewPager.findViewWithTag(finalTabIndex);
                if (page != null) {
                    GridView grid = (GridView) page.findViewById(R.id.gridViewHorarios);
                    HorariosAdapter adapter = (HorariosAdapter) grid.getAdapter();
                    int position = adapter.getSelectedIndex();
                    // -1 means no time is marked as selected. The bound check guards against an
                    // index beyond the grid's items.
                    if (position != -1) {
                        if (position < adapter.getCount()) {
                            grid.smoothScrollToPosition(position);
                        }
                    }
                }
            }
        }, 300);

    }

    private void selectItinerario(int index, List<String> items) {

        currentItinerario = currentLinha.getItinerarios().get(index);

        ItinerariosPagerAdapter adapter =
                new ItinerariosPagerAdapter(currentItinerario, this);

        viewPager.setAdapter(adapter);

        int totalHorarios = currentLinha.getItinerarios().get(index).getHorarios().size();

        // Only itineraries with exactly three schedules jump to today's tab. Any other count
        // leaves the pager on its first page.
        if (totalHorarios == 3) {

            selectTodayTab();

        }

        // Stored so the next onResume rebuild keeps this itinerary selected.
        selectedIndex = index;
        String itemName = items.get(index);
        infoPanel.setVisibility(View.GONE);

        routeTitle.setText(itemName);

    }

    @Override
    public void onTimeSelected(Calendar cal, String subtitle) {

        try {

            Utils.getInstance().logItemEvent(this, "time_notification_open");
            ReminderDialogFragment dialog = ReminderDialogFragment.newInstance(cal, subtitle, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }, new ReminderDialogFragment.ReminderListener() {
                @Override
                public void onReminderScheduled(long timeInMillis) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    // DateFormat.format accepts a Number as epoch milliseconds, so the boxed long
                    // is formatted directly.
                    String time = sdf.format(timeInMillis);

                    Snackbar.make(coordinatorLayout, "Notificação agendada para " + time, Snackbar.LENGTH_SHORT).show();
                }
            });
            dialog.show(getSupportFragmentManager(), "notification");

        } catch (Exception ex) {
            Log.e("HoraDoOnibus", "Reminder dialog failed", ex);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A recreated screen takes back its line, which Utils keeps as the last selected one.
        currentLinha = savedInstanceState == null ? Utils.getInstance().getCurrentLine() : Utils.getInstance().getLastSelectedLine();
        if (currentLinha == null) {
            finish();
            return;
        }

        // Cleared right after reading, so the line is handed to a new screen only once.
        Utils.getInstance().setCurrentLine(null);

        setContentView(R.layout.activity_times);

        String line = "Linha " + currentLinha.getId().trim();

        // Long titles are cut to 25 characters plus "...". For example, "Linha " with a
        // 30-character id is 36 characters and becomes 28.
        if (line.length() > 25) {
            line = line.substring(0, 25) + "...";
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();

        actionbar.setTitle(line);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

        actionbar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean isVisible) {
                // INVISIBLE rather than GONE keeps the space reserved, so the layout does not
                // shift while the menu is open.
                if (adView != null) {
                    adView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        infoPanel = findViewById(R.id.info_panel);

        listView = findViewById(R.id.list_option);

        selectedIndex = 0;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_times, menu);

        boolean isFavorite = currentLinha.isFavorite();

        menu.findItem(R.id.action_favorite).setIcon(isFavorite ? R.drawable.star : R.drawable.star_o);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_view_route: {

                if (currentItinerario != null) {

                    Utils.getInstance().logItemEvent(this, "view_route");

                    Intent mIntent = new Intent(TimesActivity.this, BusRouteActivity.class);

                    //extras

                    ArrayList<String> stops = new ArrayList<>(currentItinerario.getRuas());

                    mIntent.putStringArrayListExtra(BusRouteActivity.STOPS_KEY, stops);

                    mIntent.putExtra(BusRouteActivity.TITLE_KEY, "Linha " + currentLinha.getId().trim());
                    mIntent.putExtra(BusRouteActivity.SUBTITLE_KEY, currentItinerario.getName());

                    startActivity(mIntent);

                }

                break;

            }

            case R.id.action_view_map: {

                // Returns true so the item counts as handled even when the map is not opened.
                if (!checkPlayServices()) {
                    return true;
                }

                if (currentItinerario != null) {

                    Utils.getInstance().logItemEvent(this, "view_map");

                    String map = currentItinerario.getMap();

                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    final PackageManager packageManager = getPackageManager();
                    Intent intent = customTabsIntent.intent;
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    // An empty list means no app answers the custom tab intent. Then a plain
                    // ACTION_VIEW intent is used. If neither can be started, the map opens in
                    // BusMapActivity.
                    Boolean isDefaultBrowser = list.isEmpty();
                    try {
                        if (isDefaultBrowser) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                            startActivity(i);
                        } else {
                            customTabsIntent.launchUrl(this, Uri.parse(map));
                        }
                    } catch (ActivityNotFoundException ex) {
                        BusMapActivity.itinerary = currentItinerario;
                        startActivity(new Intent(this, BusMapActivity.class));
                    }

                }

                break;

            }

            case R.id.action_report_error: {

                showReportDialog();

                break;

            }

            case R.id.action_favorite: {

                // The menu is not inflated again, so the icon is updated on the item here to match
                // the new state.
                boolean isFavorite = !currentLinha.isFavorite();
                currentLinha.setFavorite(isFavorite, this);

                if (isFavorite) {
                    item.setIcon(R.drawable.star);
                    Snackbar.make(coordinatorLayout, "Adicionado aos favoritos!", Snackbar.LENGTH_SHORT).show();
                } else {
                    item.setIcon(R.drawable.star_o);
                    Snackbar.make(coordinatorLayout, "Removido dos favoritos!", Snackbar.LENGTH_SHORT).show();
                }

                break;

            }
            case android.R.id.home:

                // The toolbar's up arrow behaves like the back button.
                onBackPressed();

                break;

            default:

                return super.onOptionsItemSelected(item);

        }

        return true;

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, so the pager, route list and banner are rebuilt each time the
        // screen returns.
        if (currentLinha != null) {
            setupContent();
        } else if (currentLinha == null) {
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
