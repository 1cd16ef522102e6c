package customfonts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TextView for the Myriad bold headings. It shows the one bundled face, fonts/century-gothic.ttf,
 * in bold, as MyTextViewBold does.
 */
public class MyTextViewMyriadBold extends MyTextViewBold {

    public MyTextViewMyriadBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
