/*
 * Collects the customer's name, phone, email and delivery address as the first checkout step, then
 * hands them to CheckoutStepTwo along with the cart figures this fragment received as arguments.
 * onCreateView reads login data, stored country/state/area choices and the cart arguments, then
 * initViews wires the views. initViews builds cascading country, state and area searchable
 * spinners and a saved-address spinner loaded from AddressList.json. When fine-location permission
 * is already granted, it also sets up a MapView after a delay. The latitude and longitude strings
 * sent onward are written only by set_location and centreMapOnLocation. Those are fed by a chosen
 * saved address, the map's first location fix, the current-location icon, or a location another
 * screen leaves in shared preferences for the back-stack listener.
 */
package net.brivaria.sumafruits;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutStepOne extends Fragment implements OnMapReadyCallback {
    String avenue, block, city_ar, city_en, context, content, floor, house_office_bld, json_url, phone_number;
    /**
     * comma is picked by language in initViews before setupAddressSpinner runs, because the
     * saved-address labels are joined with it.
     */
    String street, title, comma = "", landmark = "";
    /**
     * Cart figures and delivery slot are copied from the fragment arguments in onCreateView and
     * forwarded unchanged in the Continue bundle; they stay null when there are no arguments.
     */
    String cart_total, cart_delivery_charges, cart_coupon_discount, cart_grandtotal, delivery_date, delivery_time;
    /**
     * Default to "" so the isEmptyString checks in initViews leave the form blank unless
     * LOGGED_IN_STATUS is 1 and preferences hold values.
     */
    String email = "", name = "", mobile = "";
    MapView mapView;
    /**
     * Parallel to addressNameList: index 0 is the hint row with an empty id, and index n holds the
     * area id of addressList entry n-1.
     */
    ArrayList<String> areaIDList = new ArrayList<>();
    ArrayList<String> addressNameList = new ArrayList<>();
    ArrayList<String> cityList = new ArrayList<>();
    ArrayList<String> countryList = new ArrayList<>();
    ArrayList<String> stateList = new ArrayList<>();
    /**
     * Replaced wholesale by the serializer result in setupAddressSpinner, so code must read it
     * only after that call.
     */
    ArrayList<AddressDataModel> addressList = new ArrayList<AddressDataModel>();
    Button btn_continue;
    Context ctx;
    /**
     * Coordinates of the default or chosen saved address; onMapReady centres on them, and
     * centreMapOnLocation overwrites them with the device fix.
     */
    double double_init_lat;
    double double_init_lng;
    EditText et_avenue;
    EditText et_block;
    EditText et_email;
    EditText et_floor;
    EditText et_fullname;
    EditText et_house_office_bld;
    EditText et_landmark;
    EditText et_phone_number;
    EditText et_search_address;
    EditText et_street;

    FragmentManager fragmentManager;
    FrameLayout fl_drawer;
    GoogleMap map;
    HashMap<String, String> hashMap_city = new HashMap<>();
    HashMap<String, String> hashMap_country = new HashMap<>();
    ImageView iv_cur_loc;
    ImageView iv_close;
    ImageView iv_full_screen_img;
    ImageView iv_progress;

    JSONSerializer mSerializer;
    /**
     * 1 means logged in; it gates form prefill, visibility of the saved-address row and how
     * onMapReady picks the first map centre.
     */
    int logged_in_status = 0;
    RelativeLayout rl_addressList;
    RelativeLayout rl_country;
    RelativeLayout rl_last_name;
    String city_name = "", city_id = "", country_name = "", country_id = "";
    SearchableSpinner ss_city;
    SearchableSpinner ss_state;
    SearchableSpinner ss_country;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    LinearLayout ll_map;

    /**
     * Key under which the MapView's own state is nested inside the fragment's saved-state bundle.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    TextView toolbarTextView;

    ProgressDialog pd;

    Spinner sp_address;
    LinearLayout ll_full_screen;

    TextView tv_content;
    TextView tv_lbl_locationmap;
    String language;
    int is_delivery_location_saved = 0;
    View rootView;


    /**
     * Loaded from preferences in onCreateView, then overwritten by spinner picks or a chosen saved
     * address; the ids go into the Continue bundle and the names locate rows to preselect.
     */
    String selected_country_id,user_country_name_en,user_country_name_ar;
    String selected_state_id;
    String selected_area_id;

    String selected_country_name;
    String selected_state_name;
    String selected_area_name;
    String locationName = "";
    /**
     * Stays 0 until the first location fix centres the map, then 1 so later fixes leave the camera
     * alone.
     */
    int init_map=0;

    LinearLayout ll_root;
    /**
     * Becomes 1 when both stored country and state ids are non-empty, or when a saved address is
     * picked; in that mode rebuilt state and city spinners preselect the stored names.
     */
    int flag_mode = 0;
    /**
     * Becomes 1 when a saved address is marked default or one is chosen; it makes onMapReady
     * centre on double_init_lat/lng for logged-in users and blocks the first-fix recentring.
     */
    int is_primary_exist = 0;
    /**
     * Kept so onDestroyView can unregister exactly the listener that was added.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onResume() {
        // The drawer container lives in the activity layout and is hidden on every resume of this
        // screen.
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_drawer.setVisibility(View.GONE);
        // The MapView is created by a runnable posted with the same one-second delay from
        // initViews, and never when permission is missing, so mapView may still be null here;
        // isAdded skips the call if the fragment was detached meanwhile.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    if(mapView != null)
                        mapView.onResume();
                }
            }
        }, 1000);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.checkout_step_1_screen, viewGroup, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);

        if(logged_in_status == 1) {
            name = sharedPrefs.getString("NAME", "");
            email = sharedPrefs.getString("EMAIL", "");
            mobile = sharedPrefs.getString("MOBILE", "");
        }

        // Without arguments the cart fields stay null and are passed to step two as null.
        if (getArguments() != null) {
            cart_total = getArguments().getString("cart_total");
            cart_delivery_charges = getArguments().getString("cart_delivery_charges");
            cart_coupon_discount = getArguments().getString("cart_coupon_discount");
            cart_grandtotal = getArguments().getString("cart_grandtotal");
            delivery_date = getArguments().getString("delivery_date");
            delivery_time = getArguments().getString("delivery_time");

        }
        is_delivery_location_saved = sharedPrefs.getInt("IS_DELIVERY_LOCATION_SAVED", 0);
        /*Delivery location details*/

        selected_country_id = sharedPrefs.getString("SELECTED_COUNTRY_ID", "");
        // An empty string means no stored choice; initViews sets flag_mode only when both the
        // country and state ids are non-empty.
        selected_state_id = sharedPrefs.getString("SELECTED_STATE_ID", "");
        selected_area_id = sharedPrefs.getString("SELECTED_AREA_ID", "");

        selected_country_name = sharedPrefs.getString("SELECTED_COUNTRY_NAME", "");
        selected_state_name = sharedPrefs.getString("SELECTED_STATE_NAME", "");
        selected_area_name = sharedPrefs.getString("SELECTED_AREA_NAME", "");

        editor = sharedPrefs.edit();


        // Used by goToScreen to replace the content_container fragment.
        fragmentManager = getFragmentManager();

        mSerializer = new JSONSerializer("AddressList.json", ctx);

        initViews(bundle);

        // The toolbar title view belongs to the activity layout, not to rootView.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.user_details));
        return rootView;
    }

    /**
     * Binds the views, prefills the contact fields, builds the spinners and map, and attaches the
     * click handlers; savedInstanceState is only passed on to setupMapView.
     */
    private void initViews(Bundle savedInstanceState) {
        btn_continue = rootView.findViewById(R.id.btn_continue);
        et_avenue = rootView.findViewById(R.id.et_avenue);
        et_block = rootView.findViewById(R.id.et_block);
        et_email = rootView.findViewById(R.id.et_email);
        et_fullname = rootView.findViewById(R.id.et_fullname);
        et_floor = rootView.findViewById(R.id.et_floor);
        et_house_office_bld = rootView.findViewById(R.id.et_house_office_bld);
        et_landmark = rootView.findViewById(R.id.et_landmark);
        et_phone_number = rootView.findViewById(R.id.et_phone_number);
        et_street = rootView.findViewById(R.id.et_street);
        et_search_address = rootView.findViewById(R.id.et_search_address);
        iv_close = rootView.findViewById(R.id.iv_close);
        ll_map = rootView.findViewById(R.id.ll_map);
        ll_root = rootView.findViewById(R.id.ll_root);
        rl_addressList = rootView.findViewById(R.id.rl_addressList);
        rl_country = rootView.findViewById(R.id.rl_country);
        rl_last_name = rootView.findViewById(R.id.rl_last_name);
        sp_address = rootView.findViewById(R.id.sp_address);
        ss_city = rootView.findViewById(R.id.ss_city);
        ss_state = rootView.findViewById(R.id.ss_state);
        ss_country = rootView.findViewById(R.id.ss_country);
        tv_lbl_locationmap = rootView.findViewById(R.id.tv_lbl_locationmap);
        iv_cur_loc = rootView.findViewById(R.id.iv_cur_loc);

        if (!AppHelper.isEmptyString(email)) {
            et_email.setText(email);
        }
        if (!AppHelper.isEmptyString(name))
        {
            et_fullname.setText(name);
        }
        if (!AppHelper.isEmptyString(mobile)) {
            et_phone_number.setText(mobile);
        }

        // The country spinner is always built, while state and city are built here only in
        // flag_mode 1. Otherwise they fill once the country spinner's selection listener fires.
        setupCountrySearchableSpinner(ss_country);

        // For example, a stored country id with an empty state id leaves flag_mode at 0, so no
        // state or area name is preselected on open.
        if(!AppHelper.isEmptyString(selected_country_id) && !AppHelper.isEmptyString(selected_state_id)){
            flag_mode = 1;
        }

        if(flag_mode == 1) {
            setupStateSearchableSpinner(ss_state, selected_country_id);
            setupCitySearchableSpinner(ss_city, selected_state_id);
        }


        // This must run before setupAddressSpinner, which builds its labels with comma.
        if(AppHelper.isAr(ctx)) {
            comma = "،";
        }else{
            comma = ",";
        }
        setupAddressSpinner();
        // The saved-address row is shown only to a logged-in user with at least one loaded
        // address.
        if (logged_in_status == 1) {
            if (!addressList.isEmpty()) {
                rl_addressList.setVisibility(View.VISIBLE);
            } else {
                rl_addressList.setVisibility(View.GONE);
            }
        } else {
            rl_addressList.setVisibility(View.GONE);
        }


        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The map is set up only when fine-location permission is already granted; otherwise
            // it is hidden. Without it, centreMapOnLocation never runs, so latitude and longitude
            // stay "" unless a saved address is chosen.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        setupMapView(savedInstanceState);
                    }
                }
            }, 1000);
        } else {
            ll_map.setVisibility(View.GONE);
        }

        // The search screen gets the current coordinate strings, which are "" if no location has
        // been set yet.
        et_search_address.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);
                AppHelper.openScreenUp(ctx, new SearchAddressFragment(), bundle);
            }
        });

        // Fields are checked in order, and only the first empty one gets a toast and an error:
        // name, phone, block, street, then house. Avenue, floor, landmark and email may be blank.
        btn_continue.setOnClickListener(v -> {
            if(AppHelper.isEmpty(et_fullname)){
              Toast.makeText(ctx, ctx.getString(R.string.fullname_is_required), Toast.LENGTH_SHORT).show();
                et_fullname.setError(ctx.getString(R.string.please_enter_fullname));
            }else if(AppHelper.isEmpty(et_phone_number)){
                Toast.makeText(ctx, ctx.getString(R.string.phone_number_is_required), Toast.LENGTH_SHORT).show();
                et_phone_number.setError(ctx.getString(R.string.please_enter_phone_number));
            }else if(AppHelper.isEmpty(et_block)){
                Toast.makeText(ctx, ctx.getString(R.string.block_is_required), Toast.LENGTH_SHORT).show();
                et_block.setError(ctx.getString(R.string.please_enter_block));
            }else if(AppHelper.isEmpty(et_street)){
                Toast.makeText(ctx, ctx.getString(R.string.street_is_required), Toast.LENGTH_SHORT).show();
                et_street.setError(ctx.getString(R.string.please_enter_street));
            }else if(AppHelper.isEmpty(et_house_office_bld)){
                Toast.makeText(ctx, ctx.getString(R.string.house_office_bld_is_required), Toast.LENGTH_SHORT).show();
                et_house_office_bld.setError(ctx.getString(R.string.please_enter_house_office_bld));
            }else {
                avenue = et_avenue.getText().toString();
                block = et_block.getText().toString();
                email = et_email.getText().toString();
                floor = et_floor.getText().toString();
                name = et_fullname.getText().toString();
                house_office_bld = et_house_office_bld.getText().toString();
                landmark = et_landmark.getText().toString();
                mobile = et_phone_number.getText().toString();
                street = et_street.getText().toString();

                // latitude and longitude are the strings last written by set_location or
                // centreMapOnLocation, and the area, state and country ids are sent as currently
                // held.
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("email", email);
                bundle.putString("country", selected_country_id);
                bundle.putString("state", selected_state_id);
                bundle.putString("area", selected_area_id);
                bundle.putString("block", block);
                bundle.putString("street", street);
                bundle.putString("avenue", avenue);
                bundle.putString("floor", floor);
                bundle.putString("house", house_office_bld);
                bundle.putString("landmark", landmark);

                bundle.putString("mobile", mobile);
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);

                bundle.putString("cart_total", cart_total);
                bundle.putString("cart_delivery_charges", cart_delivery_charges);
                bundle.putString("cart_coupon_discount", cart_coupon_discount);
                bundle.putString("cart_grandtotal", cart_grandtotal);
                bundle.putString("delivery_date", delivery_date);
                bundle.putString("delivery_time", delivery_time);

                goToScreen(new CheckoutStepTwo(), bundle);
            }
        });
        // Registered last, once sharedPrefs and editor, which the listener uses, exist.
        setupOnBackStackChangedListener();
    }

    private void setupOnBackStackChangedListener() {
        // Runs whenever the back stack changes. When this fragment is again the one in
        // content_container, it applies a location that another screen stored in preferences with
        // flag_save = 1. It then blanks those keys and resets the flag, so the location is applied
        // only once. onDestroyView removes it.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // getFragmentManager can be null once the fragment is detached. The instanceof
                // test makes only the fragment currently shown in content_container react.
                if (getFragmentManager() != null
                        && getFragmentManager().getBackStackEntryCount() > 0
                        && getFragmentManager().findFragmentById(R.id.content_container) instanceof CheckoutStepOne) {
                    Log.d("DEBUGAPI", "frag instanceof CheckoutStepOne  >>> ");
                    int flag_saved = sharedPrefs.getInt("flag_save",0);
                    if(flag_saved == 1) {
                        String title_en = sharedPrefs.getString("address_en", "");
                        String title_ar = sharedPrefs.getString("address_ar", "");
                        String lat = sharedPrefs.getString("lat", "");
                        String lng = sharedPrefs.getString("lng", "");

                        // This depends on lat and lng holding numeric strings whenever flag_save
                        // is 1, since Double.valueOf throws NumberFormatException on "".
                        set_location(Double.valueOf(lat), Double.valueOf(lng), ctx.getString(R.string.my_location));

                        // commit writes synchronously, so a quick second back-stack change already
                        // reads flag_save 0 and does not reapply the blanked coordinates.
                        editor.putString("address_en", "");
                        editor.putString("address_ar", "");
                        editor.putString("lat", "");
                        editor.putString("lng", "");
                        editor.putInt("flag_save", 0);
                        editor.commit();
                    }
                }
            }
        });
    }

    /**
     * The new fragment replaces this one and the transaction goes on the back stack, so Back
     * returns here and triggers the back-stack listener; arguments are attached only when b is
     * non-null.
     */
    private void goToScreen(Fragment f, Bundle b) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (b != null) {
            f.setArguments(b);
        }
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.content_container, f).addToBackStack(null).commit();
    }

    private void setupCountrySearchableSpinner(SearchableSpinner spinner) {
        // indexOf gives -1 when the stored name is "" or absent from the list.
        int i = MainActivity.arr_countries_names.indexOf(selected_country_name);

        // post queues the selection behind this method, so it runs after the adapter below is set.
        ss_country.post(new Runnable() {
            @Override
            public void run() {
                ss_country.setSelectionM(i);
            }
        });

        ArrayAdapter<String> names_adapter = new ArrayAdapter(getActivity(), R.layout.spinnerlist, R.id.item, MainActivity.arr_countries_names);
        spinner.setTitle(ctx.getResources().getString(R.string.select_country));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(names_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A picked country's id is looked up by its displayed name; only a non-empty id
            // rebuilds the state spinner, so a name missing from the map leaves the old state list
            // in place.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected_country_name = parent.getSelectedItem().toString();
                selected_country_id = MainActivity.hashMap_countries_ids.get(selected_country_name);
                if (!AppHelper.isEmptyString(selected_country_id)) {
                    setupStateSearchableSpinner(ss_state, selected_country_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupStateSearchableSpinner(SearchableSpinner spinner, String selected_id) {
        Log.d("DEBUGAPI", "setupStateSearchableSpinner() called with: spinner = [" + "]" +
                ", selected_id = [" + selected_id + "]");
        Log.d("DEBUGAPI", "setupStateSearchableSpinner() called with: spinner = [" + "]" +
                ", selected_id = [" + selected_country_id + "]");

        // Clearing the selection and adapter first keeps a previous country's states from showing
        // while the new list is attached.
        spinner.setNoItemSelected();
        spinner.setAdapter(null);

        // State names come from a MainActivity map keyed by country id.
        stateList = MainActivity.hashMap_states_names_per_country.get(selected_id);
        // A country without states gets an empty list.
        if (stateList == null) stateList = new ArrayList<>();

        // Only in flag_mode 1 is the stored state name preselected; indexOf gives -1 when that
        // name is not in this country's list.
        if(flag_mode == 1) {
            int i_state = stateList.indexOf(selected_state_name);
            ss_state.post(new Runnable() {
                @Override
                public void run() {
                    ss_state.setSelectionM(i_state);

                }
            });
        }

        ArrayAdapter<String> names_adapter = new ArrayAdapter(getActivity(), R.layout.spinnerlist, R.id.item, stateList);
        spinner.setTitle(ctx.getResources().getString(R.string.select_state));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(names_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The state id is looked up by name in a single MainActivity map, then the area
            // spinner is rebuilt for that state.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String key = parent.getSelectedItem().toString(); // Displayed key
                selected_state_name = key;
                selected_state_id = MainActivity.hashMap_states_ids.get(key);
                if (!AppHelper.isEmptyString(selected_state_id)) {
                    setupCitySearchableSpinner(ss_city, selected_state_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Mirrors setupStateSearchableSpinner one level down: area names come from a MainActivity map
     * keyed by state id.
     */
    private void setupCitySearchableSpinner(SearchableSpinner spinner, String selected_id) {
        spinner.setNoItemSelected();
        spinner.setAdapter(null);

        cityList = MainActivity.hashMap_areas_names_per_state.get(selected_id);

        // A state without areas gets an empty list.
        if (cityList == null) cityList = new ArrayList<>();
        // In flag_mode 1 the stored area name is preselected once the adapter is attached.
        if(flag_mode == 1) {
            int i_city = cityList.indexOf(selected_area_name);
            ss_city.post(new Runnable() {
                @Override public void run() {
                    ss_city.setSelectionM(i_city);
                }
            });
        }

        ArrayAdapter<String> names_adapter = new ArrayAdapter(getActivity(), R.layout.spinnerlist, R.id.item, cityList);
        spinner.setTitle(ctx.getResources().getString(R.string.select_city));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(names_adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Picking an area only records its name and id, since nothing sits below it in the
            // cascade.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String key = parent.getSelectedItem().toString(); // Displayed key
                selected_area_name = key;
                selected_area_id = MainActivity.hashMap_areas_ids.get(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * All three lists are cleared before reloading, so a repeated call cannot duplicate rows. If
     * load throws, addressList becomes empty and the spinner holds only the hint row.
     */
    private void setupAddressSpinner() {
        addressList.clear();
        addressNameList.clear();
        areaIDList.clear();
        final Spinner spinner = sp_address;
        try {
            addressList = mSerializer.load();
        } catch (Exception e) {
            addressList = new ArrayList<AddressDataModel>();
            Log.e("Error loading notes: ", "", e);
        }
        // Row 0 is the hint with an empty area id, so spinner position p maps to addressList entry
        // p-1.
        addressNameList.add(ctx.getString(R.string.choose_address));
        areaIDList.add("");

        int count = 0;

        // index of the primary address in the spinner (0 = hint row)
        int i_primary= 0;
        // For example, with three saved addresses and the second marked default, count is 2 at
        // that entry and the spinner opens on row 2. When several are default the last one wins;
        // when none is, i_primary stays 0 and the hint shows.
        for (AddressDataModel m : addressList) {
            count++;
            // A label looks like "Home - area, state, country", using the separator chosen for the
            // language.
            String address_label = m.getTitle() + " - " + m.getArea_name() + comma + m.getState_name()+ comma + m.getCountry_name();
            addressNameList.add(address_label);
            areaIDList.add(m.getArea_id());
            if (m.is_default.equalsIgnoreCase("1")) {
                is_primary_exist = 1;
                double_init_lat = Double.valueOf(m.latitude);
                double_init_lng = Double.valueOf(m.longitude);

                i_primary = count;
            }
        }
        int primary_position = i_primary;
        // Posted so it applies after the adapter is set at the end of this method; a non-zero row
        // chosen this way reaches onItemSelected below, which fills the form from that address.
        spinner.post(new Runnable() {
            @Override public void run() {
                spinner.setSelection(primary_position);
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint row and leaves the form untouched.
                if (position > 0) {
                    String selectedItemText = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    selected_area_id = areaIDList.get(position);

                    // flag_mode 1 makes the spinner rebuilds below preselect this address's state
                    // and area names.
                    flag_mode = 1;
                    AddressDataModel m = addressList.get(position - 1);

                    String avenue = m.getAvenue();
                    String block = m.getBlock();
                    String floor = m.getFloor();
                    String house = m.getHouse();
                    selected_country_name = m.getCountry_name();
                    selected_country_id = m.getCountry_id();
                    selected_state_id = m.getState_id();
                    selected_state_name = m.getState_name();
                    selected_area_name = m.getArea_name();
                    landmark = m.landmark;
                    String street = m.getStreet();

                    et_avenue.setText(avenue);
                    et_block.setText(block);
                    et_floor.setText(floor);
                    et_house_office_bld.setText(house);
                    et_street.setText(street);
                    et_landmark.setText(landmark);
                    // Rebuilt in cascade order so each spinner finds its list from the ids just
                    // set from the address.
                    setupCountrySearchableSpinner(ss_country);
                    setupStateSearchableSpinner(ss_state, selected_country_id);
                    setupCitySearchableSpinner(ss_city, selected_state_id);
                    // Until the map is ready set_location keeps only the coordinates, and
                    // onMapReady then centres the map on this address; the device's first
                    // location fix no longer replaces it.
                    is_primary_exist = 1;
                    double_init_lat = Double.valueOf(m.latitude);
                    double_init_lng = Double.valueOf(m.longitude);
                    set_location(double_init_lat, double_init_lng, ctx.getString(R.string.my_location));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }


        });

        // The closed view and the dropdown rows both come from getCustomView, which uses one row
        // layout. Row 0 shows the hint text in the input colour, and later rows show their label
        // with an icon loaded through Glide.
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, addressNameList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getCustomView(int position, View convertView, ViewGroup parent) {
                View row = null;

                if (addressNameList.size() > position) {
                    if (position == 0) {
                        row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView row_item = row.findViewById(R.id.title);
                        row_item.setText(R.string.choose_address);
                        row_item.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                        ImageView iv_icon = row.findViewById(R.id.icon);
                        if (addressNameList.size() > position) {
                            iv_icon.setImageResource(R.drawable.ic_address);
                        }

                    } else {
                        row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView row_item = row.findViewById(R.id.title);
                        row_item.setText(addressNameList.get(position));
                        ImageView iv_icon = row.findViewById(R.id.icon);
                        if (addressNameList.size() > position) {
                            Glide.with(rootView).load(R.drawable.ic_address).into(iv_icon);
                        }
                    }

                }
                return row;
            }

            // Returning false for row 0 keeps the hint from being picked in the dropdown.
            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner
                // First item will be used for hint
                return position == 0 ? false : true;
            }


        });
    }

    /**
     * Runs one second after initViews, and only when fine-location permission was granted. The
     * MapView is restored from the bundle nested by onSaveInstanceState, and getMapAsync later
     * calls onMapReady.
     */
    private void setupMapView(Bundle savedInstanceState) {
        Bundle mapViewBundle = null;//MAP AND LOCATION RELATED
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView = rootView.findViewById(R.id.mapview);//MAP AND LOCATION RELATED
        mapView.onCreate(mapViewBundle);

        mapView.getMapAsync(this);
    }


    @Override
    public void onMapReady(final GoogleMap map) {
        this.map = map;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.map.setMyLocationEnabled(true);
            } else {
                Log.d("DEBUGAPI", "NOT GRANTED!!!!  >>> ");
            }
        } else {
            this.map.setMyLocationEnabled(true);
        }
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(true);

        if (this.map != null) {
            iv_cur_loc.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {

                        // getMyLocation is null before the first fix, so a tap then does nothing.
                        if(CheckoutStepOne.this.map.getMyLocation() != null) {
                            set_location(CheckoutStepOne.this.map.getMyLocation().getLatitude(), CheckoutStepOne.this.map.getMyLocation().getLongitude(), ctx.getString(R.string.my_current_location));
                        }
                }
            });
            // A logged-in user with a default or chosen saved address sees it at once, including
            // coordinates set_location kept before the map existed.
            if(logged_in_status == 1 && is_primary_exist ==1){
                set_location(double_init_lat,double_init_lng, ctx.getString(R.string.my_location));
            }
                // The first device fix centres the map only when no saved address applies, then
                // init_map blocks every later fix. For example, logged_in_status 1 with
                // is_primary_exist 0 centres on the fix, while is_primary_exist 1 never does.
                this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    public void onMyLocationChange(Location location) {
                        if (init_map == 0) {
                            if(logged_in_status == 0 || is_primary_exist == 0) {
                                init_map = 1;

                                centreMapOnLocation(location.getLatitude(), location.getLongitude(), ctx.getString(R.string.my_location));
                            }
                        }
                    }
                });
        }


    }
    /**
     * Both stay "" until a location is set; String.valueOf gives decimal text such as "29.3759".
     * These are the values the search and Continue bundles carry.
     */
    String latitude = "";
    String longitude = "";

    /**
     * Moves the camera to zoom 15 and replaces every marker with one at this point. The
     * coordinates sent to the next step are updated only here and in centreMapOnLocation; while
     * map is null only they are kept.
     */
    public void set_location(final double lat, final double lng, String title) {
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);
        if (this.map != null) {
            this.map.clear();
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.0f));// Sets the center of the map
            this.map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title));
        }
    }

    /**
     * Unlike set_location, this also overwrites double_init_lat/lng and assumes map is non-null;
     * its only caller is the location listener set inside onMapReady.
     */
    public void centreMapOnLocation(double lat, double lng, String title) {
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);

        double_init_lat = lat;
        double_init_lng = lng;

        LatLng centre_coordinates = new LatLng(lat, lng);
        map.clear();// Removes markers from map
        map.addMarker(new MarkerOptions().position(centre_coordinates).title(title));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre_coordinates, 15.0f));// Sets the center of the map
    }

    /**
     * Nests the MapView state under MAP_VIEW_BUNDLE_KEY, creating that bundle if absent, so
     * setupMapView can restore it when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        if (mapView != null)
            mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the listener from firing for this fragment after its views are gone.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // The MapView goes with this view; the next view sets up its own.
        if (mapView != null)
            mapView.onDestroy();
        // Nulling mapView makes the null checks in onDestroy, onPause and the delayed onResume
        // runnable skip this destroyed map.
        mapView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Acts only if onDestroyView has not already destroyed and nulled the map.
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the system's low-memory callback to the MapView when one exists.
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before pausing so it does not stay open over the next screen, and
        // the MapView is paused along with the fragment.
        AppHelper.hideKeyboard(getActivity());
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }
}
