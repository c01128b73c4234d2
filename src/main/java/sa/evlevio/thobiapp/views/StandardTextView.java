/*
 * Gives the text view Typeface.DEFAULT after each of the three standard constructors, whether it
 * is made in code or inflated from XML.
 */
package sa.evlevio.thobiapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's regular text style.
 */
public class StandardTextView extends AppCompatTextView {

    public StandardTextView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT);
    }

    public StandardTextView(Context context, AttributeSet attrs) {
        // Set after super, so a bold style coming from the layout is replaced.
        super(context, attrs);
        setTypeface(Typeface.DEFAULT);
    }

    public StandardTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT);
    }
}
