/*
 * Makes a text view bold by setting Typeface.DEFAULT_BOLD after each of the three standard
 * constructors, covering views made in code and views inflated from XML.
 */
package sa.evlevio.thobiapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's bold text style.
 */
public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        // Set after super, so it replaces any typeface the layout attributes applied during
        // construction.
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
