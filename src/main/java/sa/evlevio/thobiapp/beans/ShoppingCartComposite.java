/*
 * Groups one ShoppingCart with its ShoppingCartItem list and counts the units across those items.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartComposite implements Serializable {

    /**
     * The cart starts null. The item list starts empty, so counting returns 0 before any setter is
     * called.
     */
    private ShoppingCart shoppingCart = null;
    private List<ShoppingCartItem> shoppingCartItems = new ArrayList<>();

    /**
     * Sums each item's quantity rather than counting entries. Quantities 2 and 3 give 5, and an
     * empty list gives 0. If the list was set to null, size() throws a NullPointerException.
     */
    public int calculateNumberOfShoppingCartItems() {
        int numberOfShoppingCartItems = 0;
        for (int i = 0; i < this.shoppingCartItems.size(); i++) {
            numberOfShoppingCartItems = numberOfShoppingCartItems + this.shoppingCartItems.get(i).getQuantity();
        }
        return numberOfShoppingCartItems;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public List<ShoppingCartItem> getShoppingCartItems() {
        return shoppingCartItems;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in the count.
     */
    public void setShoppingCartItems(List<ShoppingCartItem> shoppingCartItems) {
        this.shoppingCartItems = shoppingCartItems;
    }

}
