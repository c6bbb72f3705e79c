/*
 * Opens a date picker preset to today's date whenever the bound view is clicked, and passes the
 * chosen date to the listener supplied with EventListActivity.
 */
package com.tutk.kalay;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {
    final EventListActivity activity;
    final DatePickerDialog.OnDateSetListener dateListener;

    DatePickerClickListener(EventListActivity activity, DatePickerDialog.OnDateSetListener dateListener) {
        this.activity = activity;
        this.dateListener = dateListener;
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based, which matches what DatePickerDialog expects.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A new dialog is built on each click, so it always starts at the current date rather than
        // at the last pick.
        new DatePickerDialog(this.activity, this.dateListener, year, month, day).show();
    }
}
