/*
 * When run, sets a new ButtonClickListener built from this runnable on the button, then tells the
 * holder's owner which list position was clicked.
 */
package com.tutk.kalay;

import android.widget.ImageButton;

class ButtonClickRunnable implements Runnable {
    final ButtonListAdapter.ButtonHolder holder;
    final ImageButton button;
    final int position;

    ButtonClickRunnable(ButtonListAdapter.ButtonHolder holder, ImageButton button, int position) {
        this.holder = holder;
        this.button = button;
        this.position = position;
    }

    @Override
    public void run() {
        this.button.setOnClickListener(new ButtonClickListener(this));
        this.holder.owner.onButtonClicked(this.position);
    }
}
