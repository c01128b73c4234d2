/*
 * Raw ArrayList subclass adding nothing; elements are untyped, so readers cast.
 */
package sa.evlevio.thobiapp.beans;

import java.util.ArrayList;

public class NotificationMessageCollection extends ArrayList {

}
