/*
 * Drives the app through Robolectric from the home screen to my orders, notifications, contact us,
 * about and account retrieval, reaching each screen by tapping its drawer or action-bar id, so
 * ActionBarMenu2.navigate is exercised on the way. The helpers share one pattern: a click or
 * service call starts asynchronous work, AppHost.waitFor polls a condition with a timeout, and
 * AppHost.startNext builds the screen the app asked to start. Results are checked on screen,
 * through AppHost.screen text dumps and view state, and in the records kept by the BackendServer
 * that AppHost.prepare returns.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;
import host.AppHost;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.beans.OrderComposite;
import sa.evlevio.thobiapp.beans.OrderItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.services.MessageService;
import sa.evlevio.thobiapp.services.OrderCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.SMSVerificationMessageReceiver;

/**
 * Jobs 20-24 and 26 from their start (home, drawer, push), against the backend replacement: my
 * orders, notifications, contact us, about, account retrieval and the permission prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Fragment tags of the retrieval screen's result dialogs; dialogShown looks them up by tag, so
     * each string has to match the activity's tag character for character.
     */
    private static final String RETRIEVED = "Customer Data Has Been Updated Successfully Dialog Tag";
    private static final String NOT_FOUND = "No Old Customer Date Has Been Found Dialog Tag";

    /** Taps a drawer item or action-bar icon of the screen and starts the screen the app asked for. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> target) {
        // findViewById returns null when this screen has no view with the id, and the click then
        // fails with a NullPointerException rather than an assertion message.
        from.findViewById(id).performClick();
        return AppHost.startNext(target);
    }

    /** Taps the first visible view showing the text (the home buttons have no ids). */
    private static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case; views
        // in a closed drawer or a hidden layout fail isShown and are skipped, so the first visible
        // match is tapped.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " on\n" + AppHost.screen(activity));
    }

    private static boolean dialogShown(AppCompatActivity activity, String tag) {
        // True as soon as a fragment is added under the tag; whether its dialog is actually
        // showing is not checked.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private static int itemCount(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // -1 means the list or its adapter is not there and differs from 0, an attached adapter
        // with no rows; bellWithoutMessagesShowsNoContent relies on that difference.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Places an order with one thobe of the first catalogue features, through the app's service. */
    private static Order placeOrder(String subject) {
        // Needs the catalogue already loaded: each feature list is read at index 0, and length and
        // fit at index 1, so those two lists must hold at least two entries.
        ThobeFeatures features = ThobeFeaturesService.getInstance().getThobeFeatures();
        Customer customer = CustomerService.getInstance().getCustomer();
        Images images = new Images();
        images.setSubjectName(subject);
        images.setMeasurementMethod(Images.MeasurementMethod.images);
        images.setCreatedOn(new Timestamp(System.currentTimeMillis()));
        Order order = new Order();
        order.setCustomer(customer);
        order.setImages(images);
        order.setNumberOfItems(1);
        // The total of 230.0 is what the my-orders test later expects on the card and as the
        // payable amount.
        order.setTotalAmount(230.0);
        OrderItem item = new OrderItem();
        item.setCustomer(customer);
        item.setFabric(features.getFabrics().get(0));
        item.setCollarType(features.getCollarTypes().get(0));
        item.setPlacketType(features.getPlacketTypes().get(0));
        item.setFrontPocketType(features.getFrontPocketTypes().get(0));
        item.setCuffType(features.getCuffTypes().get(0));
        item.setLengthType(features.getLengthTypes().get(1));
        item.setFitType(features.getFitTypes().get(1));
        OrderComposite composite = new OrderComposite();
        composite.setOrder(order);
        composite.setOrderItems(Collections.singletonList(item));
        // A one-element array lets the anonymous listener hand back either the Order or the
        // Exception; the listener is set before the call so the answer is not missed.
        Object[] result = new Object[1];
        OrderCompositeService service = OrderCompositeService.getInstance();
        service.setListener(new EvlevioService.EvlevioServiceListener() {
            @Override
            public void onAsyncServiceCallSuccess(Object object) {
                result[0] = object;
            }

            @Override
            public void onAsyncServiceCallFailure(Exception exception) {
                result[0] = exception;
            }
        });
        service.createOrderAndOrderItems(composite);
        // Polls up to 10 s for either outcome; on failure the second assertion's message is the
        // exception's text.
        assertTrue(AppHost.waitFor(() -> result[0] != null, 10000));
        assertTrue(String.valueOf(result[0]), result[0] instanceof Order);
        return (Order) result[0];
    }

    @Test
    public void myOrdersListsTheOrdersTheirItemsAndPaysOne() {
        MainActivity main = AppHost.startToHome();
        BackendServer backend = AppHost.prepare();
        Order order = placeOrder("Ahmed");

        MyOrdersActivity orders = open(main, R.id.menu_my_orders, MyOrdersActivity.class);
        // Exactly one card is expected, for the single order placed above.
        assertTrue(AppHost.waitFor(() -> itemCount(orders, R.id.recycler_view) == 1, 10000));
        // Not asserted: it only gives the card's views time to be bound before the screen is read.
        AppHost.waitFor(() -> orders.findViewById(R.id.info_image_button) != null, 2000);
        String screen = AppHost.screen(orders);
        // The card shows the subject name followed by " - ", and the total of 230 from placeOrder.
        assertTrue(screen, screen.contains("Ahmed - ") && screen.contains("230"));
        // Status images_review reads "in progress"; the server set the delivery date.
        assertEquals("\u0642\u064a\u062f \u0627\u0644\u062a\u0646\u0641\u064a\u0630",
                ((TextView) orders.findViewById(R.id.order_status_text_view)).getText().toString());
        assertNotEquals("-", ((TextView) orders.findViewById(R.id.target_delivery_date_text_view)).getText().toString());
        // noContentText is read directly as an activity field; it stays INVISIBLE while there are
        // orders.
        assertEquals(View.INVISIBLE, orders.noContentText.getVisibility());

        // The info button loads the order's items into a panel; Back then hides that panel (GONE)
        // instead of leaving the screen.
        orders.findViewById(R.id.info_image_button).performClick();
        assertTrue(AppHost.waitFor(() -> itemCount(orders, R.id.order_items_recycler_view) == 1, 10000));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.order_items_constraint_layout).getVisibility());
        orders.onBackPressed();
        assertEquals(View.GONE, orders.findViewById(R.id.order_items_constraint_layout).getVisibility());

        orders.findViewById(R.id.pay_image_button).performClick();
        // The pay button starts payment with the order id and amount under the extra keys "Order
        // Id" and "Payable Amount", read back here from the intent Robolectric recorded.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.getId(), pay.getLongExtra("Order Id", 0));
        assertEquals(230.0, pay.getDoubleExtra("Payable Amount", 0), 0.001);
        // Only the test fakes a paid answer; the stand-in itself always answers unpaid.
        shadowOf(orders).receiveResult(pay, 1, null);
        // After result code 1 the app marks the order paid on the server, polled here, with the
        // electronic payment amount equal to the order total.
        assertTrue(AppHost.waitFor(() -> backend.record("orders", order.getId()).get("paid").getAsBoolean(), 10000));
        assertEquals(230.0, backend.record("orders", order.getId()).get("electronicPaymentAmount").getAsDouble(), 0.001);
    }

    @Test
    public void myOrdersInfoTappedAgainAfterAFailedLoadShowsTheItems() {
        MainActivity main = AppHost.startToHome();
        placeOrder("Ahmed");
        MyOrdersActivity orders = open(main, R.id.menu_my_orders, MyOrdersActivity.class);
        assertTrue(AppHost.waitFor(() -> orders.findViewById(R.id.info_image_button) != null, 10000));
        // whileBackendDown runs the tap while the server cannot be reached, so this first load
        // fails; the next tap must still load and show the one item.
        assertTrue(AppHost.whileBackendDown(() -> orders.findViewById(R.id.info_image_button).performClick()));
        orders.findViewById(R.id.info_image_button).performClick();
        assertTrue(AppHost.waitFor(() -> itemCount(orders, R.id.order_items_recycler_view) == 1, 10000));
    }

    @Test
    public void aCardWhosePayWasTappedPaysTheOrderItShowsNext() {
        MainActivity main = AppHost.startToHome();
        // Eight orders make the list long enough to scroll, so card views get recycled for other
        // orders.
        for (int i = 0; i < 8; i++) {
            placeOrder("Subject " + i);
        }
        MyOrdersActivity orders = open(main, R.id.menu_my_orders, MyOrdersActivity.class);
        assertTrue(AppHost.waitFor(() -> itemCount(orders, R.id.recycler_view) == 8, 10000));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getChildCount() > 0, 2000);
        // The button view itself is kept, not a position; after recycling, the same view belongs
        // to another order's card.
        View pay = list.getChildAt(0).findViewById(R.id.pay_image_button);
        pay.performClick();
        Intent payment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Answered with result code 2 instead of the 1 used for a paid order above.
        shadowOf(orders).receiveResult(payment, 2, null);
        // Scrolled down, the card is reused for another unpaid order: its pay button takes taps.
        assertTrue(AppHost.waitFor(() -> {
            list.scrollBy(0, 100);
            return pay.getVisibility() == View.VISIBLE;
        }, 10000));
        // A binding position above 0 proves the view has been rebound to a later order than the
        // first one tapped.
        assertTrue(list.findContainingViewHolder(pay).getBindingAdapterPosition() > 0);
        // The rebound card's pay button must take taps again for its own order.
        assertTrue(pay.isClickable());
    }

    @Test
    public void myOrdersWithoutOrdersShowsNoContent() {
        MainActivity main = AppHost.startToHome();
        MyOrdersActivity orders = open(main, R.id.menu_my_orders, MyOrdersActivity.class);
        // A customer with no orders gets an attached adapter with 0 rows (not -1) and the
        // no-content text.
        assertTrue(AppHost.waitFor(() -> itemCount(orders, R.id.recycler_view) == 0, 10000));
        assertEquals(View.VISIBLE, orders.noContentText.getVisibility());
    }

    @Test
    public void pushRaisesTheCountAndItsTapListsTheMessagesNewestFirst() throws Exception {
        AppHost.startToHome();
        BackendServer backend = AppHost.prepare();
        long customerId = CustomerService.getInstance().getCustomer().getId();
        backend.addMessage(customerId, "Your order", "Your thobes are ready.");
        Map<String, String> data = new HashMap<>();
        data.put("title", "Your order");
        data.put("body", "Your thobes are ready.");
        // The payload carries title and body for the notification text, and click_action for the
        // screen its tap intent must resolve to, checked below.
        data.put("click_action", "sa.evlevio.thobiapp.constans.Constants.TARGET_NOTIFICATION");
        AppHost.push(data);
        // The counter is stored as a quoted JSON string, "1" after one push, the form
        // ActionBarMenu2.countNewNotifications strips its quotes from.
        assertEquals("\"1\"", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "numberOfNewNotifications"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent unwraps the PendingIntent, and the package manager resolves it as a tap
        // would.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // The user opens the app again: the new home shows the count on the bell.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.drawer_layout) != null, 30000));
        // A condition that never holds turns waitFor into a plain 500 ms pause, giving the home
        // screen's asynchronous loading time to set the badges.
        AppHost.waitFor(() -> false, 500);
        ImageView bell = home.getSupportActionBar().getCustomView().findViewById(R.id.notifications_image_view);
        Object badge = ((LayerDrawable) bell.getDrawable()).findDrawableByLayerId(R.id.ic_badge);
        // BadgeDrawable is private, so its count is read by reflection; renaming the field count
        // breaks this line.
        Field count = badge.getClass().getDeclaredField("count");
        count.setAccessible(true);
        assertEquals(1, count.getInt(badge));

        // The inbox is built from the tap intent, as when the user opens the notification.
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class, tap).setup().get();
        // Three rows: the pushed message and two the server already holds; the order of their
        // texts in the screen dump then shows newest first.
        assertTrue(AppHost.waitFor(() -> itemCount(inbox, R.id.notifications_recycler_view) == 3, 10000));
        AppHost.waitFor(() -> false, 300);
        String screen = AppHost.screen(inbox);
        assertTrue(screen, screen.indexOf("Your thobes are ready.") < screen.indexOf("New winter fabrics"));
        assertTrue(screen, screen.indexOf("New winter fabrics") < screen.indexOf("Welcome to Evlevio"));
        // Opening the inbox resets the stored counter to "0", so the next setBadges draws no
        // badge.
        assertEquals("\"0\"", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "numberOfNewNotifications"));
    }

    @Test
    public void pushIsKeptAmongTheStoredMessages() {
        AppHost.prepare();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Your order");
        data.put("body", "Your thobes are ready.");
        AppHost.push(data);
        // Without a home screen the push alone stores the message, and index 0 holds the pushed
        // one.
        assertEquals("Your thobes are ready.", MessageService.getInstance().getMessages().get(0).getMessageBody());
    }

    @Test
    public void bellWithoutMessagesShowsNoContent() throws Exception {
        MainActivity main = AppHost.startToHome();
        BackendServer backend = AppHost.prepare();
        // The server's private broadcasts list is swapped for an empty JSON array by reflection,
        // leaving this customer with no messages at all.
        Field field = BackendServer.class.getDeclaredField("broadcasts");
        field.setAccessible(true);
        Object broadcasts = field.get(backend);
        field.set(backend, new JsonArray());
        try {
            NotificationsActivity inbox = open(main, R.id.notifications_image_view, NotificationsActivity.class);
            assertTrue(AppHost.waitFor(() -> inbox.noContentText.getVisibility() == View.VISIBLE, 10000));
            // With no messages the screen attaches no adapter, so the helper reports -1.
            assertEquals(-1, itemCount(inbox, R.id.notifications_recycler_view));
        } finally {
            // Restored in finally so a failing assertion does not leave the server without its
            // broadcasts for later calls.
            field.set(backend, broadcasts);
        }
    }

    @Test
    public void contactUsDialsMailsAndOpensWhatsApp() {
        MainActivity main = AppHost.startToHome();
        ContactUsActivity contact = open(main, R.id.menu_contact_us, ContactUsActivity.class);
        // The shown number is the one the dial intent below carries after the tel: scheme.
        assertEquals("500000000", ((TextView) contact.findViewById(R.id.mobile_text_view)).getText().toString());

        // A tap opens the dialer with ACTION_DIAL rather than placing the call.
        contact.findViewById(R.id.mobile_text_view).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:500000000", dial.getDataString());

        contact.findViewById(R.id.email_text_view).performClick();
        // Mail goes through a chooser whose EXTRA_INTENT is an ACTION_SEND with the support
        // address first in EXTRA_EMAIL.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        contact.findViewById(R.id.whatsapp_text_view).performClick();
        // While the chat app's package is not installed, the tap starts nothing.
        assertNull(shadowOf(contact).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package of that name in the shadow package manager is enough for the next
        // tap to open the chat link, which puts a country code before the shown number.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        contact.findViewById(R.id.whatsapp_text_view).performClick();
        Intent chat = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=966500000000", chat.getDataString());
    }

    @Test
    public void aboutFromHomeAndFromTheDrawerShowsTheInfographic() {
        MainActivity main = AppHost.startToHome();
        // About is reached first from home by its title string, then again from the drawer.
        tap(main, main.getString(R.string.title_activity_about_evlevio));
        AboutEvlevioActivity about = AppHost.startNext(AboutEvlevioActivity.class);
        ImageView infographic = about.findViewById(R.id.about_evlevio_image_view);
        // The infographic is set asynchronously, so its drawable is polled for up to 5 s.
        assertTrue(AppHost.waitFor(() -> infographic.getDrawable() != null, 5000));
        ContactUsActivity contact = open(about, R.id.menu_contact_us, ContactUsActivity.class);
        // About is reopened by way of Contact us, since navigate ignores a tap on the screen
        // already shown.
        open(contact, R.id.menu_about, AboutEvlevioActivity.class);
    }

    /** Types the number on page 0 and taps Next; the app asks the server for an SMS code. */
    private static void requestCode(CustomerAccountRetrievalActivity retrieval, String mobile) {
        // The last SMS before the tap is kept so the wait below can tell that a new code was sent.
        String earlierSms = AppHost.prepare().lastSms();
        ((EditText) retrieval.findViewById(R.id.mobile_number_edit_text)).setText(mobile);
        retrieval.findViewById(R.id.mobile_number_next_button).performClick();
        ViewPager2 pager = retrieval.findViewById(R.id.activity_customer_account_retrieval_view_pager);
        // Ready means page 1 is shown, its fourth code box exists, and the server's last SMS has
        // changed.
        assertTrue(AppHost.waitFor(() -> pager.getCurrentItem() == 1
                && retrieval.findViewById(R.id.mobile_verification_code_edit_text_4) != null
                && !java.util.Objects.equals(AppHost.prepare().lastSms(), earlierSms), 10000));
        assertTrue(AppHost.waitForAnswers(10000));
    }

    @Test
    public void accountRetrievalFindsTheOldAccountOrSaysThereIsNone() {
        BackendServer backend = AppHost.prepare();
        // A nine-digit number from "5" and the first eight digits of nanoTime with zeros turned
        // into sevens, e.g. 1234056789012 gives "12340567", then "12347567", then 512347567.
        String mobile = "5" + String.valueOf(System.nanoTime()).substring(0, 8).replace('0', '7');

        // First install: no earlier account with this number, the typed code verifies it.
        MainActivity first = AppHost.startToHome();
        // The placeholder customer of the first install, the account the second install should get
        // back.
        long oldId = CustomerService.getInstance().getCustomer().getId();
        CustomerAccountRetrievalActivity retrieval = open(first, R.id.menu_account_retrieval, CustomerAccountRetrievalActivity.class);
        requestCode(retrieval, mobile);
        // The code is typed one digit per box, which assumes the server's code has exactly four
        // digits.
        String code = String.valueOf(backend.lastVerificationCode());
        int[] boxes = {R.id.mobile_verification_code_edit_text_1, R.id.mobile_verification_code_edit_text_2,
                R.id.mobile_verification_code_edit_text_3, R.id.mobile_verification_code_edit_text_4};
        for (int i = 0; i < 4; i++)
            ((EditText) retrieval.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        retrieval.findViewById(R.id.mobile_verification_next_button).performClick();
        // No older account has this number, so the not-found dialog shows, yet the number is
        // marked verified on the current customer.
        assertTrue(AppHost.waitFor(() -> dialogShown(retrieval, NOT_FOUND), 10000));
        assertTrue(backend.record("customers", oldId).get("mobileNumberVerified").getAsBoolean());

        // Reinstall: the process with its receivers, the app's files and cache are gone, a new
        // placeholder customer is made.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            wrapper.getContext().unregisterReceiver(wrapper.getBroadcastReceiver());
        // Deleting each file in the JSON and image directories and evicting the in-memory cache
        // leaves nothing of the first install for the new one to read.
        for (String dir : new String[] {InternalStorageFileIO.JSON_FILES_DIRECTORY_NAME, InternalStorageFileIO.IMAGE_FILES_DIRECTORY_NAME})
            for (File file : RuntimeEnvironment.getApplication().getDir(dir, Context.MODE_PRIVATE).listFiles())
                file.delete();
        EvlevioApp.getInstance().cache.evictAll();
        // Cleared so startNext picks up the home screen of the new install and not an intent left
        // from before.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity second = AppHost.startToHome();
        long newId = CustomerService.getInstance().getCustomer().getId();
        String newToken = CustomerService.getInstance().getCustomer().getFcmToken();
        assertNotEquals(oldId, newId);
        CustomerAccountRetrievalActivity again = open(second, R.id.menu_account_retrieval, CustomerAccountRetrievalActivity.class);
        requestCode(again, mobile);

        // The SMS Retriever hands over the SMS; the app reopens the screen with the code filled in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The broadcast carries a success status and the server's last SMS text, as the SMS
        // Retriever delivers them to a registered receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, backend.lastSms()));
        AppHost.waitFor(() -> false, 300);
        // The receiver starts the retrieval screen again; startNext builds it from that intent.
        CustomerAccountRetrievalActivity filled = AppHost.startNext(CustomerAccountRetrievalActivity.class);
        AppHost.waitFor(() -> filled.findViewById(R.id.mobile_verification_next_button) != null, 3000);
        String sent = String.valueOf(backend.lastVerificationCode());
        // Only the fourth box is checked, against the code's last digit (substring(3) of a
        // four-digit code).
        assertEquals(sent.substring(3), ((EditText) filled.findViewById(R.id.mobile_verification_code_edit_text_4)).getText().toString());
        filled.findViewById(R.id.mobile_verification_next_button).performClick();
        assertTrue(AppHost.waitFor(() -> dialogShown(filled, RETRIEVED), 15000));

        assertEquals(oldId, CustomerService.getInstance().getCustomer().getId());
        // The old record takes over the new install's FCM token, and the new placeholder customer
        // is set inactive.
        assertEquals(newToken, backend.record("customers", oldId).get("fcmToken").getAsString());
        assertFalse(backend.record("customers", newId).get("active").getAsBoolean());
        // Some cart on the server must now belong to the old customer.
        boolean newCart = false;
        for (JsonObject cart : backend.records("carts"))
            newCart |= cart.getAsJsonObject("customer").get("id").getAsLong() == oldId;
        assertTrue(newCart);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) filled.getSupportFragmentManager().findFragmentByTag(RETRIEVED)).getDialog();
        // Confirming the success dialog leads to the home screen, which startNext then builds.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> false, 200);
        AppHost.startNext(MainActivity.class);
    }

    /**
     * Rotated on the number page, the code is still requested; the screen gone without Back (e.g. after its success
     * dialog) leaves no SMS receiver, and codes go to checkout.
     */
    @Test
    public void accountRetrievalWorksAfterRotationAndReleasesItsSmsReceiverWhenDestroyed() {
        AppHost.startToHome();
        // recreate() rebuilds the activity as a rotation would, before the number is typed.
        ActivityController<CustomerAccountRetrievalActivity> retrieval =
                Robolectric.buildActivity(CustomerAccountRetrievalActivity.class).setup().recreate();
        requestCode(retrieval.get(), "5" + String.valueOf(System.nanoTime()).substring(0, 8).replace('0', '7'));
        // While the screen lives, the receiver's static intentClass points at it, so a received
        // code reopens this screen.
        assertEquals(CustomerAccountRetrievalActivity.class, SMSVerificationMessageReceiver.intentClass);
        retrieval.pause().stop().destroy();
        // Destroying the screen sets intentClass back to CheckoutActivity2 and unregisters the
        // receiver, which the loop below checks.
        assertEquals(CheckoutActivity2.class, SMSVerificationMessageReceiver.intentClass);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(wrapper.getBroadcastReceiver() instanceof SMSVerificationMessageReceiver);
    }

    /** Denied with a rationale: asked again; denied for good: the dialog; granted: the screen loads. */
    private static void answerPermissionPrompts(AppCompatActivity activity, String permission, String dialogTag) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The first request object is kept so the check after the first denial can tell a new
        // request was made.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(firstRequest);
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;

        // With a rationale to show, a denial makes the app ask again (a new request object) and no
        // dialog appears.
        shadowOf(pm).setShouldShowRequestPermissionRationale(permission, true);
        AppHost.answerPermission(activity, code, permission, PackageManager.PERMISSION_DENIED);
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        AppHost.waitFor(() -> false, 200);
        assertFalse(dialogShown(activity, dialogTag));

        // Without a rationale the denial is final, and the app shows its explanation dialog under
        // the given tag.
        shadowOf(pm).setShouldShowRequestPermissionRationale(permission, false);
        AppHost.answerPermission(activity, code, permission, PackageManager.PERMISSION_DENIED);
        assertTrue(AppHost.waitFor(() -> dialogShown(activity, dialogTag), 3000));

        // The permission is granted both in the shadow and in the answer, so the screen goes on
        // loading; callers check what loads.
        shadowOf(activity).grantPermissions(permission);
        AppHost.answerPermission(activity, code, permission, PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void cameraPromptOfTheMeasurementCapture() {
        MainActivity main = AppHost.startToHome();
        // goToCapture is called directly with a null view, as its click handler would be.
        main.goToCapture(null);
        PreCaptureActivity preCapture = AppHost.startNext(PreCaptureActivity.class);
        // The capture pager gets no adapter until the camera permission is granted.
        assertNull(((ViewPager2) preCapture.findViewById(R.id.activity_capture_view_pager)).getAdapter());
        answerPermissionPrompts(preCapture, Manifest.permission.CAMERA, "Camera Permission Dialog Tag");
        assertNotNull(((ViewPager2) preCapture.findViewById(R.id.activity_capture_view_pager)).getAdapter());

        // The capture screen asks again when the permission was taken back in the settings.
        shadowOf(preCapture).denyPermissions(Manifest.permission.CAMERA);
        // Built directly with the subject name and front-spread extras, after the permission was
        // denied again.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("SubjectName", "Ahmed").putExtra("TakingFrontSpreadImage", true)).setup().get();
        assertNull(((ViewPager2) capture.findViewById(R.id.activity_capture_view_pager)).getAdapter());
        answerPermissionPrompts(capture, Manifest.permission.CAMERA, "Camera Permission Dialog Tag");
        assertNotNull(((ViewPager2) capture.findViewById(R.id.activity_capture_view_pager)).getAdapter());
    }

    @Test
    public void locationPromptOfTheCheckout() {
        MainActivity main = AppHost.startToHome();
        main.goToOrder(null);
        CheckoutActivity2 checkout = AppHost.startNext(CheckoutActivity2.class);
        answerPermissionPrompts(checkout, Manifest.permission.ACCESS_FINE_LOCATION, "Location Permission Dialog Tag");
        // Granted: the subjects load; this new customer has none yet.
        assertTrue(AppHost.waitFor(() -> dialogShown(checkout, "No Images Dialog Tag"), 10000));
    }
}
