package com.tutk.kalay;

/**
 * Binds image buttons to list positions; a click on a bound button (see ButtonClickRunnable) is
 * reported to onButtonClicked.
 */
abstract class ButtonListAdapter {

    /**
     * Called with the list position of the clicked button; each subclass decides what it does.
     */
    abstract void onButtonClicked(int position);

    /**
     * One bound button's holder, reporting to the adapter that owns it.
     */
    static class ButtonHolder {
        final ButtonListAdapter owner;

        ButtonHolder(ButtonListAdapter owner) {
            this.owner = owner;
        }
    }
}
