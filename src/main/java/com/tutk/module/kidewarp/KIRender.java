/*
 * Adapts GLSurfaceView's renderer callbacks to KIDewarp's native surface functions. It records the
 * latest surface size for getViewWidth and getViewHeight and notifies an optional listener after
 * native surface setup.
 */
package com.tutk.module.kidewarp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KIRender implements GLSurfaceView.Renderer {
	
	public interface OnSurfaceCreatedListener {
		void onSurfaceCreated();
	}
	
	private OnSurfaceCreatedListener	mOnSurfaceCreatedListener;
	
	public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener listener) {
		mOnSurfaceCreatedListener = listener;
	}
	
	/**
	 * Both sizes stay zero until the first onSurfaceChanged.
	 */
	private int mWidth;
	private int mHeight;
	
	public int getViewWidth() {
		return mWidth;
	}

	public int getViewHeight() {
		return mHeight;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		KIDewarp.nativeOnDrawFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		KIDewarp.nativeOnSurfaceChanged(width, height);		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The listener is called only after the native surface-created call returns.
		KIDewarp.nativeOnSurfaceCreated();
		if (mOnSurfaceCreatedListener != null) {
			mOnSurfaceCreatedListener.onSurfaceCreated();
		}
	}

}
