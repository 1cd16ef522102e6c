// Stand-in for the MonthPicker library (not served): a dialog with month and year wheels that calls back the picked month and year.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A dialog with a month wheel and a year wheel (either can be left out). OK calls the listener
 * with the month (0 for January to 11) and the year shown; Cancel calls nothing.
 */
public class MonthPickerDialog {

    /** Told the picked month (0-11) and year. */
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private final AlertDialog dialog;

    private MonthPickerDialog(Builder builder) {
        Context context = builder.context;
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);

        NumberPicker month = new NumberPicker(context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(DateFormatSymbols.getInstance().getShortMonths());
        month.setValue(builder.month);
        if (!builder.yearOnly) {
            wheels.addView(month);
        }

        NumberPicker year = new NumberPicker(context);
        year.setMinValue(Math.min(builder.minYear, builder.year));
        year.setMaxValue(Math.max(builder.maxYear, builder.year));
        year.setValue(builder.year);
        year.setWrapSelectorWheel(false);
        if (!builder.monthOnly) {
            wheels.addView(year);
        }

        dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(android.R.string.ok,
                        (shown, which) -> builder.listener.onDateSet(month.getValue(), year.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        private boolean yearOnly;
        private boolean monthOnly;

        /** The wheels start at the given year and month (0-11). */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        /** The years offered, both included (1900 to this year unless set). */
        public Builder setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        public Builder showYearOnly() {
            yearOnly = true;
            return this;
        }

        public Builder showMonthOnly() {
            monthOnly = true;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
