/*
 * Static facade over a native dewarping library. Frames arrive as Bitmaps through updateFrame and
 * toPano, while a CamProfile and a mode configure the projection and scale and offset adjust the
 * view. The GL surface callbacks are public so that KIRender can drive rendering from a
 * GLSurfaceView.
 */
package com.tutk.module.kidewarp;

import android.content.Context;
import android.graphics.Bitmap;

public class KIDewarp {
	
	static {
		// This load is not caught, so a missing library makes KIDewarp's class initialization
		// fail.
		System.loadLibrary("KIDewarp");
	}
	
	public enum KIDewarpMode {
		KIDewarp_Orig,
		KIDewarp_Pano,
		KIDewarp_Flat,
		KIDewarp_Sphere,
	}
	
	public static Bitmap toPano(Bitmap src) {
		return nativeToCylin(src);
	}
	
	public static void updateFrame(Bitmap src) {
		nativeUpdateTexture(src);
	}
	
	public static String getVerKiCore() {
		return nativeGetVerKiCore();
	}
	
	public static String getVerKiDewarp() {
		return nativeGetVerKiDewarp();
	}
	
	public static String getVerKiDewarpAndroid() {
		return nativeGetVerKiDewarpAndroid();
	}
	
	public static void setCamProfile(CamProfile p) {
		nativeSetCamProfile(p);
	}
	
	public static void adjustCenter(Bitmap src, CamProfile p) {
		nativeAdjust(src, p);
	}

	/**
	 * Takes a raw int; KIDewarpMode is not converted here.
	 */
	public static void setMode(int mode) {
		nativeSetMode(mode);
	}
	
	/**
	 * Returns the float the native call gives back after it receives scaleValue.
	 */
	public static float setScale(float scaleValue) {
		return nativeSetScale(scaleValue);
	}
	
	/**
	 * Returns the native call's float array as is.
	 */
	public static float[] offsetFrame(float x, float y) {		
		return nativeOffsetTexture(x, y);
	}

	private native static Bitmap nativeToCylin(Bitmap buffer);
	private native static void nativeUpdateTexture(Bitmap buffer);
	private native static void nativeCheckAuth(Context context);
	private native static String nativeGetVerKiCore();
	private native static String nativeGetVerKiDewarp();
	private native static String nativeGetVerKiDewarpAndroid();
	public native static void nativeOnSurfaceCreated();
	public native static void nativeOnSurfaceChanged(int width, int height);
	public native static void nativeOnDrawFrame();	
	private native static void nativeSetCamProfile(CamProfile profile);
	private native static void nativeAdjust(Bitmap buffer, CamProfile profile);
	private native static void nativeSetMode(int mode);
	private native static float nativeSetScale(float scale);
	private native static float[] nativeOffsetTexture(float _rx, float _ry);

}
