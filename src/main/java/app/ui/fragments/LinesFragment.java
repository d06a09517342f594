package app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.activities.TimesActivity;
import com.synetix.onibus.campinas.adapter.FavoritesAdapter;
import com.synetix.onibus.campinas.model.LinhaSummary;
import com.synetix.onibus.campinas.model.RuasLinhas;
import com.synetix.onibus.campinas.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the tab with the complete list of bus lines
 *
 */
public class LinesFragment extends BaseFragment implements AdapterView.OnItemClickListener, Utils.LoadListener {
    /**
     * The adapter to provide the data
     */
    private FavoritesAdapter adapter;
    /**
     * The view itself
     */
    private ListView listView;

    /**
     * Creates the view and load the content
     *
     * @param inflater           used to inflate the layout
     * @param container          the parent of the inflated layout
     * @param savedInstanceState ignored
     * @return the created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.lines_main, container, false);
        Utils.getInstance().addListener(this);

        this.listView = result.findViewById(R.id.listViewLinhas);
        // The list shows emptyTime by itself whenever the adapter has no rows, including after a
        // filter removes every row.
        this.listView.setEmptyView(result.findViewById(R.id.emptyTime));
        setupAdapter(result.getContext());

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
     * When the fragment is shown, log this to the analytics
     *
     * @param menuVisible the fragment state
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "LinesFragment", "LinesFragment");
        }
    }

    /**
     * Prepare and configure the adapter or the view
     *
     * @param context the context to read the db
     */
    private void setupAdapter(Context context) {
        final List<LinhaSummary> linhas = new ArrayList<>(Utils.getInstance().getSummaries(context));
        final List<RuasLinhas> ruas = Utils.getInstance().getRoutes(context);

        // Builds a new adapter on every call, so onDataLoaded replaces the whole list and any
        // filter query applied earlier is dropped.
        FavoritesAdapter adapter = this.adapter = new FavoritesAdapter(
                context,
                R.layout.linha_summary_template, linhas, ruas);

        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * When a line is clicked, we open the time table
     *
     * @param adapterView the adapter view
     * @param view        the selected child (a line info)
     * @param position    the position in the adapter
     * @param id          the id of the child
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows hold LinhaSummary. getFullLineInfo turns a row into the line that is selected for
        // TimesActivity.
        LinhaSummary summary = (LinhaSummary) adapterView.getItemAtPosition(position);
        Utils.getInstance().setCurrentLine(summary.getFullLineInfo(getContext()));
        Intent intent = new Intent(getActivity(), TimesActivity.class);
        startActivity(intent);
    }

    // Tells the adapter to show only the lines matching the query
    public void filterLines(String query) {
        // Can run before onCreateView. In that case adapter and listView are null, and it returns
        // without filtering when getView() or its list view is missing.
        if (this.adapter == null) {
            if (this.listView == null) {
                if (getView() == null) {
                    return;
                }
                if (getView().findViewById(R.id.listViewLinhas) != null) {
                    this.listView = getView().findViewById(R.id.listViewLinhas);
                } else {
                    return;
                }
            }

            this.adapter = (FavoritesAdapter) this.listView.getAdapter();
        }
        this.adapter.getFilter().filter(query);
    }

    @Override
    public void onDataLoaded() {
        // The context comes from getView(), then getContext(), then getActivity(). If all three are null, the reload is
        // skipped.
        Context context = null;
        if (getView() != null) {
            context = getView().getContext();
        } else {
            if (getContext() != null) {
                context = getContext();
            } else {
                if (getActivity() != null) {
                    context = getActivity();
                } else {
                    return;
                }
            }
        }
        setupAdapter(context);
    }
}
