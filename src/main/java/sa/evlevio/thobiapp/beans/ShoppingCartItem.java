/*
 * Serializable bean for one cart line, with the same feature fields as OrderItem plus a quantity
 * and a link to its ShoppingCart. Accessors store and return fields unchanged.
 * ShoppingCartComposite reads quantity to count units.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class ShoppingCartItem implements Serializable {

    /**
     * Each feature field is null until set; this class requires none of them.
     */
    private Button button;
    private CollarType collarType;
    private Timestamp createdOn;
    private CuffType cuffType;
    /**
     * Held separately from shoppingCart.getCustomer(); nothing ties the two together.
     */
    private Customer customer;
    private Fabric fabric;
    private FitType fitType;
    private FrontPocketType frontPocketType;
    /**
     * Primitive id, 0 until set.
     */
    private long id;
    private KaabType kaabType;
    private LengthType lengthType;
    private PlacketType placketType;
    /**
     * Not multiplied by quantity here: with price 50 and quantity 2, getPrice still returns 50.
     */
    private double price;
    /**
     * Defaults to 0 and has no lower bound. A negative value lowers the total from
     * calculateNumberOfShoppingCartItems.
     */
    private int quantity;
    /**
     * Back-reference to the cart. ShoppingCart keeps no item list, so the link runs only from item
     * to cart.
     */
    private ShoppingCart shoppingCart;
    private SidePocketType sidePocketType;
    private StitchType stitchType;
    private Timestamp updatedOn;

    public Button getButton() {
        return button;
    }

    public CollarType getCollarType() {
        return collarType;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public CuffType getCuffType() {
        return cuffType;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Fabric getFabric() {
        return fabric;
    }

    public FitType getFitType() {
        return fitType;
    }

    public FrontPocketType getFrontPocketType() {
        return frontPocketType;
    }

    public long getId() {
        return id;
    }

    public KaabType getKaabType() {
        return kaabType;
    }

    public LengthType getLengthType() {
        return lengthType;
    }

    public PlacketType getPlacketType() {
        return placketType;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public SidePocketType getSidePocketType() {
        return sidePocketType;
    }

    public StitchType getStitchType() {
        return stitchType;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public void setCollarType(CollarType collarType) {
        this.collarType = collarType;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setCuffType(CuffType cuffType) {
        this.cuffType = cuffType;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setFabric(Fabric fabric) {
        this.fabric = fabric;
    }

    public void setFitType(FitType fitType) {
        this.fitType = fitType;
    }

    public void setFrontPocketType(FrontPocketType frontPocketType) {
        this.frontPocketType = frontPocketType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKaabType(KaabType kaabType) {
        this.kaabType = kaabType;
    }

    public void setLengthType(LengthType lengthType) {
        this.lengthType = lengthType;
    }

    public void setPlacketType(PlacketType placketType) {
        this.placketType = placketType;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public void setSidePocketType(SidePocketType sidePocketType) {
        this.sidePocketType = sidePocketType;
    }

    public void setStitchType(StitchType stitchType) {
        this.stitchType = stitchType;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

}
