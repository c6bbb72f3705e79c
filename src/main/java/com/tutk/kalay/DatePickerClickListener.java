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
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the month is zero-based,
        // which matches what DatePickerDialog expects.
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        new DatePickerDialog(this.activity, this.dateListener, year, month, day).show();
    }
}
