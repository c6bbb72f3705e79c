package com.tutk.kalay;

import com.tutk.kalay.view.roundmenu.DLRoundMenuView;

/**
 * A tap on a sector of the PTZ round menu sends one step in that direction.
 */
class LiveViewPtzMenuClickListener implements DLRoundMenuView.OnMenuClickListener {
    final LiveViewNewActivity activity;

    LiveViewPtzMenuClickListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnMenuClick(int position) {
        // Negative positions are ignored; 0 to 3 index PTZ_COMMANDS, and false sends a single
        // step.
        if (position >= 0) {
            activity.sendPtzCommand(LiveViewPtzMenuLongClickListener.PTZ_COMMANDS[position], false);
        }
    }
}
