/*
 * Extends ThobeFeature with a single hasButtons flag, false by default, exposed through
 * isHasButtons and setHasButtons.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class CuffType extends ThobeFeature implements Serializable {

    private boolean hasButtons;

    public boolean isHasButtons() {
        return hasButtons;
    }
   
    public void setHasButtons(boolean hasButtons) {
        this.hasButtons = hasButtons;
    }  
}
