/*
 * Drives the app's service singletons end to end against a BackendServer and an app set up by
 * AppHost, checking both the successful flows and the failure each path reports. Asynchronous
 * calls report to a Calls listener that appends every success or failure to one list. Its next
 * methods note the list size, start or await the call, poll AppHost.waitFor for up to 15 seconds
 * and return the first new entry. Tests that call only AppHost.prepare run without stored
 * credentials, while AppHost.startToHome leaves credentials and a customer behind. Several tests
 * clear app().cache or overwrite files in internal storage so that the services must read their
 * state back from disk.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import backend.BackendServer;
import host.AppHost;
import sa.evlevio.thobiapp.beans.Camera;
import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.beans.OrderComposite;
import sa.evlevio.thobiapp.beans.PreliminaryInvoice;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.exceptions.CameraNotFoundException;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.MessagesService;
import sa.evlevio.thobiapp.services.OrderCompositeService;
import sa.evlevio.thobiapp.services.PreliminaryInvoiceService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.exceptions.HttpPostException;
import sa.evlevio.thobiapp.utilities.security.AuthenticationService;
import sa.evlevio.thobiapp.utilities.security.MobileNumberVerificationService;
import sa.evlevio.thobiapp.utilities.security.beans.AuthenticationCredentials;
import sa.evlevio.thobiapp.utilities.security.beans.MobileNumberVerificationCode;
import sa.evlevio.thobiapp.utilities.security.encryption.AESEncryptor;
import sa.evlevio.thobiapp.utilities.security.exceptions.NoAuthenticationCredentialsFoundException;
import sa.evlevio.thobiapp.utilities.security.serializers.AuthenticationCredentialsSerializer;

/**
 * The app's services against the backend replacement, through ApiClientAsyncTask and HttpConnector:
 * the flows the screens start and the error paths the client branches on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** What a service reported to its listener, in order: beans, or the exceptions of failures. */
    private static final class Calls implements EvlevioService.EvlevioServiceListener,
            MobileNumberVerificationService.MobileNumberVerificationServiceListener {
        /**
         * One list shared by both listener interfaces, so a test can follow a mix of service and
         * verification callbacks in the order they arrived.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onAsyncServiceCallFailure(Exception ex) {
            results.add(ex);
        }

        @Override
        public void onAsyncServiceCallSuccess(Object o) {
            // A null bean is stored as the string "null" so that it still adds an entry, which the
            // waiting condition needs, and so that tests can compare it with assertEquals.
            results.add(o == null ? "null" : o);
        }

        @Override
        public void onMobileNumberVerificationCallFailure(Exception exception) {
            results.add(exception);
        }

        @Override
        public void onMobileNumberVerificationCallSuccess() {
            // Verification success carries no value, so the marker string "verified" is recorded
            // in its place.
            results.add("verified");
        }

        /** Waits for the next result; "null" stands for a null bean. */
        Object next() {
            // The size is taken before waiting, so only a result that arrives afterwards counts;
            // the returned entry is the first new one even if more have arrived since.
            int n = results.size();
            assertTrue("no answer", AppHost.waitFor(() -> results.size() > n, 15000));
            return results.get(n);
        }

        Object next(EvlevioService service, Runnable call) {
            // The listener is set before the call starts, so the result cannot go to a listener
            // left over from an earlier test.
            service.setListener(this);
            // The size is captured before run(), because a call that answers quickly could
            // otherwise add its result before the count is read.
            int n = results.size();
            call.run();
            assertTrue("no answer", AppHost.waitFor(() -> results.size() > n, 15000));
            return results.get(n);
        }
    }

    private static void assertPostFailed(int status, Object result) {
        // The error message must end with a space and the status, e.g. " 401" for an unauthorized
        // POST.
        assertTrue(String.valueOf(result), result instanceof HttpPostException);
        assertTrue(((Exception) result).getMessage(), ((Exception) result).getMessage().endsWith(" " + status));
    }

    private static EvlevioApp app() {
        return EvlevioApp.getInstance();
    }

    @Test
    public void credentialsAndClientPropertiesAreStoredEncryptedAndReadBackAfterTheCacheIsCleared() throws Exception {
        AppHost.startToHome();
        AuthenticationCredentials credentials = AuthenticationService.getInstance().getAuthenticationCredentials();
        String stored = InternalStorageFileIO.readJsonFromFileSystem(app(), "credentials");
        // Neither the token nor the password may appear as plain text in the stored credentials
        // file.
        assertFalse(stored.contains(credentials.getToken()) || stored.contains(credentials.getPassword()));
        // Decrypting the same file must recover the token, which shows the file holds an encrypted
        // copy.
        assertTrue(AESEncryptor.decryptText(stored).contains(credentials.getToken()));
        String properties = InternalStorageFileIO.readJsonFromFileSystem(app(), "clientproperties");
        // The stored client properties must not include the appHomePageImage1Path key.
        assertFalse(properties.contains("appHomePageImage1Path"));

        // With the cache emptied, each following getter has to read and decrypt its stored file
        // again.
        app().cache.evictAll();
        AuthenticationCredentials read = AuthenticationService.getInstance().getAuthenticationCredentials();
        assertEquals(credentials.getUsername(), read.getUsername());
        assertEquals(credentials.getToken(), read.getToken());
        ClientProperties clientProperties = ClientPropertiesService.getInstance().getClientProperties();
        assertEquals(credentials.getUsername(), clientProperties.getUsername());
        ThobeFeatures features = ThobeFeaturesService.getInstance().getThobeFeatures();
        assertFalse(features.getFabrics().isEmpty());
        // the token read back from the file is the one the server accepts
        Object lookup = new Calls().next(CustomerService.getInstance(),
                () -> CustomerService.getInstance().getCustomerAsync("966500000000"));
        // A List result, and not the "null" or exception of the wrong-token test, shows the
        // request was authorized.
        assertTrue(String.valueOf(lookup), lookup instanceof List);

        // a wrong password: the blocking authenticate call throws the POST's failure
        Exception wrong = assertThrows(Exception.class, () -> AuthenticationService.getInstance()
                .authenticate(Constants.API_HOST_URL, credentials.getUsername(), "wrong"));
        // A wrong password makes the POST answer 401, and the exception is thrown straight to the
        // caller instead of going to a listener.
        assertPostFailed(401, wrong);
    }

    @Test
    public void withoutReadableCredentialsRequestsFailBeforeTheyAreSent() {
        AppHost.prepare();
        AuthenticationService authentication = AuthenticationService.getInstance();
        // After prepare alone, no credentials file exists yet.
        assertThrows(NoAuthenticationCredentialsFoundException.class, authentication::getAuthenticationCredentials);
        // a file that is not ours (plain JSON) counts as none
        InternalStorageFileIO.writeJsonToFileSystem(app(), "{\"username\":\"u\",\"token\":\"t\"}", "credentials");
        assertThrows(NoAuthenticationCredentialsFoundException.class, authentication::getAuthenticationCredentials);
        // An empty JSON object as client properties yields null, not an empty bean.
        InternalStorageFileIO.writeJsonToFileSystem(app(), "{}", "clientproperties");
        assertNull(ClientPropertiesService.getInstance().getClientProperties());

        Object result = new Calls().next(ThobeFeaturesService.getInstance(),
                () -> ThobeFeaturesService.getInstance().getThobeFeaturesAsync());
        // The async call reports missing credentials through the failure callback before any
        // request is made.
        assertTrue(String.valueOf(result), result instanceof NoAuthenticationCredentialsFoundException);
    }

    @Test
    public void withAWrongTokenGetsAnswerNullAndPostsFail() throws Exception {
        AppHost.startToHome();
        AuthenticationCredentials credentials = new AuthenticationCredentials();
        credentials.setUsername(AuthenticationService.getInstance().getAuthenticationCredentials().getUsername());
        credentials.setToken("wrong");
        // The bad credentials are serialized and encrypted the same way the app stores them, so
        // they are read as valid and only the server rejects the token.
        InternalStorageFileIO.writeJsonToFileSystem(app(), AESEncryptor.encryptText(
                AuthenticationCredentialsSerializer.getInstance().serialize(credentials)), "credentials");
        // The cache is emptied so the services pick up the rewritten file and not the credentials
        // held in memory.
        app().cache.evictAll();

        Calls calls = new Calls();
        // With a rejected token, GET calls succeed with a null bean instead of failing.
        assertEquals("null", calls.next(CustomerService.getInstance(),
                () -> CustomerService.getInstance().getCustomerAsync("966500000000")));
        assertEquals("null", calls.next(MessagesService.getInstance(),
                () -> MessagesService.getInstance().getMessagesAsync()));
        assertEquals("null", calls.next(OrderCompositeService.getInstance(),
                () -> OrderCompositeService.getInstance().getOrdersAsync()));
        // The cart is taken from local state, so reading it needs no request to the server.
        ShoppingCartComposite cart = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();
        // POST calls fail instead, with an HttpPostException carrying status 401.
        assertPostFailed(401, calls.next(PreliminaryInvoiceService.getInstance(),
                () -> PreliminaryInvoiceService.getInstance().createPreliminaryInvoice(cart)));
        Customer customer = new Customer();
        assertPostFailed(401, calls.next(CustomerService.getInstance(),
                () -> CustomerService.getInstance().createCustomer(customer)));
    }

    @Test
    public void anUnknownCameraComesBackAsCameraNotFoundAndIsThenRegistered() {
        BackendServer backend = AppHost.prepare();
        AppHost.startToHome();
        // A model name unique to this run means the backend can have no camera stored for it yet.
        ShadowBuild.setModel("Model-" + System.nanoTime());
        CameraService cameras = CameraService.getInstance();
        // Both the in-memory copy and the stored file are removed, so the lookup must go to the
        // server.
        app().cache.remove("cameras");
        InternalStorageFileIO.deleteJsonFromFileSystem(app(), "cameras");

        Calls calls = new Calls();
        // An unknown model comes back through the failure callback as CameraNotFoundException, and
        // nothing is kept locally.
        assertTrue(calls.next(cameras, cameras::getCameraAsync) instanceof CameraNotFoundException);
        assertNull(cameras.getCamera());

        Camera camera = new Camera();
        camera.setManufacturer(Build.MANUFACTURER);
        camera.setModel(Build.MODEL);
        camera.setFocalLengthMm(4.25);
        Camera created = (Camera) calls.next(cameras, () -> cameras.createCamera(camera));
        // The backend record is read directly to check that the model sent is the one the shadowed
        // Build reports.
        assertEquals(Build.MODEL, backend.record("cameras", created.getId()).get("model").getAsString());
        app().cache.evictAll();
        // After the cache is emptied the camera is still found, so createCamera must also have
        // written it to internal storage.
        assertEquals(created.getId(), cameras.getCamera().getId());
        Camera found = (Camera) calls.next(cameras, cameras::getCameraAsync);
        assertEquals(created.getId(), found.getId());
    }

    @Test
    public void aModelNameWithSpacesAndAnAmpersandFindsItsCamera() {
        AppHost.startToHome();
        // The spaces and the ampersand must survive the lookup, because the server search by this
        // model has to return the camera just created.
        ShadowBuild.setModel("Model " + System.nanoTime() + " & Co");
        CameraService cameras = CameraService.getInstance();
        Camera camera = new Camera();
        camera.setManufacturer(Build.MANUFACTURER);
        camera.setModel(Build.MODEL);
        camera.setFocalLengthMm(4.25);
        Calls calls = new Calls();
        Camera created = (Camera) calls.next(cameras, () -> cameras.createCamera(camera));
        Object found = calls.next(cameras, cameras::getCameraAsync);
        assertEquals(created.getId(), ((Camera) found).getId());
    }

    @Test
    public void overlappingCustomerPatchesEachMergeAndANewAddressKeepsTheNumberVerified() {
        AppHost.startToHome();
        CustomerService customers = CustomerService.getInstance();
        Customer customer = customers.getCustomer();
        Calls calls = new Calls();
        customers.setListener(calls);
        // Both patches are started without waiting for each other, so they overlap.
        customers.patchCustomerFcmToken(customer.getId(), "token-a");
        customers.patchCustomerAdjustDeviceId(customer.getId(), "adid-b");
        // Once both answers are in, both fields must be set, which shows the second merge did not
        // overwrite the first.
        assertTrue(AppHost.waitFor(() -> calls.results.size() == 2, 15000));
        assertEquals("token-a", customers.getCustomer().getFcmToken());
        assertEquals("adid-b", customers.getCustomer().getAdjustDeviceId());

        // The verified flag is set locally first; the demographics patch must not reset it.
        customers.getCustomer().setMobileNumberVerified(true);
        calls.next(customers, () -> customers.patchCustomerDemographics(customer.getId(), "Ali", "Saleh",
                customer.getMobileNumber(), "Riyadh", null, null, null, null, null, null, "24.7", "46.7"));
        assertTrue(customers.getCustomer().isMobileNumberVerified());
    }

    @Test
    public void localCopiesStayUsableBeforeAndBesideWhatIsStored() {
        AppHost.prepare();
        // Deleting bitmaps when none were stored must not throw.
        ThobeFeaturesService.getInstance().deleteThobeFeaturesBitmaps();
        OrderCompositeService orders = OrderCompositeService.getInstance();
        Order order = new Order();
        order.setId(1L);
        // updateOrder must still answer its listener when no order composite is stored, and it
        // must not create one.
        new Calls().next(orders, () -> orders.updateOrder(order));
        assertNull(orders.getOrderComposite());
    }

    @Test
    public void aWrongVerificationCodeFailsAndOnlyAVerifiedNumberFindsTheAccount() {
        BackendServer backend = AppHost.prepare();
        AppHost.startToHome();
        CustomerService customers = CustomerService.getInstance();
        MobileNumberVerificationService verification = MobileNumberVerificationService.getInstance();
        Calls calls = new Calls();
        verification.setListener(calls);
        MobileNumberVerificationCode code = new MobileNumberVerificationCode();
        code.setCustomer(customers.getCustomer());
        code.setAppsHash("hash");

        // the placeholder number cannot be sent a code
        verification.requestMobileNumberVerification(code);
        // The request fails with status 400.
        assertPostFailed(400, calls.next());

        // The number is 9665 plus the first eight digits of nanoTime, giving the twelve digits the
        // mobile check expects and a new number on each run.
        String mobile = "9665" + String.valueOf(System.nanoTime()).substring(0, 8);
        long id = customers.getCustomer().getId();
        assertTrue(calls.next(customers, () -> customers.patchCustomerMobileNumber(id, mobile)) instanceof Customer);
        assertEquals(mobile, customers.getCustomer().getMobileNumber());
        verification.setListener(calls);
        verification.requestMobileNumberVerification(code);
        assertEquals("verified", calls.next());
        // The SMS must contain the code the backend generated and end with the apps hash that was
        // set on the request.
        assertTrue(backend.lastSms().contains(String.valueOf(backend.lastVerificationCode())));
        assertTrue(backend.lastSms().endsWith("hash"));
        // Before the code is confirmed, a lookup by the new number finds no customer.
        assertTrue(((List<?>) calls.next(customers, () -> customers.getCustomerAsync(mobile))).isEmpty());

        // The chosen code always differs from the real one: 1000 gives 1001, and any other code
        // gives one less, e.g. 4321 gives 4320.
        code.setCode(backend.lastVerificationCode() == 1000 ? 1001 : backend.lastVerificationCode() - 1);
        verification.setListener(calls);
        verification.verifyMobileNumber(code);
        assertPostFailed(400, calls.next());
        // A rejected code leaves mobileNumberVerified false in the backend's stored customer.
        assertFalse(backend.record("customers", id).get("mobileNumberVerified").getAsBoolean());

        code.setCode(backend.lastVerificationCode());
        verification.verifyMobileNumber(code);
        assertEquals("verified", calls.next());
        List<?> found = (List<?>) calls.next(customers, () -> customers.getCustomerAsync(mobile));
        // Only after the correct code does the lookup by mobile number return this customer.
        assertEquals(id, ((Customer) found.get(0)).getId());
    }

    @Test
    public void cartInvoiceImagesAndOrdersRejectWhatTheServerCannotTake() {
        AppHost.startToHome();
        Customer customer = CustomerService.getInstance().getCustomer();
        ShoppingCartCompositeService carts = ShoppingCartCompositeService.getInstance();
        Calls calls = new Calls();

        ShoppingCartItem item = new ShoppingCartItem();
        item.setCustomer(customer);
        item.setShoppingCart(carts.getShoppingCartComposite().getShoppingCart());
        Fabric unknown = new Fabric();
        // This fabric id does not appear in the catalogue, so the server rejects the cart item.
        unknown.setId(987654321L);
        item.setFabric(unknown);
        assertPostFailed(400, calls.next(carts, () -> carts.createShoppingCartItem(item)));
        // A rejected item is not added to the local cart.
        assertTrue(carts.getShoppingCartComposite().getShoppingCartItems().isEmpty());

        PreliminaryInvoice invoice = (PreliminaryInvoice) calls.next(PreliminaryInvoiceService.getInstance(),
                () -> PreliminaryInvoiceService.getInstance().createPreliminaryInvoice(carts.getShoppingCartComposite()));
        // An invoice for an empty cart totals zero, with zero shipping.
        assertEquals(0.0, invoice.getTotalAmount(), 0.0);
        assertEquals(0.0, invoice.getShippingAmount(), 0.0);

        ImagesService images = ImagesService.getInstance();
        Images noMethod = new Images();
        noMethod.setCustomer(customer);
        noMethod.setCamera(CameraService.getInstance().getCamera());
        // Images sent without a method are rejected with 400, and none are then listed as valid.
        assertPostFailed(400, calls.next(images, () -> images.createImages(noMethod)));
        assertTrue(((List<?>) calls.next(images, images::getValidImagesAsync)).isEmpty());

        OrderCompositeService orders = OrderCompositeService.getInstance();
        OrderComposite empty = new OrderComposite();
        Order order = new Order();
        order.setCustomer(customer);
        empty.setOrder(order);
        empty.setOrderItems(new ArrayList<>());
        // An order with no items is rejected with 400, and the customer's order list stays empty.
        assertPostFailed(400, calls.next(orders, () -> orders.createOrderAndOrderItems(empty)));
        assertTrue(((List<?>) calls.next(orders, orders::getOrdersAsync)).isEmpty());
    }
}
