package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

/**
 * A thobe button. Buttons are offered by fabric season and matched to the fabric by colour code.
 */
public class Button extends ThobeFeature implements Serializable {

    private String colorCode;
    private String displayName;
    private Fabric.Season season;

    public String getColorCode() {
        return colorCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Fabric.Season getSeason() {
        return season;
    }
}
