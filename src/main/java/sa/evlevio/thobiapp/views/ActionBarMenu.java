package sa.evlevio.thobiapp.views;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import sa.evlevio.thobiapp.R;

/**
 * The options-menu form of {@link ActionBarMenu2}, for screens that inflate R.menu.main_menu: it
 * draws the cart badge on the menu_shopping_cart item and opens the same screens.
 */
public class ActionBarMenu {

    /** Implemented by the host activity; the menu items' android:onClick calls it. */
    public interface ActionBarMenuListener {
        void onMenuItemClicked(MenuItem item);
    }

    private final Menu menu;
    private final AppCompatActivity activity;

    public ActionBarMenu(Menu menu, AppCompatActivity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    /** Redraws the cart badge from the cached cart. */
    public void setBadges() {
        MenuItem cartItem = menu.findItem(R.id.menu_shopping_cart);
        Drawable icon = cartItem == null ? null : cartItem.getIcon();
        if (icon instanceof LayerDrawable)
            ActionBarMenu2.setBadge((LayerDrawable) icon, ActionBarMenu2.countShoppingCartItems());
    }

    public void handleMenuItemClick(MenuItem item) {
        ActionBarMenu2.navigate(activity, item.getItemId());
    }
}
