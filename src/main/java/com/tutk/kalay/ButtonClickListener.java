package com.tutk.kalay;

import android.view.View;

/**
 * Click listener of a button bound by ButtonClickRunnable: reports its position to the owner.
 */
class ButtonClickListener implements View.OnClickListener {
    final ButtonClickRunnable binding;

    ButtonClickListener(ButtonClickRunnable binding) {
        this.binding = binding;
    }

    @Override
    public void onClick(View v) {
        // Reads binding.position at click time, so the position last set on the binding is
        // reported.
        binding.holder.owner.onButtonClicked(binding.position);
    }
}
