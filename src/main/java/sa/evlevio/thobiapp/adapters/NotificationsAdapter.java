package sa.evlevio.thobiapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.beans.NotificationMessage;
import sa.evlevio.thobiapp.constants.Constants;

/**
 * Shows notification messages without click handling. The list is kept by reference, so changes to
 * it need a notify call on this adapter.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private List<NotificationMessage> notificationMessageList;

    /*
    Provide a reference to the views for each data item
    complex data items may need more than one view per item, and
    you provide access to all the views for a data item in a view holder
    */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView notificationTitle;
        private TextView notificationBody;
        private TextView notificationDate;

        public ViewHolder(View v) {
            super(v);
            this.notificationTitle = (TextView) v.findViewById(R.id.notification_title_text_view);
            this.notificationBody = (TextView) v.findViewById(R.id.notification_body_text_view);
            this.notificationDate = (TextView) v.findViewById(R.id.notification_date_text_view);
        }
    }

    /*
    Provides a suitable constructor
    */
    public NotificationsAdapter(List<NotificationMessage> notificationMessageList) {
        this.notificationMessageList = notificationMessageList;
    }



    /*
    Create a new view, invoked by the layout manager
    */
    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_card_view, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return notificationMessageList.size();
    }

    /*
    Replace the contents of a view (invoked by the layout manager)
    */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        NotificationMessage nm = this.notificationMessageList.get(position);
        // The creation time is rebuilt as a plain Date from its epoch milliseconds before
        // formatting.
        Date createdOn = new Date(nm.getCreatedOn().getTime());

        holder.notificationTitle.setText(nm.getMessageTitle());
        holder.notificationBody.setText(nm.getMessageBody());
        // This card uses dateTimeFormatter, while the order cards use dateFormatter.
        holder.notificationDate.setText(Constants.dateTimeFormatter.format(createdOn));
    }
}
