// Stand-in for the MaterialChips library (not served): a row of chips that the code adds; a tap on a chip removes it.
package com.pchmn.materialchips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the chips added by {@link #addChip} in order and shows each as a rounded label with an
 * "x" in a row that scrolls sideways. Tapping a chip removes it. {@link #getSelectedChipList}
 * gives the chips there are now.
 */
public class ChipsInput extends HorizontalScrollView {

    private final List<ChipInterface> chips = new ArrayList<>();
    private final LinearLayout row;

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void addChip(String label, String info) {
        Chip chip = new Chip(label, info);
        chips.add(chip);

        float density = getResources().getDisplayMetrics().density;
        TextView view = new TextView(getContext());
        view.setText(label + "  \u2715");
        view.setTextColor(0xFF000000);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(Math.round(12 * density), Math.round(6 * density), Math.round(12 * density), Math.round(6 * density));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFFE0E0E0);
        shape.setCornerRadius(16 * density);
        view.setBackground(shape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(4 * density), Math.round(4 * density), Math.round(4 * density), Math.round(4 * density));
        view.setOnClickListener(tapped -> {
            chips.remove(chip);
            row.removeView(tapped);
        });
        row.addView(view, params);
    }

    /** The chips there are now, in the order they were added. */
    public List<? extends ChipInterface> getSelectedChipList() {
        return new ArrayList<>(chips);
    }

    private static class Chip implements ChipInterface {

        private final String label;
        private final String info;

        Chip(String label, String info) {
            this.label = label;
            this.info = info;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getInfo() {
            return info;
        }
    }
}
