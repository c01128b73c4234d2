/*
 * Shows a store-closed screen: a launch background loaded with Glide, plus a title and message
 * from ClientPropertiesService. Each text overrides the layout text only when it is non-null. The
 * home button, drawn as a menu icon, toggles the navigation drawer. The options menu is wrapped in
 * an ActionBarMenu that sets badges and handles item clicks. Alerts use the same deferral between
 * onPause and onResumeFragments as the other screens.
 */
package sa.evlevio.thobiapp;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu;

public class StoreIsClosedActivity extends androidx.appcompat.app.AppCompatActivity implements ActionBarMenu.ActionBarMenuListener {




    /**
     * Toggled by the home button in onOptionsItemSelected.
     */
    private DrawerLayout drawerLayout;
    /**
     * Null until onCreateOptionsMenu builds it, and onMenuItemClicked relies on it.
     */
    private ActionBarMenu actionBarMenu;


    public TextView titleTextView;
    public TextView messageTextView;





    /**
     * Set true in onPause and false in onResumeFragments. A dialog requested in between is held by
     * pendingShowDialog.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;




    private String dialogTag;







    /**
     * Shows the alert at once, or records it for onResumeFragments once state may already be
     * saved. dialogTag is passed as the fragment tag.
     */
    private void showDialog() {

        if (isStateAlreadySaved) {
            pendingShowDialog = true;

        } else {
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), dialogTag);
        }
    }








    ////////////////////////////////////////////////Activity LifeCycle Callbacks//////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_is_closed);




        drawerLayout = findViewById(R.id.drawer_layout);



        ImageView backgroundImageView = findViewById(R.id.background_image_view);
        // Glide is bound to the application context, so the load follows the application lifecycle
        // rather than this activity's.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);


        titleTextView = findViewById(R.id.title_text_view);
        messageTextView = findViewById(R.id.message_text_view);

        ClientPropertiesService service = ClientPropertiesService.getInstance();
        // The properties object must be non-null here, because both getters are called on it
        // without a check.
        ClientProperties properties = service.getClientProperties();

        if (properties.getStoreIsClosedTitle() != null)
            titleTextView.setText(properties.getStoreIsClosedTitle());
        if (properties.getStoreIsClosedMessage() != null)
            messageTextView.setText(properties.getStoreIsClosedMessage());



        getSupportActionBar().show();
        // Home-as-up shows the ic_menu icon. Its click arrives as android.R.id.home, which opens
        // or closes the drawer.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Builds the badge handler from the inflated menu. Returning true makes the menu visible.
        actionBarMenu = new ActionBarMenu(menu, this);
        actionBarMenu.setBadges();

        return true;
    }





    @Override
    public void onMenuItemClicked(MenuItem selectedMenuItem) {
        actionBarMenu.handleMenuItemClick(selectedMenuItem);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled here. Every other item goes to the superclass, which
        // returns its own result.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawers();
                else drawerLayout.openDrawer(Gravity.START);
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }





    @Override
    public void onPause(){
        super.onPause();

        isStateAlreadySaved = true;

    }


    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Refreshes the HTTP connection, then clears the flag before any deferred dialog is
        // replayed.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;

            showDialog();
        }

    }
    ////////////////////////////////////////////////Activity LifeCycle Callbacks//////////////////////////////////////////////////

}
