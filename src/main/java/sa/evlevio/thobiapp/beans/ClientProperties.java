/*
 * Holds client-facing settings as a serializable bean: video limits, home-page image paths,
 * version numbers, contact and store-closed text, credentials and VAT values. Each member is a
 * getter or setter over one field, with no checks or conversions. Only smsVerificationEnabled has
 * a non-default start value; the other fields start at 0, 0.0 or null.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;

public class ClientProperties implements Serializable {

    /**
     * No range check, so zero or negative values are stored as given.
     */
    private int adjustmentVideoMaximumSizeMB;
    /**
     * Null until set; the enum supplies no default constant.
     */
    private AdjustmentVideoQuality adjustmentVideoQuality;
    /**
     * The five paths are separate fields rather than a list, so adding a sixth image means adding
     * a new field plus its getter and setter.
     */
    private String appHomePageImage1Path;
    private String appHomePageImage2Path;
    private String appHomePageImage3Path;
    private String appHomePageImage4Path;
    private String appHomePageImage5Path;
    /**
     * Versions are doubles, so they compare numerically: 1.10 equals 1.1, and 1.9 is greater than
     * 1.10.
     */
    private double appMinVersionAndroid;    
    private String customerServiceContactNumber;
    private double dbVersion;
    private String password;
    /**
     * Starts true for a newly constructed object, so SMS verification is on unless
     * setSmsVerificationEnabled(false) is called.
     */
    private boolean smsVerificationEnabled = true;
    private String storeIsClosedMessage;
    private String storeIsClosedTitle;
    private String username;
    private String vatMerchantNumber;
    /**
     * No scale is enforced, so the bean stores 0.15 and 15 alike; readers must agree on one form.
     */
    private double vatRate;

    /**
     * Constants are lowercase, so name() yields "low", "medium" or "high", and valueOf accepts
     * only those exact spellings; "LOW" throws IllegalArgumentException.
     */
    public enum AdjustmentVideoQuality {
        low, medium, high
    }

    public int getAdjustmentVideoMaximumSizeMB() {
        return adjustmentVideoMaximumSizeMB;
    }

    public AdjustmentVideoQuality getAdjustmentVideoQuality() {
        return adjustmentVideoQuality;
    }

    public String getAppHomePageImage1Path() {
        return appHomePageImage1Path;
    }

    public String getAppHomePageImage2Path() {
        return appHomePageImage2Path;
    }

    public String getAppHomePageImage3Path() {
        return appHomePageImage3Path;
    }

    public String getAppHomePageImage4Path() {
        return appHomePageImage4Path;
    }

    public String getAppHomePageImage5Path() {
        return appHomePageImage5Path;
    }

    public double getAppMinVersionAndroid() {
        return appMinVersionAndroid;
    }
    
    public String getCustomerServiceContactNumber() {
        return customerServiceContactNumber;
    }
    
    public double getDbVersion() {
        return dbVersion;
    }

    public String getPassword() {
        return password;
    }

    public String getStoreIsClosedMessage() {
        return storeIsClosedMessage;
    }
    
    public String getStoreIsClosedTitle() {
        return storeIsClosedTitle;
    }
    
    public String getUsername() {
        return username;
    }

    public String getVatMerchantNumber() {
        return vatMerchantNumber;
    }

    /**
     * Returns the raw stored rate; no rounding or percentage conversion happens here.
     */
    public double getVatRate() {
        return vatRate;
    }

    /**
     * The boolean getter uses the is prefix, so bean tools see the property as
     * smsVerificationEnabled.
     */
    public boolean isSmsVerificationEnabled() {
        return smsVerificationEnabled;
    }

    public void setAdjustmentVideoMaximumSizeMB(int adjustmentVideoMaximumSizeMB) {
        this.adjustmentVideoMaximumSizeMB = adjustmentVideoMaximumSizeMB;
    }

    public void setAdjustmentVideoQuality(AdjustmentVideoQuality adjustmentVideoQuality) {
        this.adjustmentVideoQuality = adjustmentVideoQuality;
    }

    public void setAppHomePageImage1Path(String appHomePageImage1Path) {
        this.appHomePageImage1Path = appHomePageImage1Path;
    }

    public void setAppHomePageImage2Path(String appHomePageImage2Path) {
        this.appHomePageImage2Path = appHomePageImage2Path;
    }

    public void setAppHomePageImage3Path(String appHomePageImage3Path) {
        this.appHomePageImage3Path = appHomePageImage3Path;
    }

    public void setAppHomePageImage4Path(String appHomePageImage4Path) {
        this.appHomePageImage4Path = appHomePageImage4Path;
    }

    public void setAppHomePageImage5Path(String appHomePageImage5Path) {
        this.appHomePageImage5Path = appHomePageImage5Path;
    }

    public void setAppMinVersionAndroid(double appMinVersionAndroid) {
        this.appMinVersionAndroid = appMinVersionAndroid;
    }

    public void setCustomerServiceContactNumber(String customerServiceContactNumber) {
        this.customerServiceContactNumber = customerServiceContactNumber;
    }

    public void setDbVersion(double dbVersion) {
        this.dbVersion = dbVersion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSmsVerificationEnabled(boolean smsVerificationEnabled) {
        this.smsVerificationEnabled = smsVerificationEnabled;
    }

    public void setStoreIsClosedMessage(String storeIsClosedMessage) {
        this.storeIsClosedMessage = storeIsClosedMessage;
    }

    public void setStoreIsClosedTitle(String storeIsClosedTitle) {
        this.storeIsClosedTitle = storeIsClosedTitle;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVatMerchantNumber(String vatMerchantNumber) {
        this.vatMerchantNumber = vatMerchantNumber;
    }

    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }
}
