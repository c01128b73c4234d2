package sa.evlevio.thobiapp.adapters;

import java.util.AbstractList;
import java.util.List;

import sa.evlevio.thobiapp.beans.Message;
import sa.evlevio.thobiapp.beans.NotificationMessage;

/**
 * NotificationsAdapter over Message beans: a card shows the same title, body and creation time,
 * which are read through a live view of the list, so it is still kept by reference.
 */
public class MessageAdapter extends NotificationsAdapter {

    public MessageAdapter(List<Message> messages) {
        super(new AbstractList<NotificationMessage>() {
            @Override
            public NotificationMessage get(int index) {
                Message message = messages.get(index);
                NotificationMessage notificationMessage = new NotificationMessage();
                notificationMessage.setMessageTitle(message.getMessageTitle());
                notificationMessage.setMessageBody(message.getMessageBody());
                notificationMessage.setCreatedOn(message.getCreatedOn());
                return notificationMessage;
            }

            @Override
            public int size() {
                return messages.size();
            }
        });
    }
}
