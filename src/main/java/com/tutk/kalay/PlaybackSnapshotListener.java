/*
 * Camera listener for playback whose snapshot-complete callback does nothing; other callbacks keep
 * the base class behaviour.
 */
package com.tutk.kalay;

import com.tutk.IOTC.camera.InterfaceCtrl;

class PlaybackSnapshotListener extends InterfaceCtrl.SimpleCameraListener {
  final PlaybackNewActivity activity;
  
  PlaybackSnapshotListener(PlaybackNewActivity act) { this.activity = act; }
  
  @Override
  public void OnSnapshotComplete() {}
}
