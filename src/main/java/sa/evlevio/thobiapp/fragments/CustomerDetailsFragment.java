/*
 * Collects a customer's first name, last name, mobile number and a map-chosen address, and keeps
 * them in fields that the host reads through getters. getInstance, or onCreate after a restore,
 * copies the stored customer into those fields, and onCreateView fills the form, whose text
 * watchers write each edit back. onViewCreated starts the MapView, onMapReady calls
 * getDeviceLocation, and its location callback calls updateLocationUI. That method either re-reads
 * the saved address string or reverse-geocodes the new point, then builds, caches and writes a
 * ShippingRate and moves the camera. Camera moves after that animation set addressUpdated, which
 * steers the next updateLocationUI call and feeds checkIfCustomerUpdated.
 */
package sa.evlevio.thobiapp.fragments;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.location.LocationServices;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.ShippingRate;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ShippingRateService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.views.EvlevioButton;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Implementing OnMapReadyCallback lets onViewCreated pass this fragment to getMapAsync, which
 * later delivers the map to onMapReady.
 */
public class CustomerDetailsFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = "CustomerDetails";
    /**
     * Request code given to requestPermissions with the activity, so the activity's permission
     * result callback receives this value.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Fallback point that getDeviceLocation uses when the last known location is null or the
     * lookup fails.
     */
    private static final double DEFAULT_LATITUDE = 24.729974;
    private static final double DEFAULT_LONGITUDE = 46.690253;
    private static final float DEFAULT_ZOOM = 15.0f;
    /**
     * The stored address has the form "line;latitude;longitude", and the three split indexes below
     * pick those parts in that order.
     */
    private static final String ADDRESS_DELIMITER = ";";
    private static final int ADDRESS_LINE_SPLIT_INDEX = 0;
    private static final int ADDRESS_LATITUDE_SPLIT_INDEX = 1;
    private static final int ADDRESS_LONGITUDE_SPLIT_INDEX = 2;
    /**
     * Index passed to getAddressLine, so only the first line of a geocoded address is kept.
     */
    private static final int ADDRESS_LINE_INDEX = 0;

    private MapView mapView;

    /**
     * This stays null until onMapReady, and updateLocationUI and getDeviceLocation both
     * dereference it, so they must run after the map is ready.
     */
    public GoogleMap map;

    private EditText firstNameText;
    private EditText lastNameText;
    private EditText mobileNumberText;
    private EditText mobileNumberInternationalCodeText;

    private String firstName = null;
    private String lastName = null;
    /**
     * Held with the "966" prefix that onMobileNumberChange adds, while the form shows the number
     * without it.
     */
    private String mobileNumber = null;
    private String street="";
    private String district="";
    private String postalCode="";
    private String city="";
    private String region="";
    private String country="";
    /**
     * Composite "line;latitude;longitude" string, null for a new customer until updateLocationUI
     * builds it.
     */
    private String address = null;
    /**
     * Set by updateLocationUI from the point itself, not from the geocoded result, so it can
     * differ from the coordinates inside address.
     */
    private String latitude="";
    private String longitude="";
    /**
     * When newCustomer is true the form starts empty, and every updateLocationUI call takes the
     * branch that geocodes the new point.
     */
    private boolean newCustomer;
    private boolean customerUpdated;
    /**
     * Set to true by camera moves after an animation and by the my-location button, so the next
     * updateLocationUI geocodes the new point instead of re-reading the saved address.
     */
    private boolean addressUpdated;

    public EvlevioButton nextButton;
    public EvlevioButton backButton;
    public ProgressBar postingProgressBar;
    public Bitmap pinIconBitmap;
    public ImageView locationPin;

    /**
     * Tag passed to show when the alert dialog is added.
     */
    private String dialogTag;
    /**
     * True from onPause until onResume, and while it is true showDialog only records a pending
     * request.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;
    /**
     * A new customer keeps the field defaults: names, number and address stay null and the other
     * address fields stay empty. The bundle carries none of these values, which live only in the
     * fragment's fields; a fragment the system restores takes them again in onCreate.
     */
    public static CustomerDetailsFragment getInstance(Customer customer) {
        // Fields are set directly on the new instance, so later lifecycle calls read them without
        // any arguments.
        CustomerDetailsFragment fragment = new CustomerDetailsFragment();

        /**
         * Check if customer object is a new customer
         */
        if(CustomerService.getInstance().isNewCustomer(customer))
        {
            fragment.newCustomer = true;
        }
        else {
            // An existing customer starts with both update flags false, so the first
            // updateLocationUI re-reads the saved address instead of geocoding the device fix.
            fragment.newCustomer = false;
            fragment.customerUpdated = false;
            fragment.addressUpdated = false;
            fragment.firstName = customer.getFirstName();
            fragment.lastName = customer.getLastName();
            fragment.mobileNumber = customer.getMobileNumber();
            fragment.address = customer.getAddress();
            fragment.street = customer.getStreet();
            fragment.district = customer.getDistrict();
            fragment.postalCode = customer.getPostalCode();
            fragment.city = customer.getCity();
            fragment.region = customer.getRegion();
            fragment.country = customer.getCountry();
            fragment.latitude = customer.getLatitude();
            fragment.longitude = customer.getLongitude();
        }


        // Arguments are set to an empty bundle, so nothing about the customer survives a restore
        // through them.
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made through the empty constructor when the system restores it, so it takes the values
        // getInstance gives for the stored customer, as every caller passes it.
        if (savedInstanceState != null) {
            // A throwaway fragment is built only to reuse the copying in getInstance, and
            // customerUpdated and addressUpdated keep their false defaults here.
            CustomerDetailsFragment fromCustomer = getInstance(CustomerService.getInstance().getCustomer());
            newCustomer = fromCustomer.newCustomer;
            firstName = fromCustomer.firstName;
            lastName = fromCustomer.lastName;
            mobileNumber = fromCustomer.mobileNumber;
            address = fromCustomer.address;
            street = fromCustomer.street;
            district = fromCustomer.district;
            postalCode = fromCustomer.postalCode;
            city = fromCustomer.city;
            region = fromCustomer.region;
            country = fromCustomer.country;
            latitude = fromCustomer.latitude;
            longitude = fromCustomer.longitude;
        }
    }

    public boolean isCustomerUpdated() {
        return customerUpdated;
    }

    public void setCustomerUpdated(boolean customerUpdated) {
        this.customerUpdated = customerUpdated;
    }

    public boolean isNewCustomer() {
        return this.newCustomer;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public EditText getFirstNameText() {
        return this.firstNameText;
    }

    public EditText getLastNameText() {
        return this.lastNameText;
    }

    public EditText getMobileNumberText() {
        return this.mobileNumberText;
    }

    public String getAddress() {
        return this.address;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public String getDistrict() {
        return this.district;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getRegion() {
        return this.region;
    }

    public String getStreet() {
        return this.street;
    }

    /**
     * Setting this to false makes the next updateLocationUI for an existing customer use the saved
     * address again.
     */
    public void setAddressUpdated(boolean addressUpdated) {
        this.addressUpdated = addressUpdated;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * The argument is used only in the update branch, because the saved-address branch replaces it
     * with the stored coordinates; for example, an address "Main St;24.7;46.6" gives LatLng(24.7,
     * 46.6) whatever point was passed in.
     */
    public void updateLocationUI(LatLng customerLocation) {
        // The camera listener is removed first so that the animation's own moves do not set
        // addressUpdated; it is attached again when the animation finishes or is cancelled.
        map.clear();
        map.setOnCameraMoveListener(null);

        // An existing customer who has not moved the map keeps the saved location, and any other
        // case geocodes the given point.
        if(!newCustomer && !addressUpdated){
            Log.d(TAG, "in existing location");
            /**
             * Parse the previously saved address line and coordinates of the customer
             */
            String addressLine = address.split(ADDRESS_DELIMITER)[ADDRESS_LINE_SPLIT_INDEX];
            String latitudeField = address.split(ADDRESS_DELIMITER)[ADDRESS_LATITUDE_SPLIT_INDEX];
            String longitudeField = address.split(ADDRESS_DELIMITER)[ADDRESS_LONGITUDE_SPLIT_INDEX];
            // Double.valueOf throws NumberFormatException if a stored coordinate is not numeric.
            double latitude = Double.valueOf(latitudeField);
            double longitude = Double.valueOf(longitudeField);
            customerLocation = new LatLng(latitude, longitude);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // The address fields are overwritten only when geocoding returns a result, otherwise
            // they keep the values copied from the customer.
            android.location.Address locationAddress = getLocationAddress(location);
            if (locationAddress != null) {
                street = locationAddress.getThoroughfare();
                district = locationAddress.getSubLocality();
                postalCode = locationAddress.getPostalCode();
                city = locationAddress.getLocality();
                region = locationAddress.getAdminArea();
                country = locationAddress.getCountryName();
            }
            // A shipping rate is derived here only when the service holds none, so an existing
            // rate is left unchanged.
            if(ShippingRateService.getInstance().getShippingRate() == null){
                ShippingRate shippingRate = new ShippingRate();
                Location shippingRateLocation = new Location("");
                shippingRateLocation.setLatitude(latitude);
                shippingRateLocation.setLongitude(longitude);
                android.location.Address shippingRateAddress = getLocationAddress(shippingRateLocation);
                if(shippingRateAddress != null){
                    shippingRate.setCountry(shippingRateAddress.getCountryName());
                    // A missing locality, or a failed lookup, gives "Other" for city, and a failed
                    // lookup gives "Other" for country too.
                    if(shippingRateAddress.getLocality() != null)
                        shippingRate.setCity(shippingRateAddress.getLocality());
                    else
                        shippingRate.setCity("Other");
                }else{
                    shippingRate.setCountry("Other");
                    shippingRate.setCity("Other");
                }
                EvlevioObjectToJsonSerializer serializer = EvlevioObjectToJsonSerializer.getInstance();
                // The same rate goes to the in-memory cache and to a file, both under the key
                // "shippingrates".
                EvlevioApp.getInstance().cache.put("shippingrates", shippingRate);
                // The serializer's output is parsed and printed again, so the file gets Gson's
                // compact JSON text.
                JsonElement shippingRateJsonElement  =  new JsonParser().parse(serializer.serialize(shippingRate));
                String jsonStringShippingRate = shippingRateJsonElement.toString();
                InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(),jsonStringShippingRate,"shippingrates");
            }
        } else {
            Log.d(TAG, "in update location");

            // Every pass through this branch marks the customer updated, including the first fix
            // for a new customer.
            customerUpdated = true;
            /**
             * Resolve the given location and update the address data
             */
            Location deviceLocation = new Location(LocationManager.GPS_PROVIDER);
            deviceLocation.setLatitude(customerLocation.latitude);
            deviceLocation.setLongitude(customerLocation.longitude);

            double latitude  = deviceLocation.getLatitude();
            double longitude  = deviceLocation.getLongitude();

            customerLocation = new LatLng(latitude, longitude);

            ShippingRate shippingRate = new ShippingRate();
            // addressLine stays null when geocoding fails, and string concatenation then writes
            // "null", for example "null;24.729974;46.690253".
            String addressLine = null, addressLatitude, addressLongitude;
            android.location.Address address = getLocationAddress(deviceLocation);
            if (address != null) {
                // The coordinates inside the address string come from the geocoded Address, while
                // the latitude and longitude fields come from the requested point.
                addressLine = address.getAddressLine(ADDRESS_LINE_INDEX);
                addressLatitude = String.valueOf(address.getLatitude());
                addressLongitude = String.valueOf(address.getLongitude());
                street = address.getThoroughfare();
                district = address.getSubLocality();
                postalCode = address.getPostalCode();
                city = address.getLocality();
                region = address.getAdminArea();
                country = address.getCountryName();
                shippingRate.setCountry(address.getCountryName());
                if(address.getLocality() != null)
                    shippingRate.setCity(address.getLocality());
                else
                    shippingRate.setCity("Other");
            } else {

                addressLatitude = String.valueOf(latitude);
                addressLongitude = String.valueOf(longitude);
                shippingRate.setCountry("Other");
                shippingRate.setCity("Other");

            }

            this.address = addressLine + ADDRESS_DELIMITER
                    + addressLatitude + ADDRESS_DELIMITER
                    + addressLongitude;

            this.latitude = String.valueOf(latitude);
            this.longitude = String.valueOf(longitude);
            // The pin is made visible only in this branch, when a new location has been resolved.
            locationPin.setVisibility(View.VISIBLE);
            Log.d(TAG, "city : "+shippingRate.getCity());
            Log.d(TAG, "country : "+shippingRate.getCountry());
            EvlevioObjectToJsonSerializer serializer = EvlevioObjectToJsonSerializer.getInstance();
            EvlevioApp.getInstance().cache.put("shippingrates", shippingRate);
            JsonElement shippingRateJsonElement  =  new JsonParser().parse(serializer.serialize(shippingRate));
            String jsonStringShippingRate = shippingRateJsonElement.toString();
            InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(),jsonStringShippingRate,"shippingrates");
        }

        // Both branches end by animating to the resolved point at zoom 15.
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(customerLocation, DEFAULT_ZOOM);
        // The camera listener is attached again in both outcomes, so later user drags set
        // addressUpdated and the next location update geocodes again.
        map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        addressUpdated = true;
                    }
                });
            }

            @Override
            public void onCancel() {
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        addressUpdated = true;
                    }
                });
            }
        });


    }



    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, and the container only supplies layout
        // parameters.
        final android.view.View view = inflater.inflate(R.layout.fragment_customer_details_2, container, false);
        ImageView backImageView = view.findViewById(R.id.background_image_view);
        Glide
                .with(EvlevioApp.getInstance())
                .load(R.drawable.launch_image)
                .into(backImageView);

        nextButton = view.findViewById(R.id.customer_details_next_button);
        backButton = view.findViewById(R.id.customer_details_back_button);
        postingProgressBar = view.findViewById(R.id.posting_progress_bar);
        locationPin = view.findViewById(R.id.location_pin);
        // The decoded pin bitmap is kept in a public field, and nothing in this class draws it.
        pinIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_pin);

        firstNameText = view.findViewById(R.id.first_name_edit_text);
        // Each watcher carries a field tag, and afterTextChanged uses it to route the text to the
        // matching handler.
        firstNameText.addTextChangedListener(new CustomerDetailsFormTextWatcher(CustomerDetailsFormTextWatcher.FIRST_NAME_EDIT_TEXT_FIELD_NAME));

        lastNameText = view.findViewById(R.id.last_name_edit_text);
        lastNameText.addTextChangedListener(new CustomerDetailsFormTextWatcher(CustomerDetailsFormTextWatcher.LAST_NAME_EDIT_TEXT_FIELD_NAME));

        mobileNumberText = view.findViewById(R.id.mobile_number_edit_text);
        mobileNumberText.addTextChangedListener(new CustomerDetailsFormTextWatcher(CustomerDetailsFormTextWatcher.MOBILE_NUMBER_EDIT_TEXT_FIELD_NAME));

        mobileNumberInternationalCodeText = view.findViewById(R.id.mobile_number_international_code_edit_text);
        // The international code field is neither enabled nor focusable, so only the local part
        // can be typed.
        mobileNumberInternationalCodeText.setEnabled(false);
        mobileNumberInternationalCodeText.setFocusable(false);

        if(!newCustomer)
        {
            firstNameText.setText(firstName);
            lastNameText.setText(lastName);
            // The first three characters are dropped and setText fires the watcher, which adds
            // "966" again, so "966501234567" shows as "501234567" and is stored back as
            // "966501234567".
            mobileNumberText.setText(mobileNumber.substring(3));
        }
        return view;
    }

    @Override
    public void onMapReady(final GoogleMap gmap) {
        Log.i("CustomerDetails", " Entered onMapReady ");

        // The map is stored before getDeviceLocation runs, because its callback reaches
        // updateLocationUI, which uses map.
        map = gmap;
        // normal map type
        map.setMapType(1);
        getDeviceLocation();

        // Returning null from getInfoWindow keeps the default window frame, and getInfoContents
        // fills it with the marker title in bold black over the snippet in grey.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public android.view.View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }

            @Override
            public android.view.View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                LinearLayout linearLayout = new LinearLayout(EvlevioApp.getInstance());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView text = new TextView(EvlevioApp.getInstance());
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
                text.setTypeface(null, Typeface.BOLD);
                text.setText(marker.getTitle());

                TextView snippet = new TextView(EvlevioApp.getInstance());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());


                linearLayout.addView(text);
                linearLayout.addView(snippet);

                return linearLayout;
            }
        });

        // addressUpdated is set before the lookup so the new fix goes through the geocoding
        // branch, and returning false lets the map also run its default move to the user's
        // location.
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                addressUpdated = true;
                getDeviceLocation();
                return false;
            }
        });
    }
    
    private void getDeviceLocation() {

        // The request is made only when neither fine nor coarse location is granted, so one
        // granted permission is enough to skip it. The my-location layer throws without one, so it
        // is turned on only then; after a grant the host loads its pages again.
        if ((ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {

            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new
                    String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }


        // The lookup is asynchronous, and its listeners are bound to the activity, so a null last
        // location or a failure both fall back to the default point.
        LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if(location != null) {

                    LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                    updateLocationUI(latLng);
                } else {
                    LatLng latLng = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
                    updateLocationUI(latLng);
                }
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LatLng latLng = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
                updateLocationUI(latLng);
            }
        });

    }

    /**
     * Asks the geocoder for at most one result and returns the first, or null when the list is
     * null or empty or the lookup throws IOException.
     */
    private android.location.Address getLocationAddress(Location location) {

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

        List<android.location.Address> address_list = null;
        android.location.Address address = null;
        try{
            address_list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if(address_list != null && address_list.size() > 0){
                address = address_list.get(0);
                Log.d("Address", address.toString());
            }
        } catch(IOException e){
            e.printStackTrace();

        }
        return address;
    }



    /* Text Watchers for textChanges */

    private final class CustomerDetailsFormTextWatcher implements TextWatcher {
        /**
         * The constants are the tags passed to the constructor, and afterTextChanged compares
         * against them with equals.
         */
        private static final String FIRST_NAME_EDIT_TEXT_FIELD_NAME = "firstName";
        private static final String LAST_NAME_EDIT_TEXT_FIELD_NAME = "lastName";
        private static final String MOBILE_NUMBER_EDIT_TEXT_FIELD_NAME = "mobileNumber";

        private String fieldName;

        public CustomerDetailsFormTextWatcher(String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(fieldName.equals(FIRST_NAME_EDIT_TEXT_FIELD_NAME))
            {
                onFirstNameChange(editable.toString());
            } else if(fieldName.equals(LAST_NAME_EDIT_TEXT_FIELD_NAME)) {
                onLastNameChange(editable.toString());
            } else if(fieldName.equals(MOBILE_NUMBER_EDIT_TEXT_FIELD_NAME)) {
                onMobileNumberChange(editable.toString());
            }
        }

        /**
         * Left empty because only afterTextChanged carries state into the fragment.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    private void onFirstNameChange(String firstName)
    {
        Log.d(TAG, "onFirstNameChange");

        // Every keystroke replaces the stored name, so an empty field stores an empty string, not
        // null.
        this.firstName = firstName;
    }

    private void onLastNameChange(String lastName)
    {
        Log.d(TAG, "onLastNameChange");

        this.lastName = lastName;
    }

    private void onMobileNumberChange(String mobileNumber)
    {
        Log.d(TAG, "onMobileNumberChange");

        // The prefix is added to every typed value, so clearing the field stores "966".
        this.mobileNumber = "966" + mobileNumber;
    }




    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The MapView lifecycle is driven by hand here with onCreate(null) and onResume, and
        // getMapAsync then delivers the map to onMapReady.
        mapView = (MapView) view.findViewById(R.id.address_map_view);
        if(mapView != null) {
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
            com.google.android.gms.maps.MapsInitializer.initialize(getActivity().getApplicationContext());
        }
    }


    /* Interface to communicate with host activity */

    public interface CustomerDetailsFragmentListener {
        void onCustomerDetailsFragmentNextClicked(android.view.View view);
        void onCustomerDetailsFragmentBackClicked(android.view.View view);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once the fragment is paused, showDialog defers the dialog instead of adding it.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        isStateAlreadySaved = false;

        // A dialog requested while paused is shown once here, and the flag is cleared first so it
        // is not shown twice.
        if(pendingShowDialog){
            pendingShowDialog = false;
            showDialog();
        }
    }

    /**
     * Shows the alert now, or marks it pending when the state has already been saved.
     */
    private void showDialog() {

        if(isStateAlreadySaved) {
            pendingShowDialog = true;
        } else {
            AlertDialogFragment alertFragment = new AlertDialogFragment();
            alertFragment.show(getFragmentManager(), dialogTag);
        }
    }
    /**
     * function to determine if whether customer has updated his data
     */

    public void checkIfCustomerUpdated() {

        // The first difference sets customerUpdated and returns, and nothing here sets it back to
        // false, so an earlier true stays.
        Customer customer = CustomerService.getInstance().getCustomer();

        // equals is called on the stored customer's values, so its name and number must not be
        // null.
        if(!customer.getFirstName().equals(firstName)) {
            customerUpdated = true;
            return;
        }

        if(!customer.getLastName().equals(lastName)) {
            customerUpdated = true;
            return;
        }

        // The stored number must include the same "966" prefix that the edited value carries, or
        // it never matches.
        if(!customer.getMobileNumber().equals(mobileNumber)) {
            customerUpdated = true;
            return;
        }

        // A moved map counts as a change even when the name and number are the same.
        if(addressUpdated) {
            customerUpdated = true;
            return;
        }
    }
}
