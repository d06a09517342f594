package app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.activities.TimesActivity;
import com.synetix.onibus.campinas.adapter.LinhaAdapter;
import com.synetix.onibus.campinas.model.Linha;
import com.synetix.onibus.campinas.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the tab containing favorites lines
 *
 */
public class FavoritesFragment extends BaseFragment implements Utils.LoadListener {
    /**
     * Posts the loaded favorites back to the UI thread
     */
    private Handler handler;
    /**
     * The last menu visibility, applied again in onActivityCreated
     */
    private boolean visible;
    /**
     * The list view itself
     */
    private ListView listView;
    /**
     * The message to display when the list is empty
     */
    private View emptyView;

    /**
     * Applies the last menu visibility again
     *
     * @param savedInstanceState parameter
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reapplies the value from the last setMenuVisibility call. Before any call it is false, so
        // the list is not reloaded here.
        setMenuVisibility(visible);
    }

    /**
     * Creates the view and then load the favorites table
     *
     * @param inflater           used to inflate the layout
     * @param container          the parent of the inflated layout
     * @param savedInstanceState ignored
     * @return the created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.favorites_main, container, false);
        // Registered on every view creation and removed in onDestroyView; keep the two paired.
        Utils.getInstance().addListener(this);

        this.emptyView = result.findViewById(R.id.empty_list_view);
        this.listView = result.findViewById(R.id.linhas);
        // The handler binds to the looper of the thread running onCreateView, so loadFavorites
        // posts its results back to that thread.
        this.handler = new Handler();
        loadFavorites();

        return result;
    }

    /**
     * Overriden to unregister the listener
     */
    @Override
    public void onDestroyView() {
        Utils.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Stores the visibility, reloads the favorites when visible and logs this to the analytics
     *
     * @param menuVisible the visibility state
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.visible = menuVisible;
        if (menuVisible) {
            loadFavorites();
        }
        if (menuVisible && getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "FavoritesFragment", "FavoritesFragment");
        }
    }


    /**
     * Loads the favorites list on a background thread and shows it on the UI thread
     */
    public void loadFavorites() {
        // This only logs and the load still runs. If handler is null here, new Handler() needs a
        // looper on this thread or it throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("HoraDoOnibus", "Not on UI Thread");
        }
        if (this.handler == null) {
            this.handler = new Handler();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. If getActivity() is null, nothing is posted and the list keeps
                // its previous content.
                if (getActivity() != null) {
                    final List<Linha> favorites = Utils.getInstance().getFavoriteLines(getActivity());
                    // A null result still posts an empty list so the empty message appears.
                    // Nothing is posted only when handler is null.
                    if (favorites != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showFavorites(favorites);
                            }
                        });
                    } else if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showFavorites(new ArrayList<Linha>());
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Pick the list with the favorites and put it on the list
     *
     * @param favorites only the favorites
     */
    private void showFavorites(List<Linha> favorites) {
        // Results can arrive after getView() has become null; the list is then left untouched.
        if (getView() == null || this.listView == null) {
            return;
        }
        // Null and empty lists both take the else branch: the list is hidden and the empty message
        // is shown.
        if (favorites != null && favorites.size() > 0) {
            LinhaAdapter adapter = new LinhaAdapter(getContext(), R.layout.linha_template, favorites);
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Linha linha = (Linha) parent.getItemAtPosition(position);
                    Utils.getInstance().setCurrentLine(linha);
                    Context context = view.getContext();
                    Intent intent = new Intent(context, TimesActivity.class);
                    startActivity(intent);
                }
            });
            // findViewById returns the view itself when its id matches, so this toggles listView;
            // the same holds for emptyView below.
            this.listView.findViewById(R.id.linhas).setVisibility(View.VISIBLE);
            this.emptyView.findViewById(R.id.empty_list_view).setVisibility(View.GONE);
        } else {
            this.listView.findViewById(R.id.linhas).setVisibility(View.GONE);
            this.emptyView.findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener, what happens when the database is updated
     */
    @Override
    public void onDataLoaded() {
        // Goes through handler so loadFavorites starts on the looper thread it expects. Without a
        // handler it falls back to posting on getView(); if getView() is also null, nothing reloads.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    loadFavorites();
                }
            });
        } else {
            if (getView() != null) {
                View view = getView();
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFavorites();
                    }
                });
            }
        }
    }
}
