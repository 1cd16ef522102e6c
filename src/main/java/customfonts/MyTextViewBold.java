package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the bold Century Gothic face, from the asset fonts/century-gothic.ttf.
 */
public class MyTextViewBold extends AppCompatTextView {

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/century-gothic.ttf");
        setTypeface(Typeface.create(font, Typeface.BOLD));
    }
}
