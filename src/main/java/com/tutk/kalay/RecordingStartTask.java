/*
 * Runnable that starts recording to the given file on the live view's camera. Only on success does
 * it clear the camera listener, set the thumbnail path and send message 0 to uiHandler.
 */
package com.tutk.kalay;

class RecordingStartTask implements Runnable {
  final LiveViewClickListener controller;
  final String channelPath;
  
  RecordingStartTask(LiveViewClickListener ctrl, String path) { this.controller = ctrl; this.channelPath = path; }


  @Override
  public void run() {
    // The 180000 passed here is also the default record limit used in TimeTickRunnable.
    if (this.controller.activity.camera != null && this.controller.activity.camera.TK_startRecordingForChannel(this.channelPath, true, 0, 180000L)) {

      this.controller.activity.camera.SetCameraListener(null);
      this.controller.activity.camera.setThumbnailPath(this.channelPath, this.controller.activity.appContext);
      this.controller.activity.uiHandler.sendEmptyMessage(0);
    } 
  }
}
