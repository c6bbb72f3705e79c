/*
 * Receives a success flag and the id given with the request.
 */
package com.tutk.kalay.push;

public interface PushResultListener {
	void onResult(boolean success, int requestId);
}
