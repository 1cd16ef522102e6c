/*
 * Time picker callback that stores the chosen hour and minute on the WalkWithMeSetUp dialog, where
 * the upload request reads them, and shows them in the dialog's time field.
 */
package com.ixledor.application.dialogs;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final WalkWithMeSetUp owner;

    TimeSetListener(final WalkWithMeSetUp owner) {
        this.owner = owner;
    }

    public void onTimeSet(TimePicker view, int hour, int minute) {
        owner.hours = hour;
        owner.minutes = minute;
        // Minutes are zero-padded: 9:05 shows as "9:05".
        owner.time.setText(hour +":" + (minute < 10 ? "0" : "") + minute);
    }
}
