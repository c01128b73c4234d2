/*
 * Serializable bean for a cart header: customer, images, an optional promotion code, a total and
 * timestamps. Items are separate ShoppingCartItem objects that point back to a cart.
 * ShoppingCartComposite groups a cart with its items.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class ShoppingCart implements Serializable {

    private Timestamp createdOn;
    private Customer customer;
    private long id;
    /**
     * Images reference held as given; null until set.
     */
    private Images images;
    /**
     * Plain string; nothing here checks it against a promotion.
     */
    private String promotionCode;
    /**
     * Stored as given, not summed from item prices or quantities.
     */
    private double totalAmount;
    private Timestamp updatedOn;

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public Customer getCustomer() {
        return customer;
    }

    public long getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

}
