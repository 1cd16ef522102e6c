// Stand-in for the CountryCodePicker library (not served): shows the selected country calling code, Kenya's +254 at first; a tap picks another from a short list.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A text that shows the selected calling code. A tap opens a list of the countries below, and the
 * one picked becomes the selection.
 */
public class CountryCodePicker extends TextView {

    private static final String[] COUNTRIES = {
            "Kenya", "Uganda", "Tanzania", "Rwanda", "Burundi", "Ethiopia", "Somalia", "South Sudan",
            "Nigeria", "South Africa", "United Kingdom", "United States"};
    private static final String[] CODES = {
            "254", "256", "255", "250", "257", "251", "252", "211",
            "234", "27", "44", "1"};

    private int selected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(getSelectedCountryCodeWithPlus());
        setOnClickListener(view -> {
            String[] items = new String[COUNTRIES.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = COUNTRIES[i] + " (+" + CODES[i] + ")";
            }
            new AlertDialog.Builder(getContext())
                    .setItems(items, (dialog, which) -> {
                        selected = which;
                        setText(getSelectedCountryCodeWithPlus());
                    })
                    .show();
        });
    }

    /** The selected code with its plus sign, e.g. "+254". */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + CODES[selected];
    }

    /** Selects the country with this calling code, when the list holds it. */
    public void setCountryForPhoneCode(int code) {
        int index = Arrays.asList(CODES).indexOf(String.valueOf(code));
        if (index >= 0) {
            selected = index;
            setText(getSelectedCountryCodeWithPlus());
        }
    }
}
