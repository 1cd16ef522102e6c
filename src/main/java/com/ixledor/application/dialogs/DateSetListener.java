/*
 * Date picker callback that writes the chosen date into the WalkWithMeSetUp dialog's date field as
 * day-month-year.
 */
package com.ixledor.application.dialogs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final WalkWithMeSetUp owner;

    DateSetListener(final WalkWithMeSetUp owner) {
        this.owner = owner;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear;
        // DatePicker counts months from 0, so day 5, monthOfYear 2 and year Y show as 5-3-Y.
        month = month + 1;
        owner.date.setText(dayOfMonth + "-" + month + "-" + year);
    }
}
