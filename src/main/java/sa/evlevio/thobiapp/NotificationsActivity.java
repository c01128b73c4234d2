/*
 * Shows the user's messages in a scrolling list that is loaded asynchronously, with a custom
 * action bar. onCreate inflates the layout, registers this activity as the MessagesService
 * listener and starts the fetch, then sets up the action bar title and cart badge through
 * ActionBarMenu2. When a Messages result arrives, onAsyncServiceCallSuccess binds the combined
 * list to a MessageAdapter and resets the stored new-notification count to "0", or shows the
 * no-content text when the list is empty or null. Dialogs are held back between onPause and
 * onResumeFragments, using isStateAlreadySaved and pendingShowDialog, so no fragment transaction
 * is committed after the state is saved.
 */
package sa.evlevio.thobiapp;

import android.app.ActionBar;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import sa.evlevio.thobiapp.adapters.MessageAdapter;
import sa.evlevio.thobiapp.beans.Messages;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.MessagesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

public class NotificationsActivity extends androidx.appcompat.app.AppCompatActivity
        implements EvlevioService.EvlevioServiceListener,ActionBarMenu2.ActionBarMenuListener {

    // Constant(s)
    private static final String TAG = "NotificationsActivity";

    // Instance variable(s)
    private boolean isStateAlreadySaved = false;
    /**
     * Set when a dialog was requested while the state was saved; onResumeFragments clears it and
     * shows the dialog then.
     */
    private boolean pendingShowDialog = false;
    private String dialogTag;

    private RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    public TextView noContentText;

    private DrawerLayout drawerLayout;

    private ActionBarMenu2 actionBarMenu;

    /**
     * Committing a DialogFragment after onSaveInstanceState throws IllegalStateException, so the
     * request is only recorded while the state is saved.
     */
    private void showDialog() {

        if (isStateAlreadySaved) {

            pendingShowDialog = true;

        } else {

            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), dialogTag);

        }

    }

    @Override
    public void onAsyncServiceCallFailure(Exception exception) {

    }

    @Override
    public void onAsyncServiceCallSuccess(Object object) {

        // Results of any other type are ignored and leave the screen as it is.
        if (object instanceof Messages) {

            List list = ((Messages) object).combineMessages();

            // The list view is looked up on every callback, because onCreate never stores it.
            recyclerView = findViewById(R.id.notifications_recycler_view);

            if ((list != null) && (!list.isEmpty())) {

                noContentText.setVisibility(View.INVISIBLE);

                Log.d(TAG, "Callback .onAsyncServiceCallSuccess(): list size is " + list.size());

                // Use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                recyclerView.setHasFixedSize(true);

                // Use a linear layout manager
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                // Specify the adapter
                adapter = new MessageAdapter(list);
                recyclerView.setAdapter(adapter);

                // Writes the serialized "0" under the file name numberOfNewNotifications once the
                // list is shown, and the log reads it back to confirm the write.
                EvlevioObjectToJsonSerializer serializer = EvlevioObjectToJsonSerializer.getInstance();
                InternalStorageFileIO.writeJsonToFileSystem
                        (EvlevioApp.getInstance(), serializer.serialize("0"),
                                "numberOfNewNotifications");
                Log.d("NewNotifications", InternalStorageFileIO.readJsonFromFileSystem
                        (EvlevioApp.getInstance(), "numberOfNewNotifications"));

            } else {

                // A null list and an empty list both end in the no-content text; only null is
                // logged.
                if (list == null) {
                    Log.d(TAG, "messageList is null");
                }

                noContentText.setVisibility(View.VISIBLE);

            }
        }

    }

    public void onBurgerMenuClicked(View view) {

        // Toggles the start drawer, so the same burger button both opens and closes it.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"in on create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        drawerLayout = findViewById(R.id.drawer_layout);

        ImageView backgroundImageView = findViewById(R.id.background_image_view);

        Glide.with(EvlevioApp.getInstance())
                .load(R.drawable.launch_image)
                .into(backgroundImageView);

        noContentText = findViewById(R.id.no_content_text_view);

        // The listener is set before the fetch starts, so the result comes back to this activity.
        MessagesService messagesService = MessagesService.getInstance();
        messagesService.setListener(this);
        messagesService.getMessagesAsync();

        // Customize the action bar.
        getSupportActionBar().show();
        // DISPLAY_SHOW_CUSTOM makes the bar show only the custom layout, so the title is set on
        // that layout's own text view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        // Set action bar title text.
        TextView titleTextView =
                (TextView) getSupportActionBar().getCustomView().
                        findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.title_activity_notifications);
        // Setup the shopping cart badge on the action bar.
        ImageView shoppingCartImageView =
                getSupportActionBar().getCustomView().
                        findViewById(R.id.shopping_cart_image_view);
        // The cart image's drawable must be a LayerDrawable; it is passed to ActionBarMenu2, and
        // setBadges() is then called on it.
        LayerDrawable layerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();
        actionBarMenu = new ActionBarMenu2(this,layerDrawable,null);
        actionBarMenu.setBadges();

    }

    /**
     * Both overloads hand the click to the same ActionBarMenu2 instance made in onCreate.
     */
    @Override
    public void onMenuItemClicked(MenuItem item){

        actionBarMenu.handleMenuItemClick(item);
    }
    @Override
    public void onMenuItemClicked(View view){

        actionBarMenu.handleMenuItemClick(view);
    }

    @Override
    public void onPause() {

        super.onPause();

        // From here on, fragment commits may come after the state is saved, so showDialog defers.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments() {

        super.onResumeFragments();

        // The connection refresh runs each time fragments resume, before any deferred dialog is
        // shown.
        HttpConnectionRefreshAsyncTask.refresh();


        // Cleared before the pending check so that showDialog takes its direct branch instead of
        // deferring again.
        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;

            showDialog();

        }

    }



}
