/*
 * Shows the shopping cart items in a list and lets the user pick whose measurements apply to the
 * order from a spinner. The item list comes from the caller or, failing that, from
 * ShoppingCartCompositeService, and ShoppingCartAdapter2 shares it. The adapter reports delete and
 * quantity clicks back here, and they are forwarded to the host activity when it is one of three
 * known types. Each spinner selection sets nextActivityIndex and the label and enabled state of
 * the next button. getInstance must build the fragment so that its arguments carry the subject
 * names onCreate reads, and the host must implement ShoppingCartFragmentListener or attaching
 * fails.
 */
package sa.evlevio.thobiapp.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.CheckoutActivity2;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.ShoppingCartActivity;
import sa.evlevio.thobiapp.TailoringActivity3;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.adapters.ShoppingCartAdapter2;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.views.EvlevioButton;

public class ShoppingCartFragment2 extends Fragment implements ShoppingCartAdapter2.ShoppingCartAdapterListener {
    View view;
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    ShoppingCartFragmentListener shoppingCartFragmentListener;
    /**
     * The cart RecyclerView adapter. onCreateView also declares a local ArrayAdapter named adapter
     * for the spinner, but that local variable does not replace this field.
     */
    public RecyclerView.Adapter adapter;
    private RecyclerView shoppingCartRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The same list object as the caller's or the service's. Quantity changes are made on its
     * items in place rather than on a copy.
     */
    private List<ShoppingCartItem> shoppingCartItemList;
    public EvlevioButton shoppingCartNextButton;
    public EvlevioButton shoppingCartBackButton ;
    public ProgressBar postingProgressBar;
    public TextView noContentText;
    public ImageView spinnerBorder ;
    /**
     * Positions 0 and 1 hold the two fixed entries, and position i + 2 holds the caller's subject
     * i. A caller list of three names gives five spinner entries.
     */
    private List<String> subjectNameList ;
    public Spinner spinner ;
    public TextView subjectNameLabel ;
    /**
     * Stores a raw spinner position that already includes the +2 offset. Subject 0 is stored as 2.
     */
    private int spinnerSelectedSubjectIndex ;
    /**
     * The values nextActivityIndex can take besides -1. Position 1 maps to 1, and any position of
     * 2 or more maps to 2.
     */
    public final int MeasurementMethodActivityIndex = 1, checkOutActivityIndex = 2;
    /**
     * -1 means no next step is chosen. It stays -1 until the spinner listener picks position 1 or
     * higher.
     */
    public int nextActivityIndex ;

    /**
     * Builds the fragment from the caller's lists. The item list is kept by reference, so quantity
     * changes made here are seen by the caller. The subject names are copied before the two fixed
     * entries are prepended, and the arguments bundle keeps that copy.
     */
    public static ShoppingCartFragment2 getInstance(List<ShoppingCartItem> shoppingCartItems, List<String> subjectNames, int previousSubjectIndex) {
        ShoppingCartFragment2 shoppingCartFragment2 = new ShoppingCartFragment2();
        Bundle bundle = new Bundle();
        shoppingCartFragment2.setArguments(bundle);
        shoppingCartFragment2.shoppingCartItemList = shoppingCartItems;
        shoppingCartFragment2.subjectNameList = new ArrayList<>(subjectNames);
        shoppingCartFragment2.subjectNameList.add(0, "اضغط هنا للاختيار");
        shoppingCartFragment2.subjectNameList.add(1, "مقاسات جديدة");
        // The cast succeeds because subjectNameList was just assigned a new ArrayList.
        bundle.putStringArrayList("subjectNameList", (ArrayList<String>) shoppingCartFragment2.subjectNameList);
        // Subject entries are shifted by the two fixed entries added above
        shoppingCartFragment2.spinnerSelectedSubjectIndex = previousSubjectIndex + 2;
        // Starts with no next step. Only the spinner listener changes it.
        shoppingCartFragment2.nextActivityIndex = -1 ;
        return shoppingCartFragment2;
    }


    /**
     * An empty constructor lets the system re-create the fragment. Such an instance has no item
     * list until onCreate runs, and it depends on the arguments bundle for the subject names.
     */
    public ShoppingCartFragment2() {
    }

    public interface ShoppingCartFragmentListener {
        void onShoppingCartFragmentBackClicked(View view);

