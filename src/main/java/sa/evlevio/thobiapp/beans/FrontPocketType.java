/*
 * Adds nothing to ThobeFeature; it only gives this feature its own type.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class FrontPocketType extends ThobeFeature implements Serializable {

}
