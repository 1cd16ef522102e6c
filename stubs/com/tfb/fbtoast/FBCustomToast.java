// Stand-in for the FBCustomToast library (not served): a real Android Toast showing the message with the given icon, background and typeface.
package com.tfb.fbtoast;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose look is set piece by piece: the message, its length ({@link Toast#LENGTH_SHORT}
 * by default), an icon left of the text, a background and a typeface; {@link #show} then shows
 * it. The text is the toast's own text too, so it reads the same as a plain toast.
 */
public class FBCustomToast {

    private final Context context;
    private String message = "";
    private int length = Toast.LENGTH_SHORT;
    private Drawable icon;
    private Drawable background;
    private Typeface typeface;

    public FBCustomToast(Context context) {
        this.context = context;
    }

    public void setMsg(String message) {
        this.message = message;
    }

    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public void setLength(int length) {
        this.length = length;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void show() {
        // A null message shows an empty toast, as a TextView shows null.
        Toast toast = Toast.makeText(context, message == null ? "" : message, length);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(padding, padding, padding, padding);
        text.setCompoundDrawablePadding(padding);
        text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        if (background != null) {
            text.setBackground(background);
        } else {
            text.setBackgroundColor(0xFF333333);
        }
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        toast.setView(text);
        toast.show();
    }
}
