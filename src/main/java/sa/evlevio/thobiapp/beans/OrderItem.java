/*
 * Serializable bean for one line of an order. It holds the chosen features (button, collar, cuff,
 * fabric, fit, front and side pockets, kaab, length, placket, stitch), a price, and links to its
 * Order and Customer. Accessors store and return fields unchanged. No check ties the customer here
 * to the order's own customer.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class OrderItem implements Serializable {

    /**
     * Each feature field is null until set; this class requires none of them.
     */
    private Button button;
    private CollarType collarType;
    private Timestamp createdOn;
    private CuffType cuffType;
    private Fabric fabric;
    private FitType fitType;
    private FrontPocketType frontPocketType;
    /**
     * Primitive id, 0 until set.
     */
    private long id;
    private KaabType kaabType;
    private LengthType lengthType;
    /**
     * Back-reference to the owning order. Order keeps no item list, so the link runs only from
     * item to order, and setting it changes nothing on the Order side.
     */
    private Order order;
    private PlacketType placketType;
    /**
     * Defaults to 0.0 and is not summed into the order's subtotalAmount here.
     */
    private double price;
    private SidePocketType sidePocketType;
    private StitchType stitchType;
    private Timestamp updatedOn;
    /**
     * Held separately from order.getCustomer(); the two can differ unless the caller sets both
     * alike.
     */
    private Customer customer;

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

    public Order getOrder() {
        return order;
    }

    public PlacketType getPlacketType() {
        return placketType;
    }

    public double getPrice() {
        return price;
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

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPlacketType(PlacketType placketType) {
        this.placketType = placketType;
    }

    public void setPrice(double price) {
        this.price = price;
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
