/*
 * Describes a fabric as a ThobeFeature subclass with stock counts, prices, color, origin,
 * supplier, availability flags and three enum classifications. One method, materialTypeImageValue,
 * maps the material enum to an icon name. Every other member is a plain getter or setter over one
 * field, with no validation.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class Fabric extends ThobeFeature implements Serializable {

    /**
     * The three stock counts are independent ints. Nothing computes totalCapacity from
     * rollCapacity and rollQuantity or checks them against each other.
     */
    private int totalCapacity;
    private int rollCapacity;
    private int rollQuantity;
    private boolean newOffering;
    private boolean topSeller;
    /**
     * thobePrice and thobeStandardPrice are set separately, and no rule keeps one below or above
     * the other.
     */
    private double thobePrice;
    private double thobeStandardPrice;
    /**
     * colorCode and colorName are stored separately, with no format check on the code.
     */
    private String colorCode;
    private String colorName;
    private String countryOfOrigin;
    private String description;
    private String displayName;
    private String supplierName;
    /**
     * Starts true for a newly constructed object, unlike newOffering and topSeller, which start
     * false.
     */
    private boolean availableForNewCustomers = true;
    /**
     * The three enum fields start null; only materialTypeImageValue reads one of them.
     */
    private MaterialType materialType;
    private RollType rollType;
    private Season season;

    /**
     * Constants are lowercase with underscores, so valueOf needs the exact spelling, such as
     * "polyester_cotton"; "POLYESTER_COTTON" throws IllegalArgumentException.
     */
    public enum MaterialType {

        polyester, cotton, wool, viscose, polyester_cotton, polyester_silk
    }

    public enum RollType {

        single_width, double_width
    }

    public enum Season {

        summer, winter
    }   

    public String getColorCode() {
        return colorCode;
    }

    public String getColorName() {
        return colorName;
    }

    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public MaterialType getMaterialType() {
        return materialType;
    }

    public int getRollCapacity() {
        return rollCapacity;
    }

    public int getRollQuantity() {
        return rollQuantity;
    }

    public RollType getRollType() {
        return rollType;
    }

    public Season getSeason() {
        return season;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public double getThobePrice() {
        return thobePrice;
    }

    public double getThobeStandardPrice() {
        return thobeStandardPrice;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public boolean isAvailableForNewCustomers() {
        return availableForNewCustomers;
    }

    public boolean isNewOffering() {
        return newOffering;
    }

    public boolean isTopSeller() {
        return topSeller;
    }   

    /**
     * Maps each material constant to a fixed icon name; for example, polyester_silk returns
     * "PolyesterSilkIcon". If materialType is null, the switch throws NullPointerException before
     * any case runs, so it must be set first.
     */
    public String materialTypeImageValue() {

        switch (this.materialType) {
            case polyester:
                return "PolyesterIcon";
            case cotton:
                return "CottonIcon";
            case wool:
                return "WoolIcon";
            case viscose:
                return "ViscoseIcon";
            case polyester_cotton:
                return "PolyesterCottonIcon";
            case polyester_silk:
                return "PolyesterSilkIcon";
            // All six current constants have cases, so this empty-string branch is reached only if
            // a constant is added to MaterialType without a matching case here.
            default:
                return "";
        }
    }

    public void setAvailableForNewCustomers(boolean availableForNewCustomers) {
        this.availableForNewCustomers = availableForNewCustomers;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMaterialType(MaterialType materialType) {
        this.materialType = materialType;
    }

    public void setNewOffering(boolean newOffering) {
        this.newOffering = newOffering;
    }

    public void setRollCapacity(int rollCapacity) {
        this.rollCapacity = rollCapacity;
    }

    public void setRollQuantity(int rollQuantity) {
        this.rollQuantity = rollQuantity;
    }

    public void setRollType(RollType rollType) {
        this.rollType = rollType;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setThobePrice(double thobePrice) {
        this.thobePrice = thobePrice;
    }

    public void setThobeStandardPrice(double thobeStandardPrice) {
        this.thobeStandardPrice = thobeStandardPrice;
    }

    public void setTopSeller(boolean topSeller) {
        this.topSeller = topSeller;
    }

    public void setTotalCapacity(int totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

}
