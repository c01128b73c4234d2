/*
 * Shows a static infographic image inside a drawer layout, under a custom action bar that carries
 * a title and a cart icon whose menu handling is delegated to an ActionBarMenu2. onCreate builds
 * the views and that menu helper, and both onMenuItemClicked overloads and the burger toggle act
 * on what it created. onPause and onResumeFragments keep a saved-state flag, so a dialog request
 * made while state is saved is postponed and replayed on the next resume.
 */
package sa.evlevio.thobiapp;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

public class AboutEvlevioActivity extends androidx.appcompat.app.AppCompatActivity implements ActionBarMenu2.ActionBarMenuListener {
    private String dialogTag;
    private DrawerLayout drawerLayout;
    private ActionBarMenu2 actionBarMenu;

    public AboutEvlevioActivity() {
        isStateAlreadySaved = false;
        pendingShowDialog = false;
    }

    /**
     * Showing a dialog fragment after the activity state is saved can fail in the fragment
     * manager, so while the flag is set the request is only recorded, and onResumeFragments calls
     * this again later.
     */
    private void showDialog() {
        if (isStateAlreadySaved) {
            pendingShowDialog = true;
            return;
        }

        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.show(getSupportFragmentManager(), dialogTag);
    }

    /**
     * Toggles the start-edge drawer: if it is open every drawer is closed, otherwise it is opened;
     * the View parameter gives the method the signature that layout click handlers need.
     */
    public void onBurgerMenuClicked(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_evlevio);
        drawerLayout = findViewById(R.id.drawer_layout);
        ImageView image = findViewById(R.id.about_evlevio_image_view);

        // Loading through the application instance ties the Glide request to the application
        // rather than to this activity.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.evlevio_infographic_v2).into(image);

        getSupportActionBar().show();
        // Show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.title_activity_about_evlevio);
        // Throws ClassCastException unless the cart image's drawable is a LayerDrawable.
        LayerDrawable icon = (LayerDrawable)((ImageView)getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view)).getDrawable();
        this.actionBarMenu = new ActionBarMenu2(this, icon, null);
        this.actionBarMenu.setBadges();
    }

    @Override
    public void onMenuItemClicked(MenuItem menuItem) { this.actionBarMenu.handleMenuItemClick(menuItem); }
    @Override
    public void onMenuItemClicked(View view) {
        this.actionBarMenu.handleMenuItemClick(view);
    }

    /**
     * Set by {@link #onPause()} as a state already saved in that callback.
     */
    private boolean isStateAlreadySaved;

    /**
     * Set by {@link #showDialog()} when the state is already saved.
     */
    private boolean pendingShowDialog;

    @Override
    public void onPause() {
        super.onPause();
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        isStateAlreadySaved = false;
        if (pendingShowDialog) {
            pendingShowDialog = false;
            showDialog();
        }
    }
}
