/*
 * Holds two message lists, set through the setters, and merges them for reading through
 * combineMessages. The merged list is ordered by Message's own comparison, reversed.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Messages implements Serializable {

    private List<Message> broadcastMessages;
    private List<Message> notificationMessages;

    /**
     * Returns null when both lists are null or empty. When only one list has entries, it returns
     * that stored list itself, not a copy. Otherwise it copies both into a new list and sorts it,
     * so 2 broadcast and 3 notification messages give 5 entries.
     */
    public List<Message> combineMessages() {

        if (this.notificationMessages==null || this.notificationMessages.isEmpty()) {
            if (this.broadcastMessages == null || this.broadcastMessages.isEmpty()) {
                return null;
            } else {
                return this.broadcastMessages;
            }
        } else {
            if (this.broadcastMessages == null || this.broadcastMessages.isEmpty()) {
                return this.notificationMessages;
            } else {
                // Copying first means the sort below never reorders the stored broadcast list.
                List<Message> combineMessages = new ArrayList<>(this.broadcastMessages);
                combineMessages.addAll(this.notificationMessages);
                // reverseOrder() relies on Message's compareTo, so the elements must be Comparable
                // or a ClassCastException is thrown.
                Collections.sort(combineMessages, Collections.reverseOrder());
                return combineMessages;
            }
        }

    }

    public List<Message> getBroadcastMessages() {
        return broadcastMessages;
    }

    public List<Message> getNotificationMessages() {
        return notificationMessages;
    }

    public void setBroadcastMessages(List<Message> broadcastMessages) {
        this.broadcastMessages = broadcastMessages;
    }

    public void setNotificationMessages(List<Message> notificationMessages) {
        this.notificationMessages = notificationMessages;
    }

}
