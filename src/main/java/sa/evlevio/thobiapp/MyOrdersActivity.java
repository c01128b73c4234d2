/*
 * Lists the user's orders and lets them view an order's items and pay for an order online.
 * onCreate registers the activity as listener on the shared OrderCompositeService and requests the
 * orders. Every reply arrives in the same onAsyncServiceCallSuccess, so boolean waiting flags tell
 * an items list from the orders list, and an amount-patch Order from other replies. Tapping pay
 * starts OnlinePaymentActivity under request code 1. onActivityResult then shows a fading success
 * or failure banner, patches the paid amount on success, and restarts this activity to reload the
 * list. Dialog requests made while the state is saved are held until onResumeFragments.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import sa.evlevio.thobiapp.adapters.MyOrdersAdapter;
import sa.evlevio.thobiapp.adapters.OrdersItemsAdapter;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.OrderCompositeService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

public class MyOrdersActivity extends androidx.appcompat.app.AppCompatActivity implements EvlevioService.EvlevioServiceListener, ActionBarMenu2.ActionBarMenuListener {

    private static final String TAG = "MyOrdersActivity";
    public ProgressBar postingProgressBar;
    public TextView noContentText;
    public RecyclerView.Adapter adapter;
    public RecyclerView.Adapter orderItemsAdapter;
    /**
     * Set in onPause and cleared in onResumeFragments; while it is true, showDialog defers the
     * dialog.
     */
    private boolean isStateAlreadySaved = false;
    /**
     * Notes a dialog request made while the state was saved, so onResumeFragments shows it once.
     */
    private boolean pendingShowDialog = false;
    private String dialogTag;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * True from an items request until its success or failure callback. It blocks further info
     * taps and routes the next List reply to the items overlay instead of the orders list.
     */
    private boolean calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack;
    private RecyclerView orderItemsRecyclerView;
    private RecyclerView.LayoutManager orderItemsLayoutManager;
    private ConstraintLayout orderItemsConstraintLayout;
    private ImageView orderItemsBackgroundImageView;
    private DrawerLayout drawerLayout;
    private ActionBarMenu2 actionBarMenu;
    /**
     * Blocks a second payment launch until onActivityResult clears it.
     */
    private boolean startedOnlinePaymentActivityAndWaitingForTheCallBack;
    /**
     * Order being paid. onActivityResult reads its id and total for the amount patch and then
     * clears it.
     */
    private Order payableOrder;
    /**
     * Set while the amount patch is outstanding, so that its Order reply can be recognised.
     */
    private boolean calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack;

    private void showDialog() {
        if (isStateAlreadySaved) {
            pendingShowDialog = true;
        } else {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.show(getSupportFragmentManager(), dialogTag);
        }
    }

    /**
     * Callers pass 1 for success and 2 for failure; the matching banner layout is looked up and
     * animated. The banner fades in after a 300 ms offset. When that ends, a fade-out with a 6000
     * ms offset starts, and when that ends the activity reloads. The banner therefore stays about
     * 6.3 seconds plus both animation durations before the reload.
     */
    private void showPaymentAlert(int failOrSucceed) {
        int res = 0;
        ViewGroup viewGroup = null;
        switch (failOrSucceed) {
            case 0:
                break;
            case 1:
                res = R.id.payment_succeed_alert_constraint_layout;
                viewGroup = (ViewGroup) findViewById(res);
                break;
            case 2:
                res = R.id.payment_failed_alert_constraint_layout;
                viewGroup = (ViewGroup) findViewById(res);
                break;
        }

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setStartOffset(6000);
        final int finalFailOrSucceed = failOrSucceed;
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reloads after either outcome, so the list reflects the order's state after
                // payment.
                if (finalFailOrSucceed == 1 || finalFailOrSucceed == 2) {
                    reloadMyOrderActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setStartOffset(300);
        final ViewGroup finalViewGroup = viewGroup;
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the fade-out onto the end of the fade-in, so the banner appears, waits
                // and then fades out.
                finalViewGroup.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewGroup.startAnimation(fadeInAnimation);
    }

    /**
     * Hides the items overlay and drops its recycler view, adapter, layout manager and background
     * view; the next items reply looks these up again. The overlay layout reference itself is
     * kept, so onBackPressed can still test its visibility.
     */
    public void dismissOrderItemsView() {
        orderItemsConstraintLayout.setVisibility(View.GONE);
        orderItemsRecyclerView = null;
        orderItemsAdapter = null;
        orderItemsLayoutManager = null;
        orderItemsBackgroundImageView = null;
    }

    /**
     * Acts only on request code 1 from the payment screen. Result 1 means success, 3 means a plain
     * reload, and 2 or any other code means failure. On every call the pending order and the
     * payment flag are cleared afterwards, which lets the next pay tap through.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Hides the progress bar that onOrderPayImageButtonClicked showed before launching
            // payment.
            postingProgressBar.setVisibility(View.GONE);
            switch (resultCode) {
                case 1:
                    showPaymentAlert(1);
                    OrderCompositeService orderCompositeService = OrderCompositeService.getInstance();
                    orderCompositeService.setListener(this);
                    // The flag is set before the request so that the Order reply is matched in
                    // onAsyncServiceCallSuccess. payableOrder is still set here, because it is
                    // cleared only after this switch.
                    calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack = true;
                    orderCompositeService.patchOrderElectronicPaymentAmount(payableOrder.getId(), payableOrder.getTotalAmount());
                    break;
                case 3:
                    reloadMyOrderActivity();
                    break;
                case 2:
                default:
                    showPaymentAlert(2);
                    break;
            }
        }
        payableOrder = null;
        startedOnlinePaymentActivityAndWaitingForTheCallBack = false;
    }

    /**
     * Turns the exception into a dialog tag, then shows the alert dialog or defers it while the
     * state is saved.
     */
    @Override
    public void onAsyncServiceCallFailure(Exception exception) {
        // A failed items request lets the next info tap ask again.
        calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack = false;
        dialogTag = ExceptionsHandler.generateExceptionTag(exception);
        showDialog();
    }

    /**
     * Replies are told apart by type and by the waiting flags. A List while an items request is
     * pending fills and shows the items overlay, and any other List fills the main orders list. An
     * Order while the amount patch is pending only clears that flag. Null and other types are
     * ignored.
     */
    @Override
    public void onAsyncServiceCallSuccess(Object ordersListObject) {
        if (ordersListObject != null && ordersListObject instanceof List) {
            if (calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack) {
                List orderItemsList = (List) ordersListObject;
                Log.d(TAG, "Callback .onAsyncServiceCallSuccess(): orderItemsList size is " + orderItemsList.size());
                // Cleared here so that a later List reply is treated as the orders list again and
                // the info button accepts taps.
                calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack = false;

                orderItemsRecyclerView = (RecyclerView) findViewById(R.id.order_items_recycler_view);
                orderItemsRecyclerView.setHasFixedSize(true);
                orderItemsLayoutManager = new LinearLayoutManager(this);
                orderItemsRecyclerView.setLayoutManager(orderItemsLayoutManager);
                orderItemsAdapter = new OrdersItemsAdapter(orderItemsList, this);
                orderItemsRecyclerView.setAdapter(orderItemsAdapter);

                orderItemsConstraintLayout = (ConstraintLayout) findViewById(R.id.order_items_constraint_layout);
                orderItemsBackgroundImageView = (ImageView) findViewById(R.id.order_items_background_image_view);

                // Loads the launch image as the overlay background through Glide, bound to the
                // application instance rather than to this activity.
                Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(orderItemsBackgroundImageView);

                orderItemsConstraintLayout.setVisibility(View.VISIBLE);

                return;

            } else {
                recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

                List<Order> ordersList = (List<Order>) ordersListObject;
                // An empty list shows the no-content text. Otherwise the text is set INVISIBLE, so
                // it is hidden but still takes its space in the layout.
                if (ordersList.isEmpty()) {
                    noContentText.setVisibility(View.VISIBLE);
                } else {
                    noContentText.setVisibility(View.INVISIBLE);
                }

                Log.d(TAG, "Callback .onAsyncServiceCallSuccess(): list size is " + ordersList.size());

                recyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                // Each orders reply builds a new adapter and layout manager, replacing any earlier
                // ones.
                adapter = new MyOrdersAdapter(ordersList, this);
                recyclerView.setAdapter(adapter);
            }
        } else if (ordersListObject != null && ordersListObject instanceof Order) {
            if (calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack) {
                // Nothing to do now
                calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible items overlay. Only when there is no overlay, or it is
        // hidden, does the activity handle back the usual way.
        if (orderItemsConstraintLayout != null && orderItemsConstraintLayout.getVisibility() == View.VISIBLE) {
            dismissOrderItemsView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the start-edge drawer if it is closed; otherwise it closes all open drawers.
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
        setContentView(R.layout.activity_my_orders);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ImageView activityBackgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(activityBackgroundImageView);

        noContentText = (TextView) findViewById(R.id.no_content_text_view);
        postingProgressBar = (ProgressBar) findViewById(R.id.posting_progress_bar);
        // All waiting flags start false, so the first List reply is treated as the orders list.
        calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack = false;
        startedOnlinePaymentActivityAndWaitingForTheCallBack = false;
        calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack = false;

        OrderCompositeService orderCompositeService = OrderCompositeService.getInstance();
        orderCompositeService.setListener(this);
        // Sets this activity as listener before requesting the orders. The reply comes back
        // through onAsyncServiceCallSuccess or onAsyncServiceCallFailure.
        orderCompositeService.getOrdersAsync();

        getSupportActionBar().show();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display custom view
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.title_activity_my_orders);

        ImageView shoppingImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        // The cart icon must be a LayerDrawable or this cast throws; ActionBarMenu2 receives it
        // before setBadges is called.
        LayerDrawable shoppingLayerDrawable = (LayerDrawable)shoppingImageView.getDrawable();

        actionBarMenu = new ActionBarMenu2(this, shoppingLayerDrawable, null);
        actionBarMenu.setBadges();
    }

    /**
     * Both listener overloads forward to the ActionBarMenu2 built in onCreate.
     */
    @Override
    public void onMenuItemClicked(MenuItem item) {
        actionBarMenu.handleMenuItemClick(item);
    }

    @Override
    public void onMenuItemClicked(View view) {
        actionBarMenu.handleMenuItemClick(view);
    }

    /**
     * Ignores further taps until the items result or its failure arrives.
     */
    public void onOrderInfoImageButtonClicked(long orderId) {
        if (!calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack) {
            calledGetNonCanceledOrderItemsAsyncAndWaitingForTheCallBack = true;
            // Sets this activity as the service listener again before each items request, so the
            // reply returns here.
            OrderCompositeService orderCompositeService = OrderCompositeService.getInstance();
            orderCompositeService.setListener(this);
            orderCompositeService.getNonCanceledOrderItemsAsync(orderId);
        }
    }

    public void onOrderItemsClicked(View view) {
    }

    public void onOrderItemsCloseButtonClicked(View view) {
        dismissOrderItemsView();
    }

    /**
     * Ignores taps while a payment is already in progress. Otherwise it stores the order, shows
     * the progress bar and starts OnlinePaymentActivity. The total and id go as the extras
     * "Payable Amount" and "Order Id", under request code 1, which onActivityResult checks.
     */
    public void onOrderPayImageButtonClicked(Order payableOrder) {

        if (!startedOnlinePaymentActivityAndWaitingForTheCallBack) {
            startedOnlinePaymentActivityAndWaitingForTheCallBack = true;
            this.payableOrder = payableOrder;
            postingProgressBar.setVisibility(View.VISIBLE);
            Intent intent = new Intent(EvlevioApp.getInstance(), OnlinePaymentActivity.class);
            intent.putExtra("Payable Amount", payableOrder.getTotalAmount());
            intent.putExtra("Order Id", payableOrder.getId());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResumeFragments, dialog requests are queued rather than shown.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs the HttpConnectionRefreshAsyncTask refresh on every resume. The saved-state flag is
        // cleared before a deferred dialog is replayed, since showDialog would defer again while
        // the flag is set.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;
        if (pendingShowDialog) {
            // Cleared before showDialog so the deferred dialog is shown once.
            pendingShowDialog = false;
            showDialog();
        }
    }

    /**
     * Starts a new instance of this activity and finishes this one. The new onCreate requests the
     * orders again, so the list is fetched fresh.
     */
    public void reloadMyOrderActivity() {
        Intent intent = new Intent(EvlevioApp.getInstance(), MyOrdersActivity.class);
        startActivity(intent);
        this.finish();
    }
}
