package com.tutk.IOTC;

/**
 * Posted by Monitor.onFling: clears the pinch flag, so a later fling steers the camera again.
 */
class ResetFlagRunnable implements Runnable {
    final Monitor monitor;

    ResetFlagRunnable(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // Runs on the thread Monitor.onFling posted it to.
        monitor.scaling = false;
    }
}
