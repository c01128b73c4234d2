/*
 * Declares no members of its own; everything comes from ThobeFeature.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class StitchType extends ThobeFeature implements Serializable {

}
