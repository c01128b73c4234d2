/*
 * Serializable bean for one notification linked to a Customer, with a title, a body, an id and
 * creation and update timestamps. Every accessor stores or returns its field unchanged, with no
 * checks.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class NotificationMessage implements Serializable {

    private Timestamp createdOn;
    /**
     * The customer reference is kept as given; setting it does not register this message anywhere
     * else.
     */
    private Customer customer;
    /**
     * Primitive id, so it reads 0 until set.
     */
    private long id;
    private String messageBody;
    private String messageTitle;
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

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageTitle() {
        return messageTitle;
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

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setUpdatedOn(Timestamp updatedOn) {
        this.updatedOn = updatedOn;
    }

}
