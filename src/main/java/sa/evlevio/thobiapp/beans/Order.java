/*
 * Serializable bean describing a placed order: its money amounts, payment details, promotion,
 * delivery dates, shipment tracking and a progress status from the nested Status enum. Every
 * accessor stores or returns a field unchanged, so no amount is derived from another here and no
 * change of status is checked. Whatever fills the bean keeps totals and status consistent. Object
 * fields start null and primitive fields start at zero or false until set.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class Order implements Serializable {

    /**
     * Null until set, and kept apart from targetDeliveryDate so both timestamps can be held at
     * once.
     */
    private Timestamp actualDeliveryDate;
    private String carrierName;
    private Timestamp createdOn;
    /**
     * The three discount fields are independent. Setting 10 from customer credit and 5 from
     * promotion leaves discountAmount unchanged; it reads 15 only if the caller also sets it to
     * 15.
     */
    private double discountAmount;
    private double discountAmountFromCustomerCredit;
    private double discountAmountFromPromotion;
    /**
     * Stored as given; it is not checked against totalAmount or paymentType.
     */
    private double electronicPaymentAmount;
    private long id;
    private Images images;
    private int numberOfItems;
    /**
     * Plain flag read through isPaid; it is not tied to paymentType or paymentId.
     */
    private boolean paid;
    private String paymentId;
    private PaymentType paymentType;
    private String promotionCode;
    /**
     * Boxed Integer, so an order without a promotion can hold null rather than 0.
     */
    private Integer promotionId;
    private String promotionName;
    private String shipmentTrackingNumber;
    private double shippingAmount;
    private Status status;
    /**
     * Subtotal, shipping, VAT and total are four separate values. With subtotal 100, shipping 20
     * and VAT 18, totalAmount still reads whatever was last set, not 138.
     */
    private double subtotalAmount;
    private Timestamp targetDeliveryDate;
    private Timestamp targetSampleThobePickUpDate;
    private double totalAmount;
    private Timestamp updatedOn;
    private double vatAmount;
    /**
     * Boxed Boolean starting at null, giving three states: unset, true or false. Unboxing the
     * getter's result into a boolean while it is null throws a NullPointerException.
     */
    private Boolean useSameMeasurements = null;
    /**
     * Held as given, with no link from Customer back to this order.
     */
    private Customer customer;

    public Timestamp getActualDeliveryDate() {
        return actualDeliveryDate;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public Customer getCustomer() {
        return customer;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountAmountFromCustomerCredit() {
        return discountAmountFromCustomerCredit;
    }

    public double getDiscountAmountFromPromotion() {
        return discountAmountFromPromotion;
    }

    public double getElectronicPaymentAmount() {
        return electronicPaymentAmount;
    }

    public long getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public Integer getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getShipmentTrackingNumber() {
        return shipmentTrackingNumber;
    }

    public double getShippingAmount() {
        return shippingAmount;
    }

    public Status getStatus() {
        return status;
    }

    public double getSubtotalAmount() {
        return subtotalAmount;
    }

    public Timestamp getTargetDeliveryDate() {
        return targetDeliveryDate;
    }

    public Timestamp getTargetSampleThobePickUpDate() {
        return targetSampleThobePickUpDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    /**
     * May return null; see the field.
     */
    public Boolean getUseSameMeasurements() {
        return useSameMeasurements;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    /**
     * The is-prefix getter makes "paid" the bean property name for this boolean.
     */
    public boolean isPaid() {
        return paid;
    }

    public void setActualDeliveryDate(Timestamp actualDeliveryDate) {
        this.actualDeliveryDate = actualDeliveryDate;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountAmountFromCustomerCredit(double discountAmountFromCustomerCredit) {
        this.discountAmountFromCustomerCredit = discountAmountFromCustomerCredit;
    }

    public void setDiscountAmountFromPromotion(double discountAmountFromPromotion) {
        this.discountAmountFromPromotion = discountAmountFromPromotion;
    }

    public void setElectronicPaymentAmount(double electronicPaymentAmount) {
        this.electronicPaymentAmount = electronicPaymentAmount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setShipmentTrackingNumber(String shipmentTrackingNumber) {
        this.shipmentTrackingNumber = shipmentTrackingNumber;
    }

    public void setShippingAmount(double shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSubtotalAmount(double subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public void setTargetDeliveryDate(Timestamp targetDeliveryDate) {
        this.targetDeliveryDate = targetDeliveryDate;
    }

    public void setTargetSampleThobePickUpDate(Timestamp targetSampleThobePickUpDate) {
        this.targetSampleThobePickUpDate = targetSampleThobePickUpDate;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setUseSameMeasurements(Boolean useSameMeasurements) {
        this.useSameMeasurements = useSameMeasurements;
    }

    public void setVatAmount(double vatAmount) {
        this.vatAmount = vatAmount;
    }

    /**
     * Constant names are lowercase with underscores. Enum.valueOf must get an exact name such as
     * "credit_card"; any other string throws IllegalArgumentException.
     */
    public enum PaymentType {
        cash,
        credit_card,
        sadad
    }

    /**
     * Declaration order fixes each constant's ordinal, so inserting a constant shifts the ordinals
     * of all constants after it. Nothing in this class limits which status may follow another.
     */
    public enum Status {
        invalid_images,
        measurements_processing,
        measurements_review,
        pending_tailoring,
        tailoring,
        pending_inbound_pickup,
        packaging,
        pending_outbound_pickup,
        pending_delivery,
        in_route,
        delivered,
        failed_to_deliver,
        pending_customer_contact,
        pending_customer_feedback,
        canceled,
        canceled_invalid_images,
        canceled_out_of_service_range,
        canceled_customer_request,
        canceled_failed_to_deliver,
        returned_pending_refund,
        returned_refund_paid,
        returned_for_adjustments,
        closed,
        images_review,
        valid_images,
        measurements_change_requested,
        /**
         * The trailing comma after the last constant is legal Java and has no effect.
         */
        on_hold,
    }

}
