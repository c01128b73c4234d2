/*
 * An ArrayList of Message; Collections.sort on it orders by createdOn, oldest first.
 */
package sa.evlevio.thobiapp.beans;

import java.util.ArrayList;

public class MessageCollection extends ArrayList<Message>{
   
}
