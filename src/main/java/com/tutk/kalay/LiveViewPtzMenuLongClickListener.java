package com.tutk.kalay;

import com.tutk.kalay.view.roundmenu.DLRoundMenuView;

/**
 * Holding a sector of the PTZ round menu turns the camera until release, which stops the
 * repeating task and sends the stop command (0).
 */
class LiveViewPtzMenuLongClickListener implements DLRoundMenuView.OnMenuLongClickListener {
    /** PTZ commands of the sectors up, right, down, left. */
    static final int[] PTZ_COMMANDS = {1, 6, 2, 3};

    final LiveViewNewActivity activity;

    LiveViewPtzMenuLongClickListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnMenuLongClick(int position) {
        if (position >= 0) {
            // true keeps sending the command until release.
            activity.sendPtzCommand(PTZ_COMMANDS[position], true);
        }
    }

    @Override
    public void OnMenuLongClickRelease(int position) {
        // Stops the repeating task; null marks it gone, so a second release skips this.
        if (activity.scheduledExecutor != null) {
            activity.scheduledExecutor.shutdownNow();
            activity.scheduledExecutor = null;
        }
        // The stop command is sent on every release, even when nothing was repeating.
        activity.sendPtzCommand(0, false);
    }
}
