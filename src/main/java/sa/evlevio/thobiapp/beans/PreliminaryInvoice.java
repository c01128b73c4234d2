/*
 * Serializable bean holding quoted amounts and day counts: subtotal, shipping, VAT amount and
 * rate, discounts, promotion details and a VAT merchant number. Unlike Order it has no id,
 * timestamps, customer or status. Accessors store and return values unchanged, so nothing here
 * computes one figure from another.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class PreliminaryInvoice implements Serializable {

    /**
     * Day counts are ints that read 0 until set; no range is enforced.
     */
    private int daysToDeliver;
    private int daysToPickUpSampleThobe;
    /**
     * The three discount fields are independent, as in Order; setting one part never updates
     * discountAmount.
     */
    private double discountAmount;
    private double discountAmountFromCustomerCredit;
    private double discountAmountFromPromotion;
    private String promotionCode;
    /**
     * Boxed Integer, so null can mean no promotion, apart from 0.
     */
    private Integer promotionId;
    private String promotionName;
    private double shippingAmount;
    /**
     * The accessors spell it SubTotal, making the bean property subTotalAmount, unlike Order's
     * subtotalAmount. Copying between the two by property name will not match this field.
     */
    private double subTotalAmount;
    private double totalAmount;
    private double vatAmount;
    /**
     * Held as text and never parsed here.
     */
    private String vatMerchantNumber;
    /**
     * Not applied to any amount here; vatAmount is stored as given, whatever vatRate holds.
     */
    private double vatRate;

    public int getDaysToDeliver() {
        return daysToDeliver;
    }

    public int getDaysToPickUpSampleThobe() {
        return daysToPickUpSampleThobe;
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

    public String getPromotionCode() {
        return promotionCode;
    }

    public Integer getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public double getShippingAmount() {
        return shippingAmount;
    }

    public double getSubTotalAmount() {
        return subTotalAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    public String getVatMerchantNumber() {
        return vatMerchantNumber;
    }

    public double getVatRate() {
        return vatRate;
    }

    public void setDaysToDeliver(int daysToDeliver) {
        this.daysToDeliver = daysToDeliver;
    }

    public void setDaysToPickUpSampleThobe(int daysToPickUpSampleThobe) {
        this.daysToPickUpSampleThobe = daysToPickUpSampleThobe;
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

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setShippingAmount(double shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public void setSubTotalAmount(double subTotalAmount) {
        this.subTotalAmount = subTotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setVatAmount(double vatAmount) {
        this.vatAmount = vatAmount;
    }

    public void setVatMerchantNumber(String vatMerchantNumber) {
        this.vatMerchantNumber = vatMerchantNumber;
    }

    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }

}
