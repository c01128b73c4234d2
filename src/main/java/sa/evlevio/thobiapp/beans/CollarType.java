/*
 * Adds one boolean, hasButtons, to the inherited ThobeFeature state; it reads false until set.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class CollarType extends ThobeFeature implements Serializable {

    private boolean hasButtons;

    public boolean isHasButtons() {
        return hasButtons;
    }

    public void setHasButtons(boolean hasButtons) {
        this.hasButtons = hasButtons;
    }
}
