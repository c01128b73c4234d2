/*
 * Shows customer-service contact details over a background image and turns taps on them into
 * outside intents: a dial screen, an email chooser and a messaging link. onCreate fills the phone
 * and messaging text views from ClientPropertiesService, and the intent methods later read their
 * targets straight from those views, so whatever text is displayed is what gets used. The action
 * bar, drawer toggle and deferred-dialog handling work as on the about screen, and each fragment
 * resume also calls HttpConnectionRefreshAsyncTask.refresh().
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

public class ContactUsActivity extends androidx.appcompat.app.AppCompatActivity implements ActionBarMenu2.ActionBarMenuListener {
    private DrawerLayout drawerLayout;
    private TextView mobileTextView;
    private TextView emailTextView;
    private TextView whatsAppTextView;
    private String dialogTag;
    private ActionBarMenu2 actionBarMenu;

    public ContactUsActivity() {
        isStateAlreadySaved = false;
        pendingShowDialog = false;
    }

    /**
     * While the saved-state flag is set, the request is recorded in pendingShowDialog instead,
     * because a fragment transaction after state saving can fail; onResumeFragments replays it.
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
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; a view
     * showing 0500 gives the URI tel:0500. A SecurityException from starting it is swallowed,
     * leaving the screen unchanged.
     */
    public void intentToDialer(View view) {
        Uri number = Uri.parse("tel:" + mobileTextView.getText().toString());
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        try {
            startActivity(callIntent);
        } catch (SecurityException e) {
        }
    }

    public void intentToEmail(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipients, here a single one read from the email view,
        // and the chooser is given an empty title.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailTextView.getText().toString()});
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    public void intentToWhatsApp(View view) {
        // The literal 966 is put in front of the displayed number, so a view showing 500 yields
        // phone=966500.
        String uri = "https://api.whatsapp.com/send?phone=966" + whatsAppTextView.getText().toString();
        try {
            // The lookup is only a presence check: if the package is not installed,
            // NameNotFoundException skips the intent and nothing happens.
            EvlevioApp.getInstance().getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(uri));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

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
        setContentView(R.layout.activity_contact_us);
        drawerLayout = findViewById(R.id.drawer_layout);
        ImageView backgroundImageView = findViewById(R.id.background_image_view);
        mobileTextView = findViewById(R.id.mobile_text_view);
        whatsAppTextView = findViewById(R.id.whatsapp_text_view);
        emailTextView = findViewById(R.id.email_text_view);

        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);

        getSupportActionBar().show();
        // Show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.title_activity_contact_us);
        // Throws ClassCastException unless the cart image's drawable is a LayerDrawable.
        LayerDrawable icon = (LayerDrawable)((ImageView)getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view)).getDrawable();
        this.actionBarMenu = new ActionBarMenu2(this, icon, null);
        this.actionBarMenu.setBadges();

        // Update the contact mobile number
        ClientProperties clientProperties = ClientPropertiesService.getInstance().getClientProperties();
        // The phone and messaging views both show the same customer-service number, so dialling
        // and messaging target one value.
        mobileTextView.setText(clientProperties.getCustomerServiceContactNumber());
        whatsAppTextView.setText(clientProperties.getCustomerServiceContactNumber());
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
        // Runs on every fragment resume, before the saved-state flag is cleared and any pending
        // dialog is shown.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;
        if (pendingShowDialog) {
            pendingShowDialog = false;
            showDialog();
        }
    }
}
