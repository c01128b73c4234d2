/*
 * Drives the app's checkout end to end under Robolectric, against the in-process backend that
 * AppHost.prepare() returns, and checks both the screens and the records the backend keeps. Each
 * test first builds its state through home() and design(): it switches the backend's
 * SMS-verification setting, posts cart items and optionally creates a sample-thobe subject. It
 * then walks CheckoutActivity2's pager by page index: 0 is the cart, 1 customer details, 2
 * verification, 3 the invoice and 4 order complete. Because the app answers asynchronously, every
 * step waits through AppHost.waitFor polling. The SMS setting is shared backend state, so home()
 * remembers the old value in oldSms and restoreSettings writes it back after each test.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import host.AppHost;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.fragments.CustomerDetailsFragment;
import sa.evlevio.thobiapp.fragments.MobileVerificationFragment;
import sa.evlevio.thobiapp.fragments.OrderCompleteFragment;
import sa.evlevio.thobiapp.fragments.PreliminaryInvoiceFragment;
import sa.evlevio.thobiapp.fragments.ShoppingCartFragment2;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.utilities.SMSVerificationMessageReceiver;
import sa.evlevio.thobiapp.utilities.security.exceptions.MobileNumberVerificationFailedException;

/**
 * Jobs 8 and 15-19: from the cart's subject choice through customer details, SMS verification,
 * the preliminary invoice and the order to online payment, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** Pins in Jeddah (Al Shati) and Riyadh, which the host's geocoder knows, and one in the desert, far from all. */
    private static final LatLng PIN = new LatLng(21.5881, 39.1102);
    /**
     * A second pin whose shipping rate differs from PIN's; job15_addressFollowsThePin expects 0.0
     * here against 15.0 at PIN.
     */
    private static final LatLng RIYADH = new LatLng(24.6950, 46.6800);
    /**
     * A point where the geocoder gives no answer, so the stored address keeps only the coordinates
     * ("null;20.0;49.0").
     */
    private static final LatLng DESERT = new LatLng(20.0, 49.0);

    /**
     * JUnit 4 creates a new instance for each test method, so this initialiser runs
     * AppHost.prepare() once before every test.
     */
    private final BackendServer backend = AppHost.prepare();
    /**
     * Boxed so that restoreSettings can tell "home() never ran" (null) from a saved false.
     */
    private Boolean oldSms;
    /**
     * Filled only by design() when a subject name is given;
     * job8_measuredSubjectAsksToReuseMeasurements uses its id to mark measurements as delivered.
     */
    private Images subject;

    /**
     * Runs after every test, including failed ones, so a test that turned SMS verification on or
     * off does not leak that setting into the next test.
     */
    @After
    public void restoreSettings() {
        // Tests that never call home(), such as the direct SMS-receiver test, leave oldSms null
        // and write nothing back.
        if (oldSms != null) {
            backend.settings().addProperty("smsVerificationEnabled", oldSms);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Runs one of the app's own service calls and waits for its answer. */
    private static Object call(EvlevioService service, Runnable request) {
        // A one-slot array is used because the anonymous listener cannot assign a captured local;
        // a non-null slot also serves as the "answered" flag that the wait below polls.
        Object[] answer = new Object[1];
        // The listener is installed on the shared singleton service before the request runs, so it
        // replaces whatever listener that service held; setting it after run() could miss a fast
        // answer.
        service.setListener(new EvlevioService.EvlevioServiceListener() {
            @Override
            public void onAsyncServiceCallFailure(Exception ex) {
                // Failures go into the same slot so that the wait ends on them too; the
                // assertFalse below then fails with the exception's text.
                answer[0] = ex;
            }

            @Override
            public void onAsyncServiceCallSuccess(Object o) {
                answer[0] = o;
            }
        });
        // The request only starts the call; the answer arrives later through the listener above.
        request.run();
        // Polls for up to 20 seconds; a call that never answers fails here with "no answer" rather
        // than hanging.
        assertTrue("no answer", AppHost.waitFor(() -> answer[0] != null, 20000));
        // String.valueOf is used as the message, so a failure reports the exception's toString.
        assertFalse(String.valueOf(answer[0]), answer[0] instanceof Exception);
        // The raw success object is returned; each caller casts it to the type it expects, as
        // design() does with Images.
        return answer[0];
    }

    /**
     * Home with SMS verification on or off, after the user designed one thobe (the cart item the
     * tailoring screen posts) and, when subjectName is given, had a sample-thobe subject made.
     */
    private MainActivity home(boolean sms, String subjectName, int cartItems) {
        // Saves the current value before overwriting it; restoreSettings puts it back.
        oldSms = backend.settings().get("smsVerificationEnabled").getAsBoolean();
        // Set before the home screen starts, so the whole flow of the test runs with this value.
        backend.settings().addProperty("smsVerificationEnabled", sms);
        // AppHost.startToHome() returns the home activity once it has been reached.
        MainActivity main = AppHost.startToHome();
        // design() reads the customer, the cart and the thobe features from the app's singleton
        // services, so it runs only once home is up.
        design(subjectName, cartItems);
        return main;
    }

    /** The cart items the tailoring screen posts and, when subjectName is given, a sample-thobe subject. */
    private void design(String subjectName, int cartItems) {
        // Takes index 0 from most feature lists but index 1 for length and fit types, so those two
        // lists need at least two entries or get(1) throws IndexOutOfBoundsException.
        ThobeFeatures f = ThobeFeaturesService.getInstance().getThobeFeatures();
        ShoppingCartCompositeService carts = ShoppingCartCompositeService.getInstance();
        // With cartItems set to 0 nothing is posted; job8_emptyCartGivesItsDialog relies on this.
        for (int i = 0; i < cartItems; i++) {
            ShoppingCartItem item = new ShoppingCartItem();
            item.setFabric(f.getFabrics().get(0));
            item.setCollarType(f.getCollarTypes().get(0));
            item.setPlacketType(f.getPlacketTypes().get(0));
            item.setFrontPocketType(f.getFrontPocketTypes().get(0));
            item.setCuffType(f.getCuffTypes().get(0));
            item.setLengthType(f.getLengthTypes().get(1));
            item.setFitType(f.getFitTypes().get(1));
            item.setQuantity(1);
            // Each item is tied to the current customer and that customer's cart; the cash test
            // later finds the emptied cart by the customer id.
            item.setCustomer(CustomerService.getInstance().getCustomer());
            item.setShoppingCart(carts.getShoppingCartComposite().getShoppingCart());
            // Each post waits for its own answer before the next item is built, so items are
            // created one at a time and in order.
            call(carts, () -> carts.createShoppingCartItem(item));
        }
        // A null name skips the subject, which leaves the checkout with no images;
        // job8_noSubjectAtAllGivesNoImagesDialog uses this.
        if (subjectName != null) {
            Images images = new Images();
            images.setMeasurementMethod(Images.MeasurementMethod.sample_thobe);
            images.setCustomer(CustomerService.getInstance().getCustomer());
            images.setSubjectName(subjectName);
            images.setSubjectYearOfBirth(1990);
            images.setCamera(CameraService.getInstance().getCamera());
            // The created subject comes back from the service call, is cast to Images and is kept
            // in the subject field.
            subject = (Images) call(ImagesService.getInstance(), () -> ImagesService.getInstance().createImages(images));
        }
    }

    private static void grantLocation() {
        // Grants fine location through the Robolectric application shadow, so the customer-details
        // map can use the device position.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Home → "order" → the checkout's cart page, loaded. */
    private static CheckoutActivity2 openCart(MainActivity main) {
        // goToOrder is a click handler, so it takes a View; the drawer layout is passed as the
        // clicked view.
        main.goToOrder(main.findViewById(R.id.drawer_layout));
        // Expects the next activity that the app starts to be the checkout, and returns it.
        CheckoutActivity2 checkout = AppHost.startNext(CheckoutActivity2.class);
        // Either of two outcomes ends the wait: the pager is built, or the no-images dialog is
        // shown instead, in which case viewPager stays null.
        assertTrue(AppHost.waitFor(() -> checkout.viewPager != null
                || dialog(checkout, "No Images Dialog Tag") != null, 20000));
        return checkout;
    }

    private static ShoppingCartFragment2 cart(CheckoutActivity2 c) {
        // The cart is page 0 of the pager.
        return (ShoppingCartFragment2) page(c, 0);
    }

    private static Fragment page(CheckoutActivity2 c, int index) {
        // Finds a page by the tag "f" plus its index, for example "f3" for the invoice; returns
        // null while that page has not been created.
        return c.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getTag() != null && f.getTag().equals("f" + index)).findFirst().orElse(null);
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentActivity a, String tag) {
        // Returns null when no fragment with that tag is attached; this is how the tests ask
        // whether a dialog is showing.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The subject spinner set to the first saved subject, then Next. */
    private static void chooseSubjectAndNext(CheckoutActivity2 c) {
        // Position 2 is taken here as the first saved subject; position 0 is the prompt, as
        // job8_subjectNotChosenGivesItsDialog shows.
        cart(c).spinner.setSelection(2);
        // A wait whose condition is already true; it sits between steps, here and throughout, so
        // whatever AppHost.waitFor does while waiting runs before the click.
        AppHost.waitFor(() -> true, 0);
        cart(c).shoppingCartNextButton.performClick();
        AppHost.waitFor(() -> true, 0);
    }

    /** The customer-details page with its map ready, the device placed at PIN. */
    private static CustomerDetailsFragment details(CheckoutActivity2 c) {
        // Fails at once if Next did not move the pager to page 1.
        assertEquals(1, c.viewPager.getCurrentItem());
        // A non-null map is taken as "map ready"; the page may exist before its map has been set.
        assertTrue(AppHost.waitFor(() -> page(c, 1) != null
                && ((CustomerDetailsFragment) page(c, 1)).map != null, 10000));
        return (CustomerDetailsFragment) page(c, 1);
    }

    /** Types names and mobile, pins the map on PIN and presses Next. */
    private static void fillDetails(CustomerDetailsFragment d, String first, String last, String mobile) {
        // Without an explicit pin the map is set to PIN.
        fillDetails(d, first, last, mobile, PIN);
    }

    private static void fillDetails(CustomerDetailsFragment d, String first, String last, String mobile, LatLng pin) {
        View v = d.getView();
        ((TextView) v.findViewById(R.id.first_name_edit_text)).setText(first);
        ((TextView) v.findViewById(R.id.last_name_edit_text)).setText(last);
        // A null mobile leaves whatever the field already holds; the first field-check case passes
        // null.
        if (mobile != null) {
            ((TextView) v.findViewById(R.id.mobile_number_edit_text)).setText(mobile);
        }
        // The pin is moved before Next is pressed, so the address and coordinates sent with the
        // details come from this position.
        d.map.simulateUserDrag(pin);
        d.nextButton.performClick();
    }

    /** From home to the preliminary invoice, SMS verification off. */
    private CheckoutActivity2 toInvoice(String subjectName) {
        // With SMS verification off, submitting details goes straight to the invoice at page 3 and
        // skips page 2.
        MainActivity main = home(false, subjectName, 1);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        chooseSubjectAndNext(c);
        // The mobile number is typed as nine digits without a country code; the cash test expects
        // the backend to store it as "966512345678".
        fillDetails(details(c), "Ahmed", "Saleh", "512345678");
        // Both conditions are needed: the pager can reach page 3 before the invoice has loaded
        // from the server.
        assertTrue(AppHost.waitFor(() -> c.viewPager.getCurrentItem() == 3 && c.preliminaryInvoice != null, 20000));
        return c;
    }

    /** From home to the verification page, SMS verification on, once the code request has answered. */
    private CheckoutActivity2 toVerification(String subjectName, String mobile) {
        // With SMS verification on, submitting details leads to page 2 and causes the backend to
        // record an SMS.
        MainActivity main = home(true, subjectName, 1);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        chooseSubjectAndNext(c);
        fillDetails(details(c), "Ahmed", "Saleh", mobile);
        // backend.lastSms() being non-null shows that a code was sent.
        assertTrue(AppHost.waitFor(() -> c.viewPager.getCurrentItem() == 2 && backend.lastSms() != null, 20000));
        // The request answers through the same callback as the check, and the server's last code
        // may still be an earlier test's until it has: let the answer arrive first.
        assertTrue(AppHost.waitForAnswers(20000));
        return c;
    }

    /** Invoice → Next: the order is placed; waits for the order-complete page. */
    private static OrderCompleteFragment placeOrder(CheckoutActivity2 c) {
        ((PreliminaryInvoiceFragment) page(c, 3)).nextButton.performClick();
        // Pressing Next on the invoice places the order; c.order is set once the server has
        // answered.
        assertTrue(AppHost.waitFor(() -> c.viewPager.getCurrentItem() == 4 && c.order != null, 20000));
        // The result of this wait is not asserted, so the cast below may receive null if page 4 is
        // slow to appear.
        AppHost.waitFor(() -> page(c, 4) != null, 5000);
        return (OrderCompleteFragment) page(c, 4);
    }

    // ---------------------------------------------------------------- job 8

    @Test
    public void job8_savedSubjectGoesToCustomerDetails() {
        // SMS verification is on, yet a saved subject on the cart page still goes on to customer
        // details (page 1), not to verification.
        MainActivity main = home(true, "Omar", 1);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        assertEquals(0, c.viewPager.getCurrentItem());
        chooseSubjectAndNext(c);
        assertEquals(1, c.viewPager.getCurrentItem());
        // The chosen subject is kept in the app cache under "images".
        assertEquals("Omar", ((Images) EvlevioApp.getInstance().cache.get("images")).getSubjectName());
        // With no reuse question asked, the stored "useSameMeasurements" flag reads back as the
        // text "null".
        assertEquals("null", sa.evlevio.thobiapp.utilities.InternalStorageFileIO.readJsonFromFileSystem(c, "useSameMeasurements"));
    }

    @Test
    public void job8_detailsPageComesBackWhenTheScreenIsRecreated() {
        MainActivity main = home(true, "Omar", 1);
        grantLocation();
        main.goToOrder(main.findViewById(R.id.drawer_layout));
        // Takes the intent that goToOrder started and builds the checkout through a controller, so
        // the test can recreate the activity later.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CheckoutActivity2> controller = Robolectric.buildActivity(CheckoutActivity2.class, intent).setup();
        assertTrue(AppHost.waitFor(() -> controller.get().viewPager != null, 20000));
        chooseSubjectAndNext(controller.get());
        details(controller.get());
        // Rotated on the details page, then again once the location permission was taken back.
        controller.recreate();
        // recreate() replaces the activity instance, so from here on pages are looked up again
        // through controller.get().
        assertTrue(AppHost.waitFor(() -> page(controller.get(), 1) != null && ((CustomerDetailsFragment) page(controller.get(), 1)).map != null, 10000));
        fillDetails((CustomerDetailsFragment) page(controller.get(), 1), "Ahmed", "Saleh", "512345678");
        // The details page is still usable after recreation: submitting it reaches verification
        // and an SMS is sent.
        assertTrue(AppHost.waitFor(() -> controller.get().viewPager.getCurrentItem() == 2 && backend.lastSms() != null, 20000));
        assertEquals("Ahmed", CustomerService.getInstance().getCustomer().getFirstName());
        // The permission is withdrawn before the second recreation; the details page must still
        // come back with its map.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.recreate();
        assertTrue(AppHost.waitFor(() -> page(controller.get(), 1) != null && ((CustomerDetailsFragment) page(controller.get(), 1)).map != null, 10000));
    }

    @Test
    public void job8_cartScreenHandsTheSubjectToCheckout() {
        MainActivity main = home(true, "Ziyad", 1);
        grantLocation();
        // Enters through the tailoring route, which opens ShoppingCartActivity instead of the
        // checkout.
        main.goToTailor(main.findViewById(R.id.drawer_layout));
        ShoppingCartActivity cartScreen = AppHost.startNext(ShoppingCartActivity.class);
        // Waits until the cart fragment exists and has a view, because its spinner and button are
        // used right after.
        assertTrue(AppHost.waitFor(() -> cartScreen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShoppingCartFragment2 && f.getView() != null), 20000));
        ShoppingCartFragment2 cart = (ShoppingCartFragment2) cartScreen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShoppingCartFragment2).findFirst().get();
        cart.spinner.setSelection(2);
        AppHost.waitFor(() -> true, 0);
        cart.shoppingCartNextButton.performClick();
        // Next on the standalone cart screen starts the checkout with "TargetedFragment" set to
        // "1", which opens customer details directly.
        CheckoutActivity2 c = AppHost.startNext(CheckoutActivity2.class);
        assertEquals("1", c.getIntent().getStringExtra("TargetedFragment"));
        assertTrue(AppHost.waitFor(() -> c.viewPager != null, 20000));
        details(c);
        // The subject chosen on the cart screen is passed on: the checkout's selected index points
        // at the subject that design() created.
        assertEquals("Ziyad", c.imagesList.get(c.selectedSubjectIndex).getSubjectName());
    }

    @Test
    public void job8_measuredSubjectAsksToReuseMeasurements() {
        MainActivity main = home(true, "Khalid", 1);
        // Marks the new subject's measurements as delivered on the backend; that is what makes
        // Next ask about reusing them.
        backend.setMeasurementsDelivered(subject.getId(), true);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        chooseSubjectAndNext(c);
        DialogFragment same = dialog(c, "Confirm Same Measurements Dialog Tag");
        assertNotNull(same);
        // While the question is showing, the pager stays on the cart page.
        assertEquals(0, c.viewPager.getCurrentItem());
        // The button that asks for changes: the same measurements are not used, then the
        // customer-service dialog, then customer details.
        android.widget.Button changes = ((androidx.appcompat.app.AlertDialog) same.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // The positive button carries the "changes" label, as the assertion against the string
        // resource confirms.
        assertEquals(c.getString(R.string.confirm_same_measurements_dialog_positive_button), changes.getText().toString());
        changes.performClick();
        AppHost.waitFor(() -> true, 0);
        // Choosing changes stores "false" under "useSameMeasurements".
        assertEquals("false", sa.evlevio.thobiapp.utilities.InternalStorageFileIO.readJsonFromFileSystem(c, "useSameMeasurements"));
        DialogFragment contact = dialog(c, "Customer Service Contact Pending Dialog Tag");
        assertNotNull(contact);
        ((androidx.appcompat.app.AlertDialog) contact.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true, 0);
        // Confirming the customer-service dialog starts a new checkout, which is expected to open
        // on page 1.
        CheckoutActivity2 next = AppHost.startNext(CheckoutActivity2.class);
        assertTrue(AppHost.waitFor(() -> next.viewPager != null, 20000));
        // Gives the new checkout up to 2 seconds to settle on page 1; the assertion below checks
        // that it did.
        AppHost.waitFor(() -> next.viewPager.getCurrentItem() == 1, 2000);
        assertEquals(1, next.viewPager.getCurrentItem());
    }

    @Test
    public void job8_laterPageWithoutItsSubjectOpensTheCart() {
        // Customer details asked for with no subject stored, then with one no longer listed: the
        // cart page opens, to choose one.
        MainActivity main = home(true, "Ibrahim", 1);
        grantLocation();
        Images gone = new Images();
        gone.setSubjectName("Gone");
        // Two rounds: first with no stored subject at all, then with one that has a name but is
        // not one of the listed subjects.
        for (Images stored : new Images[] {null, gone}) {
            if (stored == null) {
                // The subject is removed from both the cache and the file store, so neither can
                // restore it.
                EvlevioApp.getInstance().cache.remove("images");
                sa.evlevio.thobiapp.utilities.InternalStorageFileIO.deleteJsonFromFileSystem(main, "images");
            } else {
                EvlevioApp.getInstance().cache.put("images", stored);
            }
            CheckoutActivity2 c = org.robolectric.Robolectric.buildActivity(CheckoutActivity2.class,
                    new Intent(main, CheckoutActivity2.class).putExtra("TargetedFragment", "1")).setup().get();
            assertTrue(AppHost.waitFor(() -> c.viewPager != null, 20000));
            assertEquals(0, c.viewPager.getCurrentItem());
        }
    }

    @Test
    public void job8_subjectNotChosenGivesItsDialog() {
        // The spinner back on its prompt: Next asks to choose a subject.
        MainActivity main = home(true, "Saad", 1);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        // Position 0 is the spinner's prompt.
        cart(c).spinner.setSelection(0);
        AppHost.waitFor(() -> true, 0);
        cart(c).shoppingCartNextButton.performClick();
        AppHost.waitFor(() -> true, 0);
        assertNotNull(dialog(c, "No Subject Selection Dialog Tag"));
        assertEquals(0, c.viewPager.getCurrentItem());
    }

    @Test
    public void job8_noSubjectAtAllGivesNoImagesDialog() {
        // With no subject the checkout shows the no-images dialog and never builds its pager.
        MainActivity fresh = home(true, null, 1);
        grantLocation();
        CheckoutActivity2 none = openCart(fresh);
        assertNotNull(dialog(none, "No Images Dialog Tag"));
        assertNull(none.viewPager);
    }

    @Test
    public void job8_emptyCartGivesItsDialog() {
        MainActivity main = home(true, "Nasser", 0);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        ShoppingCartFragment2 cart = cart(c);
        // The page greys Next out; its handler, if reached, answers with the empty-cart dialog.
        assertFalse(cart.shoppingCartNextButton.isEnabled());
        // The button is disabled, so the activity's handler is called directly to check its own
        // empty-cart guard.
        c.onShoppingCartFragmentNextClicked(cart.shoppingCartNextButton);
        AppHost.waitFor(() -> true, 0);
        assertNotNull(dialog(c, "Empty Shopping Cart Dialog Tag"));
    }

    // ---------------------------------------------------------------- jobs 15, 17, 18

    @Test
    public void jobs15to18_detailsInvoiceCashOrderAndFinish() {
        CheckoutActivity2 c = toInvoice("Ali");
        // The customer's id is read after the details were submitted; the backend record under
        // that id is checked below.
        long customerId = CustomerService.getInstance().getCustomer().getId();
        JsonObject saved = backend.record("customers", customerId);
        assertEquals("Ahmed", saved.get("firstName").getAsString());
        assertEquals("Saleh", saved.get("lastName").getAsString());
        // The nine typed digits are stored with the 966 prefix: "512345678" becomes
        // "966512345678".
        assertEquals("966512345678", saved.get("mobileNumber").getAsString());
        assertEquals("King Road", saved.get("street").getAsString());
        assertEquals("Al Shati", saved.get("district").getAsString());
        assertEquals("Jeddah", saved.get("city").getAsString());
        assertEquals("Makkah", saved.get("region").getAsString());
        assertEquals("Saudi Arabia", saved.get("country").getAsString());
        assertTrue(saved.get("address").getAsString().startsWith("King Road, Al Shati, Jeddah;21.59"));

        // Job 17: the invoice from the server, cash preselected.
        PreliminaryInvoiceFragment invoice = (PreliminaryInvoiceFragment) page(c, 3);
        // A positive total shows that the invoice was priced by the server and not left empty.
        assertTrue(c.preliminaryInvoice.getTotalAmount() > 0);
        String screen = AppHost.screen(c);
        // AppHost.screen(c) is passed as the message, so a failure shows the text that was on
        // screen.
        assertTrue(screen, screen.contains(sa.evlevio.thobiapp.constants.Constants.priceFormatter.format(c.preliminaryInvoice.getTotalAmount())));
        // Cash is the payment type preselected on the invoice.
        assertEquals(sa.evlevio.thobiapp.beans.Order.PaymentType.cash, invoice.getPaymentType());

        // Job 18: the order, the emptied cart, the complete page, Finish → home.
        OrderCompleteFragment done = placeOrder(c);
        JsonObject order = backend.record("orders", c.order.getId());
        assertEquals("cash", order.get("paymentType").getAsString());
        // Exactly one order item for the single cart item that design() posted, matched on the
        // nested order id.
        assertEquals(1, backend.records("orderItems").stream()
                .filter(o -> o.getAsJsonObject("order").get("id").getAsLong() == c.order.getId()).count());
        // The cart is emptied after the order, so the wait lasts until none of this customer's
        // cart items remain on the backend.
        assertTrue(AppHost.waitFor(() -> backend.records("cartItems").stream().noneMatch(i ->
                i.getAsJsonObject("customer").get("id").getAsLong() == customerId), 10000));
        // The complete page shows the order id through the app's order-number formatter.
        assertEquals(sa.evlevio.thobiapp.constants.Constants.orderNumberFormatter.format(c.order.getId()),
                done.orderNumberTextView.getText().toString());
        // startsWith is used because the total text can carry more after the formatted amount.
        assertTrue(done.totalTextView.getText().toString().startsWith(
                sa.evlevio.thobiapp.constants.Constants.priceFormatter.format(c.order.getTotalAmount())));
        // "-" is the text these date fields show when no date is set, so both dates must have been
        // filled.
        assertFalse(done.targetDeliveryDateTextView.getText().toString().equals("-"));
        assertFalse(done.targetSampleThobePickUpDateTextView.getText().toString().equals("-"));
        // A cash order shows Finish and hides Pay; the online test expects the reverse.
        assertEquals(View.VISIBLE, done.finishButton.getVisibility());
        assertEquals(View.GONE, done.payButton.getVisibility());
        done.finishButton.performClick();
        Intent home = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Finish returns home with NEW_TASK and CLEAR_TASK, which clears the checkout from the
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void job15_myLocationButtonPinsTheDeviceLocation() {
        MainActivity main = home(false, "Yousef", 1);
        grantLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(PIN.latitude);
        here.setLongitude(PIN.longitude);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Gives the GPS provider a last-known position at PIN before the details page opens.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CheckoutActivity2 c = openCart(main);
        chooseSubjectAndNext(c);
        CustomerDetailsFragment d = details(c);
        // The map first centres on the device's last-known position.
        assertEquals(PIN.latitude, d.map.getCameraPosition().target.latitude, 1e-6);
        // The pin is dragged away first, so that the my-location button has to move it back.
        d.map.simulateUserDrag(DESERT);
        d.map.simulateMyLocationButtonClick();
        AppHost.waitFor(() -> true, 0);
        assertEquals(PIN.latitude, d.map.getCameraPosition().target.latitude, 1e-6);
        // The city and address are refreshed from the geocoder for the restored position.
        assertEquals("Jeddah", d.getCity());
        assertTrue(d.getAddress().startsWith("King Road"));
    }

    @Test
    public void job15_addressFollowsThePin() {
        MainActivity main = home(false, "Sultan", 1);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        chooseSubjectAndNext(c);
        long customerId = CustomerService.getInstance().getCustomer().getId();
        // Riyadh's and Jeddah's own shipping rates (shipping-rates.json). Far from every place the
        // geocoder answers nothing: the address keeps only the pin, the other fields stay the last answer's.
        LatLng[] pins = {RIYADH, PIN, DESERT};
        // cities and rates run in parallel with pins: the third round (DESERT) keeps "Jeddah"
        // because a position with no geocoder answer leaves the earlier fields as they were.
        String[] cities = {"Riyadh", "Jeddah", "Jeddah"};
        double[] rates = {0.0, 15.0, 15.0};
        for (int i = 0; i < pins.length; i++) {
            // From the second round on, the test goes back from the invoice to details before
            // setting the next pin.
            if (i > 0) {
                ((PreliminaryInvoiceFragment) page(c, 3)).backButton.performClick();
            }
            fillDetails(details(c), "Sultan", "Saleh", "512345678", pins[i]);
            // Expected shipping text is the formatted rate, a space and the riyal string resource.
            String shipping = sa.evlevio.thobiapp.constants.Constants.priceFormatter.format(rates[i]) + " " + c.getString(R.string.saudi_riyal_text);
            assertTrue(shipping, AppHost.waitFor(() -> c.viewPager.getCurrentItem() == 3 && page(c, 3) != null
                    && shipping.equals(((PreliminaryInvoiceFragment) page(c, 3)).shippingCostTextView.getText().toString()), 20000));
            // The latitude is stored as String.valueOf of the double, so RIYADH's 24.6950 is
            // expected as "24.695".
            assertEquals(String.valueOf(pins[i].latitude), backend.record("customers", customerId).get("latitude").getAsString());
            assertEquals(cities[i], backend.record("customers", customerId).get("city").getAsString());
        }
        // After DESERT the address has no street part; its leading "null" is followed by the raw
        // coordinates 20.0 and 49.0.
        assertEquals("null;20.0;49.0", backend.record("customers", customerId).get("address").getAsString());
    }

    @Test
    public void job15_fieldChecksShowTheirMessages() {
        MainActivity main = home(false, "Hamad", 1);
        grantLocation();
        CheckoutActivity2 c = openCart(main);
        chooseSubjectAndNext(c);
        CustomerDetailsFragment d = details(c);
        // Each row holds first name, last name, mobile (null leaves the field as it is), the field
        // that should show the error, and the expected error text, which is compared exactly as
        // written. The overlong names have 21 characters: 11 plus 9 letters plus a "1" in the
        // first, and four five-letter words plus a "1" in the last. The final mobile case uses
        // nine digits starting with 4, where every other case starts with 5.
        String[][] cases = {
            {"Ahmed", "Saleh", null, "mobile", "\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0631\u0642\u0645 \u0627\u0644\u062c\u0648\u0627\u0644"},
            {"", "Saleh", "512345678", "first", "\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0627\u0644\u0627\u0633\u0645 \u0627\u0644\u0627\u0648\u0644"},
            {"Ahmed!", "Saleh", "512345678", "first", "\u062d\u0631\u0648\u0641 \u0648\u0623\u0631\u0642\u0627\u0645 \u0639\u0631\u0628\u064a\u0629 \u0648\u0627\u0646\u062c\u0644\u064a\u0632\u064a\u0629 \u0641\u0642\u0637"},
            {"Abdulrahmanabdulaziz1", "Saleh", "512345678", "first", "\u0644\u0627 \u064a\u0633\u0645\u062d \u0628\u0623\u0643\u062b\u0631 \u0645\u0646 20 \u062d\u0631\u0641"},
            {"Ahmed", "", "512345678", "last", "\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0627\u0633\u0645 \u0627\u0644\u0639\u0627\u0626\u0644\u0629"},
            {"Ahmed", "Sal@h", "512345678", "last", "\u062d\u0631\u0648\u0641 \u0648\u0623\u0631\u0642\u0627\u0645 \u0639\u0631\u0628\u064a\u0629 \u0648\u0627\u0646\u062c\u0644\u064a\u0632\u064a\u0629 \u0641\u0642\u0637"},
            {"Ahmed", "Salehsalehsalehsaleh1", "512345678", "last", "\u0644\u0627 \u064a\u0633\u0645\u062d \u0628\u0623\u0643\u062b\u0631 \u0645\u0646 20 \u062d\u0631\u0641"},
            {"Ahmed", "Saleh", "412345678", "mobile", "\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u0623\u0646 \u0627\u0644\u0631\u0642\u0645 \u064a\u0628\u062f\u0623 \u06285 \u0648 \u0623\u0646\u0647 \u064a\u062a\u0643\u0648\u0646 \u0645\u0646 9 \u062e\u0627\u0646\u0627\u062a"},
        };
        // The customer id is read once, so the final check looks at the same backend record.
        long customerId = CustomerService.getInstance().getCustomer().getId();
        for (String[] k : cases) {
            // Errors are cleared before each row, so an error left over from an earlier row cannot
            // satisfy this row's check.
            for (TextView t : new TextView[] {d.getFirstNameText(), d.getLastNameText(), d.getMobileNumberText()}) {
                t.setError(null);
            }
            fillDetails(d, k[0], k[1], k[2]);
            TextView field = k[3].equals("first") ? d.getFirstNameText() : k[3].equals("last") ? d.getLastNameText() : d.getMobileNumberText();
            // String.valueOf turns a missing error into "null", and the row's own values are used
            // as the failure message.
            assertEquals(k[0] + "/" + k[1] + "/" + k[2], k[4], String.valueOf(field.getError()));
            // A rejected submit stays on details and leaves Next usable for the next attempt.
            assertEquals(1, c.viewPager.getCurrentItem());
            assertTrue(d.nextButton.isClickable());
        }
        // No rejected submit reached the backend: the stored first name is still "TBD".
        assertEquals("TBD", backend.record("customers", customerId).get("firstName").getAsString());
    }

    // ---------------------------------------------------------------- job 16

    @Test
    public void job16_typedCodeVerifiesTheNumber() {
        CheckoutActivity2 c = toVerification("Majed", "598765432");
        // The sent SMS must contain the app hash string resource; SMS Retriever only passes on
        // messages that carry the app's hash.
        assertTrue(backend.lastSms().contains(c.getString(R.string.apps_hash)));
        enterTheSentCode(c);
        assertTrue(CustomerService.getInstance().getCustomer().isMobileNumberVerified());
    }

    @Test
    public void job16_verifiedNumberIsNotAskedForAgainAfterARestart() {
        CheckoutActivity2 c = toVerification("Rashed", "547219036");
        enterTheSentCode(c);
        // The order is placed and Finish takes the app back home.
        placeOrder(c).finishButton.performClick();
        // Home again with no new token: the chain patches the Adjust id, which Adjust doesn't have yet.
        MainActivity main = AppHost.startNext(MainActivity.class);
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.drawer_layout) != null, 30000));
        // Waits for the answers that follow home's start, so that the verified flag checked next
        // is the one the server gave back.
        assertTrue(AppHost.waitForAnswers(20000));
        assertTrue(CustomerService.getInstance().getCustomer().isMobileNumberVerified());

        // A new cart item and a new subject for a second checkout by the same customer.
        design("Saad", 1);
        // Keeps a reference to the last SMS sent; the assertSame at the end shows that no new one
        // was recorded.
        String sms = backend.lastSms();
        CheckoutActivity2 second = openCart(main);
        chooseSubjectAndNext(second);
        fillDetails(details(second), "Ahmed", "Saleh", "547219036");
        assertTrue(AppHost.waitFor(() -> second.viewPager.getCurrentItem() == 3 && second.preliminaryInvoice != null, 20000));
        // A number verified earlier skips page 2 and goes straight to the invoice.
        assertSame("no new code is sent", sms, backend.lastSms());
    }

    /** Types the code the backend sent, presses Next and waits for the invoice. */
    private void enterTheSentCode(CheckoutActivity2 c) {
        MobileVerificationFragment v = (MobileVerificationFragment) page(c, 2);
        // The code is an int, so String.valueOf gives its digits; typeCode puts one character in
        // each of the four boxes.
        typeCode(v, String.valueOf(backend.lastVerificationCode()));
        v.nextButton.performClick();
        assertTrue(AppHost.waitFor(() -> c.viewPager.getCurrentItem() == 3 && c.preliminaryInvoice != null, 20000));
    }

    private static void typeCode(MobileVerificationFragment v, String code) {
        // Each box gets a single character; a code string shorter than four characters makes
        // substring throw StringIndexOutOfBoundsException.
        v.mobileVerificationCodeEditText1.setText(code.substring(0, 1));
        v.mobileVerificationCodeEditText2.setText(code.substring(1, 2));
        v.mobileVerificationCodeEditText3.setText(code.substring(2, 3));
        v.mobileVerificationCodeEditText4.setText(code.substring(3, 4));
    }

    @Test
    public void job16_smsRetrieverFillsTheCodeAndReopensCheckout() {
        CheckoutActivity2 c = toVerification("Turki", "587654321");
        String code = String.valueOf(backend.lastVerificationCode());
        // Imitates the platform's SMS_RETRIEVED broadcast with a success status and the exact text
        // the backend sent.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, backend.lastSms());
        // Broadcast through the application, so it reaches whichever receiver the app has
        // registered for this action.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        AppHost.waitFor(() -> true, 0);
        // The receiver starts a new checkout with "TargetedFragment" "2", meaning the verification
        // page.
        CheckoutActivity2 again = AppHost.startNext(CheckoutActivity2.class);
        assertEquals("2", again.getIntent().getStringExtra("TargetedFragment"));
        assertTrue(AppHost.waitFor(() -> again.viewPager != null && page(again, 2) != null
                && page(again, 2).getView() != null, 20000));
        assertEquals(2, again.viewPager.getCurrentItem());
        MobileVerificationFragment v = (MobileVerificationFragment) page(again, 2);
        // The four boxes, joined together, must spell the code the backend sent.
        assertEquals(code, "" + v.mobileVerificationCodeEditText1.getText() + v.mobileVerificationCodeEditText2.getText()
                + v.mobileVerificationCodeEditText3.getText() + v.mobileVerificationCodeEditText4.getText());
        v.nextButton.performClick();
        assertTrue(AppHost.waitFor(() -> again.viewPager.getCurrentItem() == 3 && again.preliminaryInvoice != null, 20000));
    }

    @Test
    public void job16_wrongCodeGoesBackWithItsDialog() {
        CheckoutActivity2 c = toVerification("Bader", "576543210");
        int right = backend.lastVerificationCode();
        MobileVerificationFragment v = (MobileVerificationFragment) page(c, 2);
        // Types a code one higher than the right one, wrapping 9999 to 1000 so it keeps four
        // digits; for example 4821 becomes 4822.
        typeCode(v, String.valueOf(right == 9999 ? 1000 : right + 1));
        v.nextButton.performClick();
        assertTrue(AppHost.waitFor(() -> dialog(c, MobileNumberVerificationFailedException.TAG) != null, 20000));
        // A wrong code brings back customer details (page 1) alongside the failure dialog.
        assertEquals(1, c.viewPager.getCurrentItem());
        assertFalse(CustomerService.getInstance().getCustomer().isMobileNumberVerified());
    }

    @Test
    public void job16_smsCodeGoesOnAsItsDigitsPastOtherQuotedText() {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your 'Evlevio' verification code is '0427'");
        // Calls the receiver directly, without a broadcast, to test its parsing alone.
        new SMSVerificationMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the digits of the code are passed on, with the leading zero kept because the extra
        // is a string.
        assertEquals("0427", next.getStringExtra("mobileNumberVerificationCodeReceivedViaSMS"));
    }

    // ---------------------------------------------------------------- jobs 17-19 online

    @Test
    public void job19_onlineOrderPaymentFailsCancelsOrSucceeds() {
        CheckoutActivity2 c = toInvoice("Faisal");
        PreliminaryInvoiceFragment invoice = (PreliminaryInvoiceFragment) page(c, 3);
        // The online-payment button switches the invoice from cash to credit card before the order
        // is placed.
        invoice.onlinePaymentButton.performClick();
        assertEquals(sa.evlevio.thobiapp.beans.Order.PaymentType.credit_card, invoice.getPaymentType());
        OrderCompleteFragment done = placeOrder(c);
        assertEquals("credit_card", backend.record("orders", c.order.getId()).get("paymentType").getAsString());
        // An online order shows Pay and hides Finish.
        assertEquals(View.VISIBLE, done.payButton.getVisibility());
        assertEquals(View.GONE, done.finishButton.getVisibility());

        // Close on the payment screen: failed, the failure banner, then the pay button returns.
        done.payButton.performClick();
        // Pay starts OnlinePaymentActivity for a result; the intent is taken from the checkout's
        // shadow so the test can run that screen itself.
        Intent pay = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen receives the order's total and id as the "Payable Amount" and "Order
        // Id" extras.
        assertEquals(c.order.getTotalAmount(), pay.getDoubleExtra("Payable Amount", 0), 1e-9);
        assertEquals((long) c.order.getId(), pay.getLongExtra("Order Id", 0));
        OnlinePaymentActivity screen = org.robolectric.Robolectric.buildActivity(OnlinePaymentActivity.class, pay).setup().get();
        screen.findViewById(R.id.online_payment_close_button).performClick();
        // Closing the payment screen sets result code 2, which stands for failure here.
        assertEquals(2, shadowOf(screen).getResultCode());
        // The result is handed back to the checkout by hand, since the payment screen was built
        // apart from it.
        shadowOf(c).receiveResult(pay, 2, null);
        // After a failure, Pay is hidden at once and comes back within 20 seconds.
        assertEquals(View.INVISIBLE, done.payButton.getVisibility());
        assertTrue(AppHost.waitFor(() -> done.payButton.getVisibility() == View.VISIBLE, 20000));

        // Back on the payment screen: cancelled, the pay button at once.
        done.payButton.performClick();
        pay = shadowOf(c).getNextStartedActivityForResult().intent;
        screen = org.robolectric.Robolectric.buildActivity(OnlinePaymentActivity.class, pay).setup().get();
        screen.onBackPressed();
        // Back on the payment screen sets result code 3, for cancelled; Pay returns immediately.
        assertEquals(3, shadowOf(screen).getResultCode());
        shadowOf(c).receiveResult(pay, 3, null);
        assertEquals(View.VISIBLE, done.payButton.getVisibility());
        // A cancelled payment records no electronic amount: the field is absent or zero.
        assertTrue(backend.record("orders", c.order.getId()).get("electronicPaymentAmount") == null
                || backend.record("orders", c.order.getId()).get("electronicPaymentAmount").getAsDouble() == 0);

        // Paid (only a test can answer 1): the amount is recorded and the success banner stays.
        done.payButton.performClick();
        pay = shadowOf(c).getNextStartedActivityForResult().intent;
        // Result code 1 means paid; it is delivered straight to the checkout without opening the
        // payment screen.
        shadowOf(c).receiveResult(pay, 1, null);
        double total = c.order.getTotalAmount();
        // Waits until the backend records an electronic payment equal to the order's total.
        assertTrue(AppHost.waitFor(() -> {
            JsonObject o = backend.record("orders", c.order.getId());
            return o.get("electronicPaymentAmount") != null && o.get("electronicPaymentAmount").getAsDouble() == total;
        }, 20000));
        // The success banner in the checkout's own layout becomes visible.
        assertTrue(AppHost.waitFor(() -> c.findViewById(R.id.payment_succeed_alert_constraint_layout).getVisibility() == View.VISIBLE, 5000));
    }
}
