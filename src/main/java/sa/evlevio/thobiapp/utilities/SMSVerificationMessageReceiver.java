/*
 * Turns an SMS Retriever broadcast into a screen launch by pulling the first quoted digit run out
 * of the message and passing it as an extra. The static intentClass picks the screen. While it
 * equals CustomerAccountRetrievalActivity, the code goes to that activity, and intentClass is then
 * switched to CheckoutActivity2. Otherwise CheckoutActivity2 opens on TargetedFragment "2".
 * Because intentClass is static, whoever sets it before the SMS arrives decides the destination
 * for every receiver instance.
 */
package sa.evlevio.thobiapp.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sa.evlevio.thobiapp.CheckoutActivity2;
import sa.evlevio.thobiapp.CustomerAccountRetrievalActivity;
import sa.evlevio.thobiapp.EvlevioApp;

public class SMSVerificationMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "SMS Receiver";
    private boolean stillValid = true;
    public static Context context;
    public static Class intentClass;

    @Override
    public void onReceive( Context context, Intent intent) {

        // When stillValid is false the broadcast is only logged and no activity is started.
        if (stillValid) {

            // Broadcasts with any other action are ignored without logging.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Only SUCCESS has a case, so other status codes, such as a retriever timeout,
                // fall out of the switch and nothing starts.
                switch(status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        // The verification code is the first run of digits enclosed in single quotes
                        Pattern p = Pattern.compile("'(\\d+)'");
                        Matcher m = p.matcher(message);
                        // The break below ends the loop after the first match, so only the first
                        // quoted code is used. A message with no quoted code starts nothing.
                        while (m.find()) {
                            // The code is forwarded as the text it is, so '0427' stays "0427".
                            String codeReceived = m.group(1);
                            Log.d(TAG, "Received code: " + codeReceived);

                            // This is an identity check on the class object, and it reads shared
                            // static state rather than anything carried in the broadcast.
                            if (intentClass == CustomerAccountRetrievalActivity.class) {
                                Intent i = new Intent(EvlevioApp.getInstance(), CustomerAccountRetrievalActivity.class);
                                i.putExtra("mobileNumberVerificationCodeReceivedViaSMS", codeReceived);
                                // The activity is started from the application object rather than
                                // from an Activity, which is why NEW_TASK is set.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                                EvlevioApp.getInstance().startActivity(i);

                                // After this switch, the next code goes to checkout unless
                                // something sets intentClass back to
                                // CustomerAccountRetrievalActivity first.
                                intentClass = CheckoutActivity2.class;

                            } else {
                                Intent i = new Intent(EvlevioApp.getInstance(), CheckoutActivity2.class);
                                // The fragment selector is sent as the String "2", not as an int
                                // extra.
                                i.putExtra("TargetedFragment",  String.valueOf(2));
                                i.putExtra("mobileNumberVerificationCodeReceivedViaSMS",  codeReceived);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                                EvlevioApp.getInstance().startActivity(i);
                            }

                            break;
                        }
                        break;

                }
            }
        } else {
            Log.d(TAG, "Receiver is not valid");
        }

    }

}
