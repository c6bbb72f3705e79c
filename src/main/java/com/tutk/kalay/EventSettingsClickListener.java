/*
 * Opens the event settings screen for the edit screen's device, passing its uuid and uid as
 * extras.
 */
package com.tutk.kalay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class EventSettingsClickListener implements View.OnClickListener {
   final EditDeviceActivity activity;
  
  EventSettingsClickListener(EditDeviceActivity activity) { this.activity = activity; }
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(this.activity, EventSettingsActivity.class);
    Bundle bundle = new Bundle();
    
    bundle.putString("dev_uuid", this.activity.device.uuid);
    bundle.putString("dev_uid", this.activity.device.uid);
    
    intent.putExtras(bundle);
    
    // Request code 3 marks the result when the settings screen returns.
    this.activity.startActivityForResult(intent, 3);
  }
}
