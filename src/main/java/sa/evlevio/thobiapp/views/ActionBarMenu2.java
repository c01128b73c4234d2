package sa.evlevio.thobiapp.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import sa.evlevio.thobiapp.AboutEvlevioActivity;
import sa.evlevio.thobiapp.ContactUsActivity;
import sa.evlevio.thobiapp.CustomerAccountRetrievalActivity;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.MainActivity;
import sa.evlevio.thobiapp.MyOrdersActivity;
import sa.evlevio.thobiapp.NotificationsActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.ShoppingCartActivity;
import sa.evlevio.thobiapp.StoreIsClosedActivity;
import sa.evlevio.thobiapp.TailoringActivity3;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;

/**
 * The custom action bar and drawer of most screens. It draws the cart and new-notification count
 * badges on the action-bar icons and opens the screen behind each icon or drawer item. The host
 * activity forwards its onMenuItemClicked calls (android:onClick of the icons and drawer items)
 * to handleMenuItemClick.
 */
public class ActionBarMenu2 {

    /** Implemented by the host activity; both methods forward to handleMenuItemClick. */
    public interface ActionBarMenuListener {
        void onMenuItemClicked(MenuItem item);
        void onMenuItemClicked(View view);
    }

    private final AppCompatActivity activity;
    private final LayerDrawable shoppingCartIcon;
    private final LayerDrawable notificationsIcon;

    /**
     * @param shoppingCartIcon  the cart icon's drawable, a layer list with an R.id.ic_badge layer
     * @param notificationsIcon the notifications icon's drawable in the same form, or null when the
     *                          action bar has no notifications icon
     */
    public ActionBarMenu2(AppCompatActivity activity, LayerDrawable shoppingCartIcon, LayerDrawable notificationsIcon) {
        this.activity = activity;
        this.shoppingCartIcon = shoppingCartIcon;
        this.notificationsIcon = notificationsIcon;
    }

    /** Redraws the badges from the cached cart and the stored new-notification count. */
    public void setBadges() {
        setBadge(shoppingCartIcon, countShoppingCartItems());
        if (notificationsIcon != null)
            setBadge(notificationsIcon, countNewNotifications());
    }

    public void handleMenuItemClick(View view) {
        navigate(activity, view.getId());
    }

    public void handleMenuItemClick(MenuItem item) {
        navigate(activity, item.getItemId());
    }

    /** Puts a badge with the count into the R.id.ic_badge layer of the icon. */
    static void setBadge(LayerDrawable icon, int count) {
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, new BadgeDrawable(count));
        icon.invalidateSelf();
    }

    /** The sum of the quantities in the cached cart, 0 when no cart is cached yet. */
    static int countShoppingCartItems() {
        ShoppingCartComposite cart = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();
        if (cart == null || cart.getShoppingCartItems() == null)
            return 0;
        return cart.calculateNumberOfShoppingCartItems();
    }

    /**
     * The count kept by EvlevioFirebaseMessagingService and reset by NotificationsActivity. It is
     * stored as a quoted JSON string, and there is no file before the first notification.
     */
    private static int countNewNotifications() {
        String json = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(),
                Constants.NUMBER_OF_NEW_NOTIFICATIONS);
        if (json == null)
            return 0;
        String number = json.replace("\"", "").trim();
        return number.isEmpty() ? 0 : Integer.parseInt(number);
    }

    /**
     * Closes the drawer if it is open, then opens the screen for the clicked id. Ids without a
     * screen, and the screen already shown, do nothing more.
     */
    static void navigate(Activity activity, int id) {
        View drawer = activity.findViewById(R.id.drawer_layout);
        if (drawer instanceof DrawerLayout && ((DrawerLayout) drawer).isDrawerOpen(Gravity.START))
            ((DrawerLayout) drawer).closeDrawers();

        Class<?> target;
        if (id == R.id.shopping_cart_image_view || id == R.id.menu_shopping_cart || id == R.id.menu_tailoring)
            target = tailoringTarget();
        else if (id == R.id.notifications_image_view || id == R.id.menu_notifications)
            target = NotificationsActivity.class;
        else if (id == R.id.menu_home)
            target = MainActivity.class;
        else if (id == R.id.menu_my_orders)
            target = MyOrdersActivity.class;
        else if (id == R.id.menu_contact_us)
            target = ContactUsActivity.class;
        else if (id == R.id.menu_about)
            target = AboutEvlevioActivity.class;
        else if (id == R.id.menu_account_retrieval)
            target = CustomerAccountRetrievalActivity.class;
        else
            return;

        if (target == activity.getClass())
            return;
        Intent intent = new Intent(activity, target);
        if (target == MainActivity.class)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The same rule as MainActivity.goToTailor: no fabrics means the store is closed; otherwise a
     * cart with items opens the cart, and an empty one opens tailoring.
     */
    private static Class<?> tailoringTarget() {
        List<Fabric> fabrics = ThobeFeaturesService.getInstance().getThobeFeatures().getFabrics();
        ShoppingCartComposite cart = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();
        if (fabrics == null || fabrics.size() == 0)
            return StoreIsClosedActivity.class;
        if (cart.getShoppingCartItems() != null && cart.getShoppingCartItems().size() != 0)
            return ShoppingCartActivity.class;
        return TailoringActivity3.class;
    }

    /** A red circle with the white count in the top corner of the icon; nothing when the count is 0. */
    private static class BadgeDrawable extends Drawable {

        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int count;

        BadgeDrawable(int count) {
            this.count = count;
            circlePaint.setColor(Color.RED);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            if (count == 0)
                return;
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius, centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            String text = count > 99 ? "99+" : String.valueOf(count);
            textPaint.setTextSize(radius * (text.length() > 1 ? 1.1f : 1.4f));
            canvas.drawText(text, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        /** Ignored, so that tinting the icon leaves the badge red. */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
