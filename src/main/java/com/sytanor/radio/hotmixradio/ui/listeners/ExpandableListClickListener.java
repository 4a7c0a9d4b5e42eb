/*
 * Routes drawer clicks from an ExpandableListView to HomeActivity.openScreen, passing the group
 * position alone or together with the child position. The return value decides who handles the
 * click: true consumes it, and false leaves expanding and collapsing to the list.
 */
package com.sytanor.radio.hotmixradio.ui.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import com.sytanor.radio.hotmixradio.HomeActivity;

/**
 * Drawer clicks: a group without children opens its screen, a group with children (the social
 * group) expands, and a child opens the group's screen for that child.
 */
public class ExpandableListClickListener implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    private final HomeActivity activity;

    public ExpandableListClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The child count is asked of the adapter at click time, so a group that gains children
        // later changes behaviour without any change here.
        if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) > 0) {
            // Not consumed, so the list expands or collapses the group.
            return false;
        }
        activity.openScreen(groupPosition);
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        activity.openScreen(groupPosition, childPosition);
        return true;
    }
}
