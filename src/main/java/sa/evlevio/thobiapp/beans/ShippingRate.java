/*
 * Serializable bean that pairs a city and country with a rate and a number of days to deliver,
 * plus an id and timestamps. Accessors store values unchanged, and nothing here makes a city and
 * country pair unique.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class ShippingRate implements Serializable {

    private String city;
    private String country;
    private Timestamp createdOn;
    /**
     * Int day count, 0 until set, with no range check.
     */
    private int daysToDeliver;
    private long id;
    /**
     * Stored as given and not combined with any other value here.
     */
    private double rate;
    private Timestamp updatedOn;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public int getDaysToDeliver() {
        return daysToDeliver;
    }

    public long getId() {
        return id;
    }

    public double getRate() {
        return rate;
    }

    public Timestamp getUpdatedOn() {
        return updatedOn;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setDaysToDeliver(int daysToDeliver) {
        this.daysToDeliver = daysToDeliver;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

}