        void onShoppingCartFragmentNextClicked(View view);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener makes attachment throw. The fragment is
        // never attached without a listener.
        if (context instanceof ShoppingCartFragmentListener) {
            shoppingCartFragmentListener = (ShoppingCartFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ShoppingCartFragment.ShoppingCartFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the activity after detach.
        this.shoppingCartFragmentListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores has only its arguments; every host shows the service's cart.
        subjectNameList = getArguments().getStringArrayList("subjectNameList");
        // Uses the service's cart only when no list was handed in. A list passed to getInstance
        // takes priority.
        if (shoppingCartItemList == null)
            shoppingCartItemList = ShoppingCartCompositeService.getInstance().getShoppingCartComposite().getShoppingCartItems();
        if (shoppingCartItemList != null)
            Log.d("Shopping Cart Size", " " + shoppingCartItemList.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopping_cart_2,
                container, false);
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.background_image_view) ;
        // Loads with the application context, so the request is not tied to this fragment's
        // lifecycle.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImage);
        shoppingCartRecyclerView = (RecyclerView) view.findViewById(R.id.shopping_cart_recycler_view);
        // Lets the RecyclerView re-measure itself when items are added, removed or changed.
        shoppingCartRecyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        shoppingCartRecyclerView.setLayoutManager(layoutManager);
        // The fragment itself is the click listener, and the adapter gets the same list whose
        // items the quantity handlers change.
        adapter = new ShoppingCartAdapter2(this, shoppingCartItemList);
        shoppingCartRecyclerView.setAdapter(adapter);
        shoppingCartNextButton =
                (EvlevioButton) view.findViewById(R.id.shopping_cart_next_button);
        shoppingCartBackButton =
                (EvlevioButton) view.findViewById(R.id.shopping_cart_back_button);
        // Initial label only. The spinner listener sets the label again on each selection.
        shoppingCartNextButton.setText("قدم الطلب");
        postingProgressBar = (ProgressBar) view.findViewById(R.id.posting_progress_bar);
        noContentText = (TextView) view.findViewById(R.id.no_content_text_view) ;
        spinner = (Spinner) view.findViewById(R.id.subject_name_spinner) ;
        // Tints the spinner's background drawable with the primary dark color through a SRC_ATOP
        // filter.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dark, EvlevioApp.getInstance().getTheme() ), PorterDuff.Mode.SRC_ATOP);
        spinnerBorder = (ImageView) view.findViewById(R.id.subject_name_spinner_border) ;
        Log.d("spinner :", " "+ spinner) ;

        subjectNameLabel =  (TextView) view.findViewById(R.id.subject_name_label_text_view);


        // Checked once, when the view is created. With no items the spinner and its label are
        // hidden and the next button is disabled and greyed.
        if(shoppingCartItemList.isEmpty()){
            noContentText.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.INVISIBLE);
            spinnerBorder.setVisibility(View.INVISIBLE);
            subjectNameLabel.setVisibility(View.INVISIBLE);
            shoppingCartBackButton.setText("أكمل التسوق");
            shoppingCartNextButton.setEnabled(false);
            shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third) ));
            shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
        }
        // Feeds the spinner from subjectNameList, so the spinner positions follow the +2 layout of
        // that list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EvlevioApp.getInstance(), R.layout.spinner_item, subjectNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// The drop down vieww
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Child 0 is the view showing the current selection. It can be null before layout,
                // so the text is only colored black when it exists.
                if(parent.getChildAt(0) != null)
                    ((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);

                spinnerSelectedSubjectIndex = position ;
                // Position 0 is the first fixed entry and clears the next step. The button is
                // enabled only when the cart has items.
                if(position == 0 )
                {
                    nextActivityIndex = -1 ;
                    shoppingCartNextButton.setText("قدم الطلب");
                    if(shoppingCartItemList.isEmpty()) {
                        shoppingCartNextButton.setEnabled(false);
                        shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                        shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                        shoppingCartBackButton.setText("أكمل التسوق");
                    } else {
                        shoppingCartNextButton.setEnabled(true);
                        shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                        shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                    }
                } else if( position == 1 ){
                    // This is the only branch that sets the button's visibility, and it enables
                    // the button even when the cart is empty.
                    shoppingCartNextButton.setVisibility(View.VISIBLE);
                    // A list larger than 2 means the caller supplied at least one subject. With no
                    // subjects the size is exactly 2, so the other label is shown.
                    shoppingCartNextButton.setText(subjectNameList.size() > 2? "خذ مقاسات جديدة" : "خذ المقاس");
                    shoppingCartNextButton.setEnabled(true);
                    shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                    shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                    nextActivityIndex = MeasurementMethodActivityIndex ;


                } else {
                    // Positions 2 and above are existing subjects, so the order goes on to
                    // checkout, subject to the same empty-cart check as position 0.
                    shoppingCartNextButton.setText("قدم الطلب");
                    if(shoppingCartItemList.isEmpty()) {
                        shoppingCartNextButton.setEnabled(false);
                        shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                        shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                        shoppingCartBackButton.setText("أكمل التسوق");
                    } else {
                        shoppingCartNextButton.setEnabled(true);
                        shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                        shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                    }
                    nextActivityIndex = checkOutActivityIndex ;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Applies the stored position. nextActivityIndex and the button state come only from the
        // listener above, when it reacts to this selection.
        spinner.setSelection(spinnerSelectedSubjectIndex);
        return view;
    }

    @Override
    public void OnDeleteImageButtonClick(int position) {
        // Clicks are ignored while the progress bar is showing and for positions outside the list.
        // The host removes the item, and nothing is removed from the list here.
        if(postingProgressBar.getVisibility() != View.VISIBLE )
            if(position > -1 && position < shoppingCartItemList.size()) {
                AppCompatActivity activity = (AppCompatActivity) getActivity() ;
                // Each host type is checked on its own. A host that is none of the three types
                // gets no call, and the click has no effect.
                if(activity instanceof CheckoutActivity2)
                    ((CheckoutActivity2) getActivity() ).deleteShoppingCartItem(shoppingCartItemList.get(position).getId());
                if (activity instanceof TailoringActivity3)
                    ((TailoringActivity3) getActivity()).deleteShoppingCartItem(shoppingCartItemList.get(position).getId());
                if (activity instanceof ShoppingCartActivity)
                    ((ShoppingCartActivity) getActivity()).deleteShoppingCartItem(shoppingCartItemList.get(position).getId());

            }
    }

    @Override
    public void OnQuantityIncreaseImageButtonClick(int position) {
        if(postingProgressBar.getVisibility() != View.VISIBLE )
            if(position > -1 && position < shoppingCartItemList.size()) {
                // The item is changed in the shared list before the host is told. For example,
                // quantity 3 becomes 4, and the host receives the changed item.
                int newQuantity  = shoppingCartItemList.get(position).getQuantity() + 1 ;
                shoppingCartItemList.get(position).setQuantity(newQuantity);
                AppCompatActivity activity = (AppCompatActivity) getActivity() ;
                if(activity instanceof CheckoutActivity2)
                    ((CheckoutActivity2) getActivity() ).updateShoppingCartItemQuantity(shoppingCartItemList.get(position));
                if (activity instanceof TailoringActivity3)
                    ((TailoringActivity3) getActivity()).updateShoppingCartItemQuantity(shoppingCartItemList.get(position));
                if (activity instanceof ShoppingCartActivity)
                    ((ShoppingCartActivity) getActivity()).updateShoppingCartItemQuantity(shoppingCartItemList.get(position));
            }
    }

    @Override
    public void OnQuantityDecreaseImageButtonClick(int position) {
        if(postingProgressBar.getVisibility() != View.VISIBLE )
            if(position > -1 && position < shoppingCartItemList.size()) {
                // Same flow as the increase handler. Quantity 3 becomes 2, and no range check is
                // made here before the host receives the item.
                int newQuantity  = shoppingCartItemList.get(position).getQuantity() - 1 ;
                shoppingCartItemList.get(position).setQuantity(newQuantity);
                AppCompatActivity activity = (AppCompatActivity) getActivity() ;
                if(activity instanceof CheckoutActivity2)
                    ((CheckoutActivity2) getActivity() ).updateShoppingCartItemQuantity(shoppingCartItemList.get(position));
                if (activity instanceof TailoringActivity3)
                    ((TailoringActivity3) getActivity()).updateShoppingCartItemQuantity(shoppingCartItemList.get(position));
                if (activity instanceof ShoppingCartActivity)
                    ((ShoppingCartActivity) getActivity()).updateShoppingCartItemQuantity(shoppingCartItemList.get(position));
            }
    }

    /**
     * Returns the raw spinner position, not the subject index. After
     * setSpinnerSelectedSubjectIndex(0) this returns 2.
     */
    public int getSpinnerSelectedSubjectIndex( ){
        return spinnerSelectedSubjectIndex ;
    }

    public void setSpinnerSelectedSubjectIndex(int subjectIndex ){
        // Adds the same +2 offset as getInstance. Before onCreateView the spinner is null, so the
        // value is only stored and applied when the view is built.
        spinnerSelectedSubjectIndex = subjectIndex + 2 ;
        if(spinner != null)
            spinner.setSelection(spinnerSelectedSubjectIndex);
    }


    /**
     * Uses the cart adapter field, which onCreateView creates. Call it after the host changes the
     * shared item list so the rows redraw.
     */
    public void notifyAdapterDataSetChanged(){
        adapter.notifyDataSetChanged();
    }



}
