package com.tutk.kalay;

import android.util.Log;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Forwards decoded RGB frames from the camera to the live view activity, where a drawing task is
 * posted on its UI handler.
 */
class LiveViewRgbListener implements InterfaceCtrl.OnDecoderRgbListener {
   final LiveViewNewActivity activity;
  
  LiveViewRgbListener(LiveViewNewActivity act) { this.activity = act; }
  
  @Override
  public void outputDecodeVideoRGBData(Camera camera, byte[] rgbData, int width, int height, long timestamp, int channel, boolean isG711) {
    if (rgbData == null) {
      Log.e("testlog", "[outputDecodeVideoRGBData]-数据为null");
      return;
    } 
    Log.i("testlog", "Camera：" + camera + "，rgb data = " + rgbData + ", len = " + rgbData.length + ", outWidth = " + width + ", outHeight = " + height + ", channel = " + channel + ", timestamp = " + timestamp);
    
    // Each frame is drawn as soon as the UI thread gets to it; a null frame is logged and
    // dropped above.
    this.activity.uiHandler.post(new FrameDrawTask(this, rgbData, width, height, isG711));
  }
}
