/*
 * Adds one hasButtons flag to the ThobeFeature fields; it is false until set.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class PlacketType extends ThobeFeature implements Serializable {

    private boolean hasButtons;

    public boolean isHasButtons() {
        return hasButtons;
    }

    public void setHasButtons(boolean hasButtons) {
        this.hasButtons = hasButtons;
    }

}
