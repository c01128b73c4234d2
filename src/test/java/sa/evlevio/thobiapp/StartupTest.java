/*
 * Robolectric tests that start MainActivity against the in-process BackendServer that AppHost
 * prepares, and check the results in three places: the records the backend stores, the dialog
 * fragments found by their tags, and the alarm scheduled to close the app. Most tests call
 * AppHost.prepare() first to get the backend, then either reach home through AppHost.startToHome()
 * or build MainActivity directly with a changed environment (no network, server stopped, raised
 * minimum version). A test that changes the backend's settings or stops the server undoes it in a
 * finally block, so the change ends with the test. The helpers at the end find dialogs, click
 * their buttons, inspect scheduled alarms, read badge counts and collect timer threads.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.BackendServer;
import host.AppHost;
import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;

/** The jobs that run from the app's start: first start to home, forced update, no connection. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * A listener that does nothing, set on the cart service so its async callbacks have somewhere
     * to go; the test polls the service's state instead of waiting on a callback.
     */
    private static final EvlevioService.EvlevioServiceListener IGNORE = new EvlevioService.EvlevioServiceListener() {
        @Override
        public void onAsyncServiceCallFailure(Exception ex) {
        }

        @Override
        public void onAsyncServiceCallSuccess(Object o) {
        }
    };

    @Test
    public void firstStartRegistersCustomerCartAndCameraAndShowsSliderAndBadges() throws Exception {
        BackendServer backend = AppHost.prepare();
        MainActivity main = AppHost.startToHome();

        Customer customer = CustomerService.getInstance().getCustomer();
        // A non-null record under "customers" with the cached customer's id shows that the first
        // start posted the customer.
        assertNotNull(backend.record("customers", customer.getId()));
        ShoppingCartComposite cart = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();
        JsonObject storedCart = backend.record("carts", cart.getShoppingCart().getId());
        // The stored cart must point back to the registered customer through its nested "customer"
        // object.
        assertEquals(customer.getId(), storedCart.getAsJsonObject("customer").get("id").getAsLong());
        long cameraId = CameraService.getInstance().getCamera().getId();
        JsonObject camera = backend.record("cameras", cameraId);
        // The camera record must carry the device model and a focal length above zero.
        assertEquals(Build.MODEL, camera.get("model").getAsString());
        assertTrue(camera.get("focalLengthMm").getAsDouble() > 0);

        ViewPager2 slider = main.findViewById(R.id.image_container);
        int images = 0;
        // Counts how many of the five settings appHomePageImage1Path to appHomePageImage5Path the
        // backend has; for example, with only paths 1 to 3 set, images is 3, so the slider's
        // adapter must hold 3 pages and the dots container 3 dots.
        for (int i = 1; i <= 5; i++) {
            images += backend.settings().has("appHomePageImage" + i + "Path") ? 1 : 0;
        }
        assertEquals(images, slider.getAdapter().getItemCount());
        assertEquals(images, ((android.view.ViewGroup) main.findViewById(R.id.dots_container)).getChildCount());

        // On a first start both action-bar badges, cart and notifications, must show 0.
        View bar = main.getSupportActionBar().getCustomView();
        assertEquals(0, badge(bar, R.id.shopping_cart_image_view));
        assertEquals(0, badge(bar, R.id.notifications_image_view));
    }

    @Test
    public void aLaterStartWithARefreshedTokenPatchesTheCustomerAndReachesHome() {
        BackendServer backend = AppHost.prepare();
        AppHost.startToHome();
        // Record counts from the first start; comparing against them later shows the second start
        // patched records instead of adding new ones.
        int customers = backend.records("customers").size(), carts = backend.records("carts").size();
        long id = CustomerService.getInstance().getCustomer().getId();
        // nanoTime makes the token unique, so a match on the backend can only come from this
        // start.
        String token = "later-" + System.nanoTime();
        AppHost.newToken(token);
        MainActivity main = AppHost.startNext(MainActivity.class);
        // Waits up to 15000 ms for both the home drawer and the backend customer's fcmToken to
        // equal the new token.
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.drawer_layout) != null
                && token.equals(backend.record("customers", id).get("fcmToken").getAsString()), 15000));
        assertEquals(token, CustomerService.getInstance().getCustomer().getFcmToken());
        assertEquals(customers, backend.records("customers").size());
        assertEquals(carts, backend.records("carts").size());
    }

    @Test
    public void forcedUpdateEmptiesTheCartAndSendsTheUserToTheStore() throws Exception {
        BackendServer backend = AppHost.prepare();
        AppHost.startToHome();
        ShoppingCartCompositeService carts = ShoppingCartCompositeService.getInstance();
        // One item with the first catalogue fabric and quantity 2, posted asynchronously; the wait
        // below ends when the local composite lists it.
        ShoppingCartItem item = new ShoppingCartItem();
        item.setCustomer(CustomerService.getInstance().getCustomer());
        item.setShoppingCart(carts.getShoppingCartComposite().getShoppingCart());
        item.setFabric(ThobeFeaturesService.getInstance().getThobeFeatures().getFabrics().get(0));
        item.setQuantity(2);
        carts.setListener(IGNORE);
        carts.createShoppingCartItem(item);
        assertTrue(AppHost.waitFor(() -> carts.getShoppingCartComposite().getShoppingCartItems().size() == 1, 10000));
        long itemId = carts.getShoppingCartComposite().getShoppingCartItems().get(0).getId();
        assertNotNull(backend.record("cartItems", itemId));

        JsonObject settings = backend.settings();
        // The old value is kept so the finally block can put it back; raising appMinVersionAndroid
        // to 58 is what this test expects to trigger the forced update.
        com.google.gson.JsonElement old = settings.get("appMinVersionAndroid");
        settings.addProperty("appMinVersionAndroid", 58);
        MainActivity second;
        try {
            second = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The start must both show the update dialog and delete the cart item on the backend,
            // within 15000 ms.
            assertTrue(AppHost.waitFor(() -> dialog(second, "Update Required Dialog Tag") != null
                    && backend.record("cartItems", itemId) == null, 15000));
        } finally {
            settings.add("appMinVersionAndroid", old);
        }
        // The local composite is emptied as well as the backend record.
        assertTrue(carts.getShoppingCartComposite().getShoppingCartItems().isEmpty());

        click(dialog(second, "Update Required Dialog Tag"), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().matches("(market://|https://play\\.google\\.com/store/apps/)details\\?id=sa\\.evlevio\\.thobiapp"));
        // After the store opens, an alarm must be set to start CloseAppActivity.
        assertAlarmStarts(CloseAppActivity.class);
    }

    @Test
    public void withoutNetworkTheConnectionDialogOffersToCloseTheApp() throws Exception {
        AppHost.prepare();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending work so the dialog fragment is committed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = dialog(main, "Connection Exception Tag");
        assertNotNull(dialog);
        assertNotNull(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog also has a positive button, but the negative one is what closes the app
        // through the alarm.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertAlarmStarts(CloseAppActivity.class);
    }

    @Test
    public void whenTheServerIsDownTheStartEndsInTheConnectionDialog() {
        BackendServer backend = AppHost.prepare();
        int customers = backend.records("customers").size();
        // The server is stopped before the start and restarted in finally, so the tests after this
        // one have a backend.
        BackendServer.stop();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // A fresh token, then the next MainActivity that AppHost reports started, is the run
            // expected to end in the connection dialog.
            AppHost.newToken("token-" + System.nanoTime());
            MainActivity main = AppHost.startNext(MainActivity.class);
            assertTrue(AppHost.waitFor(() -> dialog(main, "Connection Exception Tag") != null, 15000));
            // No drawer and no cached customer: the start stopped before home.
            assertNull(main.findViewById(R.id.drawer_layout));
            assertNull(CustomerService.getInstance().getCustomer());
        } finally {
            BackendServer.start();
        }
        // The failed start must not have created a customer.
        assertEquals(customers, backend.records("customers").size());
    }

    @Test
    public void withoutTokenOrCustomerTheFirstStartWaitsAMinuteThenShowsTheConnectionDialog() {
        AppHost.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = main.findViewById(R.id.progress_bar);
        // With no token or customer the progress bar shows while the start waits; after 30 s of
        // looper time there is still no dialog, and after 31 s more (61 s in all) the dialog is up
        // and the bar is hidden, so the timeout falls between 30 and 61 seconds.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(dialog(main, "Connection Exception Tag"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull(dialog(main, "Connection Exception Tag"));
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void forcedUpdateWithACartWithoutItemListShowsTheUpdateDialog() {
        BackendServer backend = AppHost.prepare();
        AppHost.startToHome();
        // A null item list in the cached composite; the forced update must still reach its dialog.
        ShoppingCartCompositeService.getInstance().getShoppingCartComposite().setShoppingCartItems(null);
        JsonObject settings = backend.settings();
        com.google.gson.JsonElement old = settings.get("appMinVersionAndroid");
        settings.addProperty("appMinVersionAndroid", 58);
        try {
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(AppHost.waitFor(() -> dialog(second, "Update Required Dialog Tag") != null, 15000));
        } finally {
            settings.add("appMinVersionAndroid", old);
        }
    }

    /** Refused authentication of a new user, or a later start with no stored credentials: a dialog, not the logo forever. */
    @Test
    public void startWithoutUsableCredentialsShowsADialog() {
        AppHost.prepare();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Credentials that do not match a user, handed to the activity as if the service had
        // returned them; a "General Exception Tag" dialog must follow within 5000 ms.
        ClientProperties refused = new ClientProperties();
        refused.setUsername("nobody");
        refused.setPassword("wrong");
        first.onAsyncServiceCallSuccess(refused);
        assertTrue(AppHost.waitFor(() -> dialog(first, "General Exception Tag") != null, 5000));

        AppHost.startToHome();
        // Clears the cached credentials and overwrites the stored file with an empty string, so
        // the next start finds nothing usable.
        EvlevioApp.getInstance().cache.remove("credentials");
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), "", "credentials");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> dialog(later, "General Exception Tag") != null, 5000));
    }

    /** The slider's timer thread ends with the home screen (rotation or destroy). */
    @Test
    public void homeSliderTimerStopsWhenTheHomeScreenIsDestroyed() {
        AppHost.startToHome();
        // Snapshot of timer threads before the home screen, so the difference below is exactly the
        // slider's timer.
        java.util.Set<Thread> before = timerThreads();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> home.get().findViewById(R.id.drawer_layout) != null, 15000));
        java.util.Set<Thread> started = timerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        // After pause, stop and destroy, that one thread must die within 3000 ms.
        home.pause().stop().destroy();
        assertTrue(AppHost.waitFor(() -> !started.iterator().next().isAlive(), 3000));
    }

    private static java.util.Set<Thread> timerThreads() {
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by class name because java.util.TimerThread is not public; a new set is
            // returned on each call, so callers can removeAll on it.
            if (thread.isAlive() && thread.getClass().getName().equals("java.util.TimerThread")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        // Null when no fragment has the tag; the cast assumes any fragment under these tags is a
        // DialogFragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment fragment, int which) {
        Dialog dialog = fragment.getDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAlarmStarts(Class<?> activity) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Reads the next alarm, then checks that it starts the given activity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        PendingIntent operation = alarm.operation;
        Intent intent = shadowOf(operation).getSavedIntent();
        assertTrue(shadowOf(operation).isActivityIntent());
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The count drawn by the badge layer of an action-bar icon. */
    private static int badge(View bar, int iconId) throws Exception {
        LayerDrawable icon = (LayerDrawable) ((ImageView) bar.findViewById(iconId)).getDrawable();
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge);
        // Checks the layer's class before the reflection, so a different drawable fails here with
        // a clear message; the private count field is then read directly.
        assertEquals("BadgeDrawable", badge.getClass().getSimpleName());
        Field count = badge.getClass().getDeclaredField("count");
        count.setAccessible(true);
        return count.getInt(badge);
    }
}
