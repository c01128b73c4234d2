package sa.evlevio.thobiapp.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Random;

import sa.evlevio.thobiapp.MainActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Message;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.MessageService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;

public class EvlevioFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "EvlevioFirebaseMessagingService";
    private String fcmToken;


    private void saveCustomerToken() {
        EvlevioObjectToJsonSerializer serializer = EvlevioObjectToJsonSerializer.getInstance();
        String newTokenJson = serializer.serialize(fcmToken);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), newTokenJson, "fcmToken");
        Log.d("NewTokenFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "fcmToken"));

        // restart MainActivity in a fresh task
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    public void createMessage(String msgTitle, String msgBody, Timestamp createdOn) {
        Message message = new Message();
        message.setMessageTitle(msgTitle);
        message.setMessageBody(msgBody);
        message.setCreatedOn(createdOn);
        MessageService.getInstance().createMessage(message);

        EvlevioObjectToJsonSerializer serializer = EvlevioObjectToJsonSerializer.getInstance();

        // stored value is a quoted JSON string, so strip the surrounding quotes
        int numberOfNotifications = 0;
        String numberOfNotificationsStr = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "numberOfNewNotifications");
        // Null means no count stored yet, so counting starts from 0.
        if (numberOfNotificationsStr != null)
            numberOfNotifications = Integer.valueOf(numberOfNotificationsStr.substring(1, numberOfNotificationsStr.length() - 1));

        numberOfNotifications++;

        // Kept as a string so the serializer writes it quoted, matching the substring at read
        // time: stored "3" reads back as 3 and is written as "4".
        numberOfNotificationsStr = String.valueOf(numberOfNotifications);
        String newNotificationsJson = serializer.serialize(numberOfNotificationsStr);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), newNotificationsJson, "numberOfNewNotifications");
        Log.d("NewNotifications", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "numberOfNewNotifications"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Title and body come from the data payload and are null when the sender leaves them out.
        Map<String, String> mapData = remoteMessage.getData();
        String msgTitle = mapData.get("title");
        String msgBody = mapData.get("body");
        String clickAction = mapData.get("click_action");

        // The stored count rises before the notification is built.
        createMessage(msgTitle, msgBody,new Timestamp(remoteMessage.getSentTime()));

        // A missing or empty click_action falls back to this fixed action string.
        if(clickAction == null || clickAction.equals("")) clickAction = "sa.evlevio.thobiapp.constans.Constants.TARGET_NOTIFICATION";

        Intent intent = new Intent (clickAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 and must use the same id that the builder
        // below passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("evlevio_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.setDescription("Evlevio_Notification_Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "evlevio_channel_id_01")
                .setContentTitle(msgTitle)
                .setContentText(msgBody)
                .setSmallIcon(R.mipmap.ic_launcher_round_v2)
                .setSound(notificationSound)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Random random = new Random();
        // A random id gives each message its own entry instead of replacing the last one, though
        // two messages can rarely draw the same id.
        mNotificationManager.notify(random.nextInt(), notificationBuilder.build());
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // Set before saveCustomerToken, which serializes this field rather than taking the token
        // as an argument.
        fcmToken = newToken;
        Log.d(TAG, "Refreshed token: " + fcmToken);

        saveCustomerToken();
        subscribeToAllTopic();
    }

    public void subscribeToAllTopic(){
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }
}
