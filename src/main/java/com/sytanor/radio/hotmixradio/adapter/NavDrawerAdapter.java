/*
 * Backs an expandable navigation drawer. Group titles come from groups, and the children of a
 * group come from childrenByGroup under that group's title. The icons come from two typed-array
 * resources that are copied into int arrays once, in the constructor. Group and child rows are
 * inflated from the same layout and recycled through a ViewHolder kept in the view tag. Group
 * icons are indexed by group position, but child icons are indexed by child position alone, so
 * every group's children share the same icon sequence.
 */
package com.sytanor.radio.hotmixradio.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanor.radio.hotmixradio.R;

import java.util.List;
import java.util.Map;

public class NavDrawerAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by group title, so every entry of groups needs a list here: getChild and
     * getChildrenCount dereference the lookup result directly.
     */
    private final Map<String, List<String>> childrenByGroup;
    private final List<String> groups;
    private final int[] groupIcons;
    private final int[] childIcons;
    private final LayoutInflater inflater;
    private final int childPadding;

    public NavDrawerAdapter(Activity activity, List<String> groups,
                            Map<String, List<String>> childrenByGroup) {
        inflater = LayoutInflater.from(activity);
        this.childrenByGroup = childrenByGroup;
        this.groups = groups;
        // getDimension returns pixels as a float, and the cast drops the fraction, so a value of
        // 24.75 pixels becomes an inset of 24.
        this.childPadding = (int) activity.getResources().getDimension(R.dimen.nav_drawer_sub_item_margin);
        this.groupIcons = getResourceIds(activity.getResources().obtainTypedArray(R.array.nav_drawer_res));
        this.childIcons = getResourceIds(activity.getResources().obtainTypedArray(R.array.nav_drawer_social_res));
    }

    /**
     * Copies each entry's resource id, with 0 where an entry is not a resource, and then recycles
     * the TypedArray, which must not be used after this call.
     */
    private int[] getResourceIds(TypedArray arrays) {
        int[] result = new int[arrays.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = arrays.getResourceId(i, 0);
        }
        arrays.recycle();

        return result;
    }


    @Override
    public String getChild(int groupPosition, int childPosititon) {
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.nav_drawer_item_child, parent, false);
            holder.title = convertView.findViewById(R.id.textview_text);
            holder.icon = convertView.findViewById(R.id.imageview_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Children of group 6 get an extra left inset; recycled rows of other groups lose it.
        convertView.setPadding(groupPosition == 6 ? childPadding : 0, 0, 0, 0);

        String text = getChild(groupPosition, childPosition);
        holder.title.setText(text);
        // The icon depends only on the child position, so childIcons needs at least as many
        // entries as the largest group has children, or this index goes out of range.
        holder.icon.setImageResource(childIcons[childPosition]);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds reports them as stable, which holds only while
        // groups and their children keep their order.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.nav_drawer_item_child, parent, false);
            holder.title = convertView.findViewById(R.id.textview_text);
            holder.icon = convertView.findViewById(R.id.imageview_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String text = getGroup(groupPosition);
        holder.title.setText(text);
        holder.icon.setImageResource(groupIcons[groupPosition]);

        // The background is reapplied on every bind, whether the row is new or recycled.
        convertView.setBackgroundResource(R.drawable.selector_transpatent_purple);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        TextView title;
        ImageView icon;
    }

}
