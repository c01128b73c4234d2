/*
 * Robolectric tests that walk TailoringActivity3's view pager from the fabric page through collar,
 * placket, cuff and button to the cart page, and also cover ShoppingCartActivity, the fabric zoom,
 * the thobe preview and the store-closed screen. The helpers find each page's fragment through
 * sectionsPagerAdapter, click inside the current page, tap recycler cards at a position, read the
 * Glide request stored on a preview view, and read the cart badge's private count. cartItems()
 * filters the backend's cart items down to the current cart, and most checks of what was posted go
 * through it. Catalogue edits made before tailoring opens are undone in finally blocks once the
 * screen has loaded, so they do not outlive the test.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import host.AppHost;
import sa.evlevio.thobiapp.beans.CollarType;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.fragments.FabricFragment2;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;

/** Jobs 3-7: store closed, choose a fabric, design the thobe, add it to the cart, review the cart. */
@RunWith(RobolectricTestRunner.class)
public class TailoringTest {

    /**
     * Pager page indexes. Index 3, between placket and cuff, has no constant, and the loops pass
     * over it with plain "next" clicks.
     */
    private static final int FABRIC = 0, COLLAR = 1, PLACKET = 2, CUFF = 4, BUTTON = 5, CART = 6;

    /** Home "tailor" with an empty cart: the tailoring screen on its fabric page, with its cards laid out. */
    private static TailoringActivity3 openTailoring(MainActivity main) {
        // With an empty cart, goToTailor starts the tailoring screen; the wait needs the fabric
        // page's view and at least one laid-out card within 10000 ms, and prints the screen dump
        // if it fails.
        main.goToTailor(null);
        TailoringActivity3 tailoring = AppHost.startNext(TailoringActivity3.class);
        assertTrue(AppHost.screen(tailoring), AppHost.waitFor(() -> page(tailoring, FABRIC) != null
                && list(tailoring, FABRIC, R.id.fabric_recycler_view).getChildCount() > 0, 10000));
        return tailoring;
    }

    private static View page(TailoringActivity3 tailoring, int index) {
        androidx.fragment.app.Fragment fragment = tailoring.sectionsPagerAdapter.getItem(index);
        // Null while the adapter has no fragment at index or the fragment's view is not yet
        // created.
        return fragment == null ? null : fragment.getView();
    }

    private static RecyclerView list(TailoringActivity3 tailoring, int index, int id) {
        // Throws if the page is null, so callers make sure the page exists first.
        return page(tailoring, index).findViewById(id);
    }

    /** Clicks a view in the current page and lets the pager settle. */
    private static void click(TailoringActivity3 tailoring, int id) {
        assertTrue(page(tailoring, tailoring.viewPager.getCurrentItem()).findViewById(id).performClick());
        AppHost.waitFor(() -> true, 0);
    }

    /** Taps the card at position on a feature page. */
    private static void choose(TailoringActivity3 tailoring, int index, int position) {
        // The fabric page keeps its cards in fabric_recycler_view and the other feature pages in
        // recycler_view; scrolling first makes sure the holder at position is bound before it is
        // clicked.
        RecyclerView recycler = list(tailoring, index, index == FABRIC ? R.id.fabric_recycler_view : R.id.recycler_view);
        recycler.scrollToPosition(position);
        assertTrue(AppHost.waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null, 5000));
        assertTrue(recycler.findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    /** What the preview layer of a page shows: the image request Glide made for it. */
    private static String layer(TailoringActivity3 tailoring, int index, int id) {
        // Glide stores its request on the view under this tag; String.valueOf turns a missing
        // request into "null", so a contains check fails instead of throwing.
        Object request = page(tailoring, index).findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return String.valueOf(request);
    }

    /** The count on the action bar's cart badge. */
    private static int badge(androidx.appcompat.app.AppCompatActivity activity) throws Exception {
        ImageView icon = activity.getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        Drawable badge = ((LayerDrawable) icon.getDrawable()).findDrawableByLayerId(R.id.ic_badge);
        Field count = badge.getClass().getDeclaredField("count");
        count.setAccessible(true);
        return count.getInt(badge);
    }

    private static String title(android.app.Activity activity) {
        return ((TextView) ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar()
                .getCustomView().findViewById(R.id.title_text_view)).getText().toString();
    }

    private static List<JsonObject> cartItems() {
        // Keeps only the backend cart items whose nested shoppingCart id equals the current cart's
        // id; items with no shoppingCart are skipped, and order follows the backend's records.
        long cartId = ShoppingCartCompositeService.getInstance().getShoppingCartComposite().getShoppingCart().getId();
        List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonObject item : BackendServer.get().records("cartItems")) {
            JsonObject cart = item.getAsJsonObject("shoppingCart");
            if (cart != null && cart.get("id").getAsLong() == cartId) {
                items.add(item);
            }
        }
        return items;
    }

