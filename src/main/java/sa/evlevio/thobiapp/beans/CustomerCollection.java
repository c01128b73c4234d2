/*
 * A plain ArrayList of Customer with no added fields or methods.
 */
package sa.evlevio.thobiapp.beans;

import java.util.ArrayList;

public class CustomerCollection extends ArrayList<Customer>{

}
