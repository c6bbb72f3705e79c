/*
 * Sets isDrawerOpen true when the drawer finishes opening and false when it finishes closing;
 * slides and state changes are ignored, so the flag changes only at the ends.
 */
package com.tutk.kalay;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Keeps NewMultiViewActivity.isDrawerOpen in step with the navigation drawer.
 */
class MainDrawerListener extends DrawerLayout.SimpleDrawerListener {

    final NewMultiViewActivity activity;

    MainDrawerListener(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.isDrawerOpen = true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.isDrawerOpen = false;
    }
}
