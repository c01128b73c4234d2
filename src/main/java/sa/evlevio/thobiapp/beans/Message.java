/*
 * Stores a titled message body with its creation time and orders messages by that time.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.sql.Timestamp;

public class Message implements Serializable, Comparable<Message> {

    private Timestamp createdOn;
    private String messageBody;
    private String messageTitle;

    /**
     * Orders ascending by createdOn, and a null createdOn on either side throws
     * NullPointerException. Equal times compare as 0 even though equals is not overridden, so a
     * TreeSet keeps only one of them.
     */
    @Override
    public int compareTo(Message o) {
        return this.createdOn.compareTo(o.createdOn);
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }
}
