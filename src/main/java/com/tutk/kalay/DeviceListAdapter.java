package com.tutk.kalay;

/**
 * Type of InitCamActivity.deviceAdapter; the main screen builds its rows itself
 * (NewMultiViewActivity.createCameraItemView), so no adapter is created.
 */
public class DeviceListAdapter {
}
