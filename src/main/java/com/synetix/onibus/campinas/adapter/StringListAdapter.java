/*
 * Shows a list of strings, one per row, using the layout passed to the constructor, which must
 * contain a text view with the id list_street_line_label. Each row reads its string by position
 * from the list given at construction, the same list the ArrayAdapter counts.
 */
package com.synetix.onibus.campinas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synetix.onibus.campinas.R;

import java.util.List;

public class StringListAdapter extends ArrayAdapter {

    private int layoutId;
    private List items;

    private static class StringViewHolder {
        TextView label;
    }


    public StringListAdapter(Context context, int layoutId, List items) {
        super(context, layoutId, items);

        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringViewHolder holder = null;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);

            holder = new StringViewHolder();
            holder.label = convertView.findViewById(R.id.list_street_line_label);

            convertView.setTag(holder);
        } else {
            holder = (StringViewHolder) convertView.getTag();
        }

        // Items are cast to String, so the list must hold only strings.
        String label = (String) items.get(position);
        holder.label.setText(label);

        return convertView;
    }

}
