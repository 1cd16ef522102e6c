package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for the Myriad bold headings. It shows the one bundled face, fonts/century-gothic.ttf,
 * in bold.
 */
public class MyTextViewMyriadBold extends AppCompatTextView {

    public MyTextViewMyriadBold(Context context) {
        super(context);
        init();
    }

    public MyTextViewMyriadBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextViewMyriadBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/century-gothic.ttf");
        setTypeface(Typeface.create(font, Typeface.BOLD));
    }
}
