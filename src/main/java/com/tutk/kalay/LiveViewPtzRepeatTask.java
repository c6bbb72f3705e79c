package com.tutk.kalay;

/**
 * One step of a held PTZ direction, repeated by the activity's scheduledExecutor.
 */
class LiveViewPtzRepeatTask implements Runnable {
    final LiveViewNewActivity activity;
    final int cmd;

    LiveViewPtzRepeatTask(LiveViewNewActivity activity, int cmd) {
        this.activity = activity;
        this.cmd = cmd;
    }

    @Override
    public void run() {
        // Sends the same command on every run, so the executor's period sets how often a held
        // direction repeats.
        activity.sendPtzCommand(cmd, false);
    }
}
