package com.tutk.IOTC;

/**
 * A tap on the video view.
 */
public interface MonitorClickListener {
    /**
     * Set through IMonitor.SetOnMonitorClickListener; VideoMonitor passes its
     * SimpleMonitorListener here.
     */
    void OnClick();
}
