// Stand-in for the app's OnlinePaymentActivity: shows the order and always answers unpaid, because the payment gateway and billing service it fronts can't be had here.
package sa.evlevio.thobiapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sa.evlevio.thobiapp.constants.Constants;

/**
 * Started for result with extras "Payable Amount" (double) and "Order Id" (long). Close answers
 * PAYMENT_STATUS_FAILED; back, or any other way out, answers PAYMENT_STATUS_CANCELLED. It never
 * answers PAYMENT_STATUS_SUCCEED.
 */
public class OnlinePaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_payment);
        setResult(Constants.PAYMENT_STATUS_CANCELLED);
        double amount = getIntent().getDoubleExtra("Payable Amount", 0);
        long orderId = getIntent().getLongExtra("Order Id", 0);
        ((TextView) findViewById(R.id.online_payment_amount_text_view)).setText(
                Constants.priceFormatter.format(amount) + " " + getString(R.string.saudi_riyal_text));
        ((TextView) findViewById(R.id.online_payment_order_id_text_view)).setText(String.valueOf(orderId));
    }

    /** XML onClick of online_payment_close_button. */
    public void onCloseClicked(View view) {
        setResult(Constants.PAYMENT_STATUS_FAILED);
        finish();
    }
}