    /** Designs with the first collar (it takes buttons) and posts from the button page. */
    private static void designWithButtonsToCart(TailoringActivity3 tailoring) {
        // FABRIC through CUFF-1 is four clicks, from page 0 to page 4; one more reaches the button
        // page, and the last posts the item and moves to the cart.
        for (int page = FABRIC; page < CUFF; page++) {
            click(tailoring, R.id.thobe_feature_next_button);
        }
        assertEquals(CUFF, tailoring.viewPager.getCurrentItem());
        click(tailoring, R.id.thobe_feature_next_button);
        assertEquals(BUTTON, tailoring.viewPager.getCurrentItem());
        click(tailoring, R.id.thobe_feature_next_button);
        assertTrue(AppHost.waitFor(() -> tailoring.viewPager.getCurrentItem() == CART && !cartItems().isEmpty(), 10000));
    }

    @Test
    public void chooseFabricFiltersZoomsAndExplainsIcons() {
        TailoringActivity3 tailoring = openTailoring(AppHost.startToHome());
        FabricFragment2 fabrics = (FabricFragment2) tailoring.sectionsPagerAdapter.getItem(FABRIC);
        // The default catalogue has four fabrics, and the winter filter leaves two of them.
        assertEquals(4, fabrics.fabricAdapter.getItemCount());

        click(tailoring, R.id.winter_image_button);
        assertEquals(2, fabrics.fabricAdapter.getItemCount());
        for (Fabric fabric : fabrics.fabricAdapter.fabrics) {
            assertEquals(Fabric.Season.winter, fabric.getSeason());
        }
        // Choosing position 1 of the filtered list makes it the adapter's selected fabric.
        choose(tailoring, FABRIC, 1);
        assertEquals(fabrics.fabricAdapter.fabrics.get(1), tailoring.sectionsPagerAdapter.selectedFabric);
        click(tailoring, R.id.summer_image_button);
        assertEquals(Fabric.Season.summer, fabrics.fabricAdapter.fabrics.get(0).getSeason());
        click(tailoring, R.id.summer_and_winter_image_button);
        // The summer-and-winter filter brings back all four fabrics.
        assertEquals(4, fabrics.fabricAdapter.getItemCount());

        // The legend opens and closes.
        View legend = page(tailoring, FABRIC).findViewById(R.id.icons_dictionary_constraint_layout);
        // The legend handlers are called directly with a null view.
        tailoring.onFabricFragmentFabricIconsClicked(null);
        assertEquals(View.VISIBLE, legend.getVisibility());
        tailoring.onFabricFragmentIconsDictionaryCloseButtonClicked(null);
        assertEquals(View.GONE, legend.getVisibility());

        // The zoom button opens the fabric full screen.
        RecyclerView recycler = list(tailoring, FABRIC, R.id.fabric_recycler_view);
        // The zoom button on the first card opens FabricViewActivity, which must load its image
        // within 5000 ms and finish when closed.
        assertTrue(recycler.getChildAt(0).findViewById(R.id.view_image_floating_action_button).performClick());
        FabricViewActivity zoom = AppHost.startNext(FabricViewActivity.class);
        ImageView image = zoom.findViewById(R.id.touch_image_view);
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null, 5000));
        zoom.onCloseButtonClicked(null);
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void aFabricNewCustomersCannotHaveIsNotChosenForThem() {
        BackendServer backend = AppHost.prepare();
        JsonObject first = backend.catalogue().getAsJsonArray("fabrics").get(0).getAsJsonObject();
        // Marks the first fabric unavailable for new customers before tailoring opens; the flag is
        // reset in finally only after the screen has loaded, and the default selection must then
        // be the fabric at index 1.
        first.addProperty("availableForNewCustomers", false);
        TailoringActivity3 tailoring;
        try {
            tailoring = openTailoring(AppHost.startToHome());
        } finally {
            first.addProperty("availableForNewCustomers", true);
        }
        FabricFragment2 fabrics = (FabricFragment2) tailoring.sectionsPagerAdapter.getItem(FABRIC);
        assertEquals(fabrics.fabricAdapter.fabrics.get(1), tailoring.sectionsPagerAdapter.selectedFabric);
    }

    @Test
    public void designWithButtonsViewThobeAndAddToCart() {
        MainActivity main = AppHost.startToHome();
        TailoringActivity3 tailoring = openTailoring(main);
        // A white summer fabric: the white buttons match it.
        choose(tailoring, FABRIC, 0);
        click(tailoring, R.id.thobe_feature_next_button);
        assertEquals(COLLAR, tailoring.viewPager.getCurrentItem());
        assertEquals("\u0627\u062e\u062a\u0631 \u0627\u0644\u064a\u0627\u0642\u0629", title(tailoring)); // choose the collar
        AppHost.waitFor(() -> page(tailoring, COLLAR) != null, 5000);
        choose(tailoring, COLLAR, 0);
        // The layered preview: the chosen collar in the fabric's colour, with the matching buttons on it.
        assertTrue(AppHost.waitFor(() -> layer(tailoring, COLLAR, R.id.collar_buttons_image_view).contains("subFeatureUrl=/buttons/button1.png"), 5000));
        assertTrue(layer(tailoring, COLLAR, R.id.collar_image_view).contains("collar1.png?color=FFFFFF&iconType=preview"));

        // The "view thobe" handler opens ThobeFeaturesViewActivity, which must draw both the
        // collar buttons and the cuff before it is closed.
        tailoring.onThobeFeatureFragmentViewThobeFeaturesButtonClicked(null);
        ThobeFeaturesViewActivity view = AppHost.startNext(ThobeFeaturesViewActivity.class);
        assertTrue(AppHost.waitFor(() -> ((ImageView) view.findViewById(R.id.collar_buttons_image_view)).getDrawable() != null
                && ((ImageView) view.findViewById(R.id.cuff_image_view)).getDrawable() != null, 5000));
        view.onCloseButtonClicked(null);
        assertTrue(view.isFinishing());

        // COLLAR through CUFF is four clicks, from page 1 to page 5, the button page.
        for (int page = COLLAR; page <= CUFF; page++) {
            click(tailoring, R.id.thobe_feature_next_button);
        }
        assertEquals(BUTTON, tailoring.viewPager.getCurrentItem());
        assertEquals("\u0627\u062e\u062a\u0631 \u0627\u0644\u0632\u0631", title(tailoring)); // choose the button
        choose(tailoring, BUTTON, 1);
        // Position 1 on the button page is "Pearl Button", stored on the backend under button id
        // 5.
        assertEquals("Pearl Button", tailoring.sectionsPagerAdapter.selectedButton.getDisplayName());
        click(tailoring, R.id.thobe_feature_next_button);

        assertTrue(AppHost.waitFor(() -> tailoring.viewPager.getCurrentItem() == CART && !cartItems().isEmpty(), 10000));
        assertEquals(tailoring.getString(R.string.shopping_cart_text), title(tailoring));
        JsonObject item = cartItems().get(0);
        // A new design is posted with quantity 1, linked to the current customer.
        assertEquals(1, item.get("quantity").getAsInt());
        assertEquals(5, item.getAsJsonObject("button").get("id").getAsLong());
        assertEquals(CustomerService.getInstance().getCustomer().getId(),
                item.getAsJsonObject("customer").get("id").getAsLong());
        assertTrue(AppHost.screen(tailoring), AppHost.waitFor(() -> list(tailoring, CART, R.id.shopping_cart_recycler_view).getChildCount() == 1, 5000));
    }

    @Test
    public void buttonPageIsSkippedWithoutMatchingButtonsOrButtonedParts() {
        // A navy fabric no button matches, while the first collar (chosen by default) takes buttons.
        BackendServer backend = AppHost.prepare();
        // Recolours the fabric at index 3 to 000000 so that no button matches it, and puts back
        // 1F2A44 once the screen has loaded.
        JsonObject navy = backend.catalogue().getAsJsonArray("fabrics").get(3).getAsJsonObject();
        navy.addProperty("colorCode", "000000");
        TailoringActivity3 tailoring;
        try {
            tailoring = openTailoring(AppHost.startToHome());
        } finally {
            navy.addProperty("colorCode", "1F2A44");
        }
        choose(tailoring, FABRIC, 3);
        // Five clicks from FABRIC: the click on the cuff page passes over the button page and goes
        // straight to the cart, so the item has fabric id 4 and no button.
        for (int page = FABRIC; page <= CUFF; page++) {
            click(tailoring, R.id.thobe_feature_next_button);
        }
        assertTrue(AppHost.waitFor(() -> tailoring.viewPager.getCurrentItem() == CART && cartItems().size() == 1, 10000));
        assertEquals(4, cartItems().get(0).getAsJsonObject("fabric").get("id").getAsLong());
        assertTrue(cartItems().get(0).get("button") == null || cartItems().get(0).get("button").isJsonNull());

        // Continue shopping: a white fabric has buttons, but no chosen part takes them.
        click(tailoring, R.id.shopping_cart_back_button);
        assertEquals(FABRIC, tailoring.viewPager.getCurrentItem());
        choose(tailoring, FABRIC, 0);
        click(tailoring, R.id.thobe_feature_next_button);
        choose(tailoring, COLLAR, 1);
        click(tailoring, R.id.thobe_feature_next_button);
        choose(tailoring, PLACKET, 1);
        click(tailoring, R.id.thobe_feature_next_button);
        click(tailoring, R.id.thobe_feature_next_button);
        choose(tailoring, CUFF, 1);
        click(tailoring, R.id.thobe_feature_next_button);
        assertTrue(AppHost.waitFor(() -> tailoring.viewPager.getCurrentItem() == CART && cartItems().size() == 2, 10000));
        JsonObject second = cartItems().get(1);
        assertEquals(1, second.getAsJsonObject("fabric").get("id").getAsLong());
        // The second item must carry fabric id 1 and cuff type id 2, with no button.
        assertEquals(2, second.getAsJsonObject("cuffType").get("id").getAsLong());
        assertTrue(second.get("button") == null || second.get("button").isJsonNull());
    }

    @Test
    public void cartPageChangesQuantityWithVatPricesAndBadge() throws Exception {
        TailoringActivity3 tailoring = openTailoring(AppHost.startToHome());
        designWithButtonsToCart(tailoring);
        // One item in the cart shows as 1 on the badge.
        assertEquals(1, badge(tailoring));
        RecyclerView recycler = list(tailoring, CART, R.id.shopping_cart_recycler_view);
        assertTrue(AppHost.waitFor(() -> recycler.getChildCount() == 1, 5000));

        assertTrue(recycler.getChildAt(0).findViewById(R.id.increase_image_button).performClick());
        assertTrue(AppHost.waitFor(() -> cartItems().get(0).get("quantity").getAsInt() == 2, 10000));
        // The badge is polled through badgeOrZero so a failed read counts as 0 and the wait keeps
        // trying instead of throwing.
        AppHost.waitFor(() -> badgeOrZero(tailoring) == 2, 5000);
        assertEquals(2, badge(tailoring));
        double vat = BackendServer.get().settings().get("vatRate").getAsDouble();
        // The expected line total is unit price times quantity times (1 + VAT); for example, a
        // price of 100 with vatRate 0.15 gives 230. The shown text must start with that total
        // formatted without decimals, followed by a space.
        double total = cartItems().get(0).get("price").getAsDouble() * 2 * (1 + vat);
        String price = ((TextView) recycler.getChildAt(0).findViewById(R.id.price_text_view)).getText().toString();
        assertTrue(price, price.startsWith(sa.evlevio.thobiapp.constants.Constants.priceFormatterNoDecimals.format(total) + " "));
        assertEquals("2", ((TextView) recycler.getChildAt(0).findViewById(R.id.quantity_text_view)).getText().toString());
    }

    private static int badgeOrZero(TailoringActivity3 tailoring) {
        try {
            return badge(tailoring);
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void tailorWithItemsOpensTheCartWhereLinesChangeAndGo() throws Exception {
        MainActivity main = AppHost.startToHome();
        TailoringActivity3 tailoring = openTailoring(main);
        designWithButtonsToCart(tailoring);
        long itemId = cartItems().get(0).get("id").getAsLong();

        // With an item in the cart, the same tailor entry opens ShoppingCartActivity instead of
        // the tailoring screen.
        main.goToTailor(null);
        ShoppingCartActivity cart = AppHost.startNext(ShoppingCartActivity.class);
        assertTrue(AppHost.waitFor(() -> {
            RecyclerView recycler = cart.findViewById(R.id.shopping_cart_recycler_view);
            return recycler != null && recycler.getChildCount() == 1;
        }, 10000));
        RecyclerView recycler = cart.findViewById(R.id.shopping_cart_recycler_view);
        assertTrue(recycler.getChildAt(0).findViewById(R.id.increase_image_button).performClick());
        assertTrue(AppHost.waitFor(() -> BackendServer.get().record("cartItems", itemId).get("quantity").getAsInt() == 2, 10000));
        // The condition never holds, so this is a fixed 300 ms pause before the badge is read.
        AppHost.waitFor(() -> false, 300);
        assertEquals(2, badge(cart));
        assertTrue(recycler.getChildAt(0).findViewById(R.id.decrease_image_button).performClick());
        assertTrue(AppHost.waitFor(() -> BackendServer.get().record("cartItems", itemId).get("quantity").getAsInt() == 1, 10000));

        AppHost.waitFor(() -> false, 300);
        // Deleting the line removes the backend record, shows the no-content text and resets the
        // badge to 0.
        assertTrue(recycler.getChildAt(0).findViewById(R.id.delete_image_button).performClick());
        assertTrue(AppHost.waitFor(() -> BackendServer.get().record("cartItems", itemId) == null, 10000));
        assertTrue(AppHost.waitFor(() -> cart.findViewById(R.id.no_content_text_view).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, badge(cart));

        // Continue shopping opens the tailoring screen again.
        assertTrue(cart.findViewById(R.id.shopping_cart_back_button).performClick());
        AppHost.startNext(TailoringActivity3.class);
    }

    /** The server down when the item is posted, then when a cart line changes: the pages stay usable. */
    @Test
    public void failedPostOrCartChangeLeavesThePageUsable() {
        MainActivity main = AppHost.startToHome();
        TailoringActivity3 tailoring = openTailoring(main);
        for (int page = FABRIC; page <= CUFF; page++) {
            click(tailoring, R.id.thobe_feature_next_button);
        }
        assertEquals(BUTTON, tailoring.viewPager.getCurrentItem());
        // whileBackendDown runs the posting click with the server stopped and must return true;
        // afterwards the next button is visible and clickable again and the progress bar is
        // hidden, so a second click posts the item.
        assertTrue(AppHost.whileBackendDown(() -> click(tailoring, R.id.thobe_feature_next_button)));
        View next = page(tailoring, BUTTON).findViewById(R.id.thobe_feature_next_button);
        assertTrue(next.getVisibility() == View.VISIBLE && next.isClickable());
        assertEquals(View.GONE, page(tailoring, BUTTON).findViewById(R.id.posting_progress_bar).getVisibility());
        click(tailoring, R.id.thobe_feature_next_button);
        assertTrue(AppHost.waitFor(() -> tailoring.viewPager.getCurrentItem() == CART && !cartItems().isEmpty(), 10000));

        main.goToTailor(null);
        ShoppingCartActivity cart = AppHost.startNext(ShoppingCartActivity.class);
        assertTrue(AppHost.waitFor(() -> {
            RecyclerView recycler = cart.findViewById(R.id.shopping_cart_recycler_view);
            return recycler != null && recycler.getChildCount() == 1;
        }, 10000));
        RecyclerView recycler = cart.findViewById(R.id.shopping_cart_recycler_view);
        // A quantity change with the server down must also leave the cart's progress bar hidden.
        assertTrue(AppHost.whileBackendDown(() -> assertTrue(recycler.getChildAt(0).findViewById(R.id.increase_image_button).performClick())));
        assertEquals(View.GONE, cart.findViewById(R.id.posting_progress_bar).getVisibility());
    }

    @Test
    public void aCartItemSerializedBetweenScreensKeepsItsCollar() throws Exception {
        CollarType collar = new CollarType();
        collar.setId(7);
        collar.setName("Saudi");
        ShoppingCartItem item = new ShoppingCartItem();
        item.setCollarType(collar);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip, as used to pass an item between screens, must keep the
        // collar's id and name.
        new ObjectOutputStream(bytes).writeObject(item);
        ShoppingCartItem back = (ShoppingCartItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(7, back.getCollarType().getId());
        assertEquals("Saudi", back.getCollarType().getName());
    }

    @Test
    public void noFabricsMeansTheStoreIsClosed() {
        BackendServer backend = AppHost.prepare();
        // The closed catalogue has no fabrics, so the tailor entry leads to StoreIsClosedActivity;
        // the normal catalogue is reloaded in finally.
        backend.loadCatalogue("stubs/server/data/catalogue-closed.json");
        try {
            MainActivity main = AppHost.startToHome();
            main.goToTailor(null);
            StoreIsClosedActivity closed = AppHost.startNext(StoreIsClosedActivity.class);
            String screen = AppHost.screen(closed);
            assertTrue(screen, screen.contains("Store closed"));
            assertTrue(screen, screen.contains("We are restocking fabrics."));
            // The drawer is a plain panel: none of the menu entries that need onMenuItemClicked(View).
            assertNull(closed.findViewById(R.id.menu_home));
        } finally {
            backend.loadCatalogue("stubs/server/data/catalogue.json");
        }
    }

    /** How many entries the list of a page the pager restored holds: the fragment found by its tag, -1 while it has no list. */
    private static int shownCount(TailoringActivity3 tailoring, int index, int id) {
        // The pager's fragment is found by the tag "f" plus the page index; the result is -1 while
        // there is no fragment, view, list or adapter, otherwise the adapter's item count, which
        // can be 0.
        androidx.fragment.app.Fragment fragment = tailoring.getSupportFragmentManager().findFragmentByTag("f" + index);
        RecyclerView list = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void pagesComeBackWhenTheScreenIsRecreated() {
        AppHost.startToHome().goToTailor(null);
        // Takes the intent that goToTailor started and builds the activity through a controller so
        // it can be recreated.
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<TailoringActivity3> controller =
                org.robolectric.Robolectric.buildActivity(TailoringActivity3.class, intent).setup();
        assertTrue(AppHost.waitFor(() -> page(controller.get(), FABRIC) != null, 10000));
        // Rotated on the fabric page: the fabric and collar pages are restored.
        controller.recreate();
        assertTrue(AppHost.waitFor(() -> shownCount(controller.get(), FABRIC, R.id.fabric_recycler_view) == 4, 10000));
        // Rotated on the button page: the cuff, button and cart pages are restored.
        controller.get().viewPager.setCurrentItem(BUTTON, false);
        assertTrue(AppHost.waitFor(() -> page(controller.get(), CART) != null, 10000));
        controller.recreate();
        assertTrue(AppHost.waitFor(() -> shownCount(controller.get(), BUTTON, R.id.recycler_view) > 0
                && shownCount(controller.get(), CART, R.id.shopping_cart_recycler_view) >= 0, 10000));
        // From the restored cuff page, two "next" clicks reach the button page and then post to
        // the cart.
        controller.get().viewPager.setCurrentItem(CUFF, false);
        assertTrue(AppHost.waitFor(() -> shownCount(controller.get(), CUFF, R.id.recycler_view) > 0, 10000));
        // The design goes on from the restored pages to the cart.
        click(controller.get(), R.id.thobe_feature_next_button);
        click(controller.get(), R.id.thobe_feature_next_button);
        assertTrue(AppHost.waitFor(() -> controller.get().viewPager.getCurrentItem() == CART && !cartItems().isEmpty(), 10000));
    }
}
