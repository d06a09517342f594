/*
 * Shows a list of titled sections that each expand to reveal one block of text, with phone
 * numbers, email and web addresses in that text turned into links. groups and children are
 * parallel lists: the text at index i in children belongs to the title at index i in groups, so
 * children needs at least as many entries as groups. Group rows turn an arrow icon by 180 degrees
 * while expanded.
 */
package com.synetix.onibus.campinas.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetix.onibus.campinas.R;

import java.util.List;

public class ExpandableTextAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private List<String> children;

    public ExpandableTextAdapter(Context context, List<String> groups,
                                  List<String> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupIndex, int childIndex) {
        // childIndex is ignored. getChildrenCount reports one child per group, so childIndex is
        // always 0 and the child is the text at the group's own index.
        return children.get(groupIndex);
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
        return childIndex;
    }

    @Override
    public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View view,
                             ViewGroup parent) {

        String child = (String) getChild(groupIndex, childIndex);

        // A recycled view is reused as it is; only its text and links are reset below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_expandable_text, null);
        }

        TextView item = view.findViewById(R.id.list_item_text_view);
        item.setText(child);
        // Link tel:x and mailto:x using Linkify
        Linkify.addLinks(item, Linkify.ALL);
        return view;
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        // Every group has exactly one child, its block of text.
        return 1;
    }

    @Override
    public Object getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupIndex) {
        return groupIndex;
    }

    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View view,
                             ViewGroup parent) {

        String group = (String) getGroup(groupIndex);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_group_expandable_text, null);
        }
        TextView item = view.findViewById(R.id.list_group_title);
        item.setText(group);

        ImageView expandedIcon = view.findViewById(R.id.list_group_expanded_icon);
        // 180 flips the arrow while expanded. 0 resets it, which also covers recycled views last
        // drawn as expanded.
        expandedIcon.setRotation(isExpanded ? 180 : 0);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
}
