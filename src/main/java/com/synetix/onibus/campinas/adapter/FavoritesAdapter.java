/*
 * Lists bus lines so they can be marked as favorites, with a search that matches either a line's
 * name or the names of streets it runs on. Each row has a toggle that saves the favorite flag and
 * plays a short animation. allItems keeps the full list and visibleItems the current search
 * result; publishResults rebuilds the adapter's own list from visibleItems so that getView
 * positions line up with it. streets links each street name to the IDs of the lines that pass
 * along it. A toggle writes back through allItems using the line's main data index, not the row
 * position.
 */
package com.synetix.onibus.campinas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.view.ViewCompat;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.LinhaSummary;
import com.synetix.onibus.campinas.model.RuasLinhas;
import com.synetix.onibus.campinas.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends ArrayAdapter {

    int layoutId;
    Context context;

    /**
     * Current search result; getView reads rows from here by position.
     */
    List visibleItems;
    /**
     * Full list, copied at construction. Every search starts from it, and toggles index into it.
     */
    List allItems;
    private Filter filter;
    final List <RuasLinhas> streets;

    public FavoritesAdapter(Context context, int layoutId, List items, List streets) {
        super(context, layoutId, items);

        this.context = context;
        this.layoutId = layoutId;
        // Both lists are new copies, so later changes to the passed-in list are not seen by the
        // search.
        allItems = new ArrayList<>(items);
        visibleItems = new ArrayList<>(items);
        this.streets = streets;
    }

    @Override
    public Filter getFilter() {
        if(filter == null) {
            filter = new FavoritesFilter();
        }
        return filter;
    }

    public class FavoritesFilter extends Filter {

        /**
         * Callers lowercase first. Only four accented letters are folded, so "são" becomes "sao",
         * while letters such as ç or í stay as they are.
         */
        public String normalize (String target) {
            target = target.replace("ã", "a");
            target = target.replace("é", "e");
            target = target.replace("á", "a");
            target = target.replace("ó", "o");
            return target;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            String target = normalize(constraint.toString().toLowerCase());

            // Queries shorter than two characters return the whole list.
            if(target != null && target.length() >= 2) {
                List<LinhaSummary> allItems = new ArrayList<>(FavoritesAdapter.this.allItems);
                List<LinhaSummary> results = new ArrayList<>();

                List <String> linhasIds = new ArrayList<>();

                int nLinhas = allItems.size();

                // First pass collects the distinct line IDs of every street whose name contains
                // the query. For example, "brasil" matches "Avenida Brasil" and adds each of its
                // lines once.
                for(int i = 0; i < streets.size(); i++) {
                    if(normalize(streets.get(i).getRua().toLowerCase()).contains(target)) {
                        for(String lineId : streets.get(i).getLinhas()) {
                            if(!linhasIds.contains(lineId)) linhasIds.add(lineId);
                        }
                    }
                }

                // Second pass keeps a line if its own name contains the query or it runs on a
                // matching street. Results keep the order of allItems.
                for(int i = 0; i < nLinhas; i++) {
                    LinhaSummary lsl = allItems.get(i);

                    if(normalize(lsl.getName()
                            .toLowerCase())
                            .contains(target)
                        || linhasIds.contains(lsl.getId())) results.add(lsl);
                }

                result.values = results;
                result.count = results.size();
            } else {
                List<LinhaSummary> allItems = new ArrayList<>(FavoritesAdapter.this.allItems);
                result.values = allItems;
                result.count = allItems.size();
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering always stores an ArrayList in values, so the cast holds.
            visibleItems = (ArrayList<LinhaSummary>) results.values;
            // clear and add replace the ArrayAdapter's backing list so that getCount equals
            // visibleItems.size(); each add also notifies the list view.
            clear();
            int size = visibleItems.size();
            for(int i = 0; i < size; i++) {
                LinhaSummary lsl = (LinhaSummary) visibleItems.get(i);
                add(lsl);
            }
        }
    }

    private static class FavoriteViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        ToggleButton toggleView;
        View dividerView;
    }

    // Fades the divider, shows the status label and spins the toggle
    private void animateFavorite(final FavoriteViewHolder holder, boolean added) {
        final Context context = holder.statusView.getContext();
        Utils utils = Utils.getInstance();
        // Nothing is animated unless utils.isEnabled(context) returns true. The caller has already
        // saved the favorite change by this point.
        if(utils.isEnabled(context)) {
            // The toggle stays disabled until the label animation ends, so a second tap can't
            // start another animation partway through.
            holder.toggleView.setEnabled(false);
            final Runnable onAnimEnded = new Runnable() {
                @Override
                public void run() {
                    ViewCompat.animate(holder.dividerView)
                            .alpha(1f)
                            .setDuration(600);
                }
            };

            // The divider dims to 10% over 400 ms, then the end action restores it over 600 ms.
            ViewCompat.animate(holder.dividerView)
                    .alpha(0.1f)
                    .setDuration(400)
                    .withEndAction(onAnimEnded);

            holder.statusView.setVisibility(View.VISIBLE);
            float dir;
            Animation anim;
            if (added) {
                holder.statusView.setText("Adicionado!");
                anim = AnimationUtils.loadAnimation(context, R.anim.label_add);
                // Adding spins the toggle one full turn in one direction and removing spins it the
                // other way. getView resets the rotation to 0 when the row is rebound.
                dir = -360;
            } else {
                holder.statusView.setText("Removido!");
                anim = AnimationUtils.loadAnimation(context, R.anim.label_remove);
                dir = 360;
            }
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.toggleView.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.statusView.startAnimation(anim);
            ViewCompat.animate(holder.toggleView)
                    .rotation(dir)
                    .setDuration(400);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FavoriteViewHolder holder;
        // The holder caches view lookups on first inflation; recycled rows get it back from the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_favorite, null);
            holder = new FavoriteViewHolder();
            holder.titleView = convertView.findViewById(R.id.list_favorite_title);
            holder.subtitleView = convertView.findViewById(R.id.list_favorite_subtitle);
            holder.toggleView = convertView.findViewById(R.id.list_favorite_toggle);
            holder.statusView = convertView.findViewById(R.id.list_favorite_add_text);
            holder.dividerView = convertView.findViewById(R.id.list_favorite_divider);

            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }

        String name = ((LinhaSummary) visibleItems.get(position)).getName();
        // A name like "330 - Centro - Terminal" splits into the title "330" and the subtitle
        // "Centro - Terminal", since the subtitle rejoins every part after the first. A name
        // without " - " leaves the title empty and shows the full name as the subtitle.
        String[] arr = name.split(" - ");

        if(holder.titleView != null && arr.length > 1) {
            holder.titleView.setText(arr[0]);
        } else if(holder.titleView != null){
            holder.titleView.setText(null);
        }

        if(holder.subtitleView != null && arr.length > 1) {
            StringBuffer buf = new StringBuffer(arr[1]);
            for(int i = 2; i < arr.length; i++) {
                buf
                        .append(" - ")
                        .append(arr[i]);
            }
            holder.subtitleView.setText(buf);
        } else if(holder.subtitleView != null) {
            holder.subtitleView.setText(((LinhaSummary) visibleItems.get(position)).getName());
        }

        if(holder.toggleView != null) {
            Utils utils = Utils.getInstance();
            if(utils.isEnabled(context)) {
                // Undoes the ±360 rotation that animateFavorite leaves on a recycled toggle.
                holder.toggleView.setRotation(0);
            }
            // The tag holds the line's main data index, which the listener uses as an index into
            // allItems, so it must equal the line's position there.
            holder.toggleView.setTag(((LinhaSummary) visibleItems.get(position)).getMainDataIndex());
            // The listener is removed before setChecked so that restoring this row's state doesn't
            // fire the previous row's listener and save or animate a change.
            holder.toggleView.setOnCheckedChangeListener(null);
            holder.toggleView.setChecked(((LinhaSummary) visibleItems.get(position)).isFavorite());
            holder.toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any failure while saving, such as an index outside allItems, is only logged,
                    // and the toggle keeps its new state.
                    try {
                        int i = (int) buttonView.getTag();
                        ((LinhaSummary) allItems.get(i))
                                .setFavorite(isChecked, buttonView.getContext());
                        animateFavorite(holder, isChecked);
                    } catch (Exception e) {
                        Log.e("HoraDoOnibus", " " + e.getMessage());
                    }
                }
            });
        }
        return convertView;
    }
}
