/*
 * An ArrayList of Images that adds no behavior of its own.
 */
package sa.evlevio.thobiapp.beans;

import java.util.ArrayList;

public class ImagesCollection extends ArrayList<Images>{
  
}
