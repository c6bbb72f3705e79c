package com.tutk.kalay;

import android.widget.ImageButton;

class ButtonClickRunnable implements Runnable {
    final ButtonListAdapter.ButtonHolder outer;
    final ImageButton button;
    final int position;

    ButtonClickRunnable(ButtonListAdapter.ButtonHolder outer, ImageButton button, int position) {
        this.outer = outer;
        this.button = button;
        this.position = position;
    }

    @Override
    public void run() {
        this.button.setOnClickListener(new ButtonClickListener(this));
        this.outer.owner.onButtonClicked(this.position);
    }
}
