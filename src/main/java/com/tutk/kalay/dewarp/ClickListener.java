/*
 * Callback for single taps, run through the view's handler once the tap delay has passed.
 */
package com.tutk.kalay.dewarp;

public interface ClickListener {
    void OnClick();
}
