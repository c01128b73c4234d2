/*
 * Holds one customer's name, mobile number, postal address, location and device identifiers as a
 * mutable Serializable bean. Every field has a plain getter and setter with no checks, so any
 * value, null included, is stored exactly as given and read back unchanged.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A customer. Latitude and longitude travel as strings; a new customer is active until retrieval deactivates it.
 */
public class Customer implements Serializable {

    /**
     * A primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long id;
    private String firstName;
    private String lastName;
    private String mobileNumber;
    /**
     * A primitive boolean, so it reads false until the setter is called.
     */
    private boolean mobileNumberVerified;
    private String address;
    private String street;
    private String district;
    private String postalCode;
    private String city;
    private String region;
    private String country;
    /**
     * Latitude and longitude are kept as text with no parsing or range check, so code that needs
     * numbers must parse them itself and handle null or malformed strings.
     */
    private String latitude;
    private String longitude;
    private String fcmToken;
    private String adjustDeviceId;
    /**
     * Starts true for every new instance, and only the setter can change it.
     */
    private boolean active = true;
    /**
     * Both timestamps stay null until set, because no setter here stamps them automatically.
     */
    private Timestamp createdOn;
    private Timestamp updatedOn;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isMobileNumberVerified() {
        return mobileNumberVerified;
    }

    public void setMobileNumberVerified(boolean mobileNumberVerified) {
        this.mobileNumberVerified = mobileNumberVerified;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getAdjustDeviceId() {
        return adjustDeviceId;
    }

    public void setAdjustDeviceId(String adjustDeviceId) {
        this.adjustDeviceId = adjustDeviceId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    /**
     * Keeps the Timestamp reference it is given rather than a copy, and Timestamp is mutable, so a
     * later change to that object also shows here.
     */
    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        // Unlike the other setters, this one is the only place updatedOn changes, so nothing
        // refreshes it when other fields are edited.
        this.updatedOn = updatedOn;
    }
}
