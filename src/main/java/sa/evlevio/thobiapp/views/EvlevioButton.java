/*
 * Gives every button bold, mixed-case text through applyStyle, which each of the three standard
 * constructors calls.
 */
package sa.evlevio.thobiapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button: bold text, shown as written (no all-caps).
 */
public class EvlevioButton extends AppCompatButton {

    public EvlevioButton(Context context) {
        super(context);
        applyStyle();
    }

    public EvlevioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public EvlevioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Runs after the superclass has read the XML attributes, so it overrides any textStyle or
     * textAllCaps set in the layout or theme.
     */
    private void applyStyle() {
        setTypeface(Typeface.DEFAULT_BOLD);
        setAllCaps(false);
    }
}
