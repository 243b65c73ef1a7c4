/*
 * Shows the cart screen and keeps its cards and order summary in step with the server. On view
 * creation it reads the cart count, coupon and saved delivery location from SharedPreferences and
 * adds one placeholder card per counted item. It then calls getTempOrders in mode 0, which fills
 * those cards and the totals. Quantity buttons, the remove icon, the coupon button, the address
 * spinner and the area picker each send their own POST and then call getTempOrders in mode 1,
 * which refreshes only the summary. One shared editor and the cart_* strings carry state between
 * these callbacks, and the checkout button checks totals, address, area, date and time before
 * passing the totals on.
 */
package net.brivaria.sumafruits;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A simple {@link Fragment} subclass.
 * Use this class to populate shopping cart list which are added as orders.
 */
public class ShoppingCart extends Fragment {
    /**
     * et_date becomes a date picker through EditTextDatePicker in initViews. Checkout refuses to
     * go on while it is empty, and its text is sent on as delivery_date.
     */
    EditText et_promo_code, et_date;
    Button btn_apply,btn_next;
    /**
     * Obtained in onAttach, before any view exists, and used only to log the checkout button
     * event.
     */
    FirebaseAnalytics analytics;
    /**
     * Holds the loading dialog opened by call_api_apply_coupon_to_cart. Both the success and the
     * error callback of that request dismiss it.
     */
    SweetAlertDialog sweetAlertDialog;

    LinearLayout ll_shoppingcart_container, ll_no_items_view ,ll_quantity, ll_menu_root , ll_root, ll_space;
    LinearLayout ll_selected_delivery_location, ll_actv_container;
    FragmentManager fragmentManager;
    Context ctx;
    TextView toolbarTextView;
    TextView tv_content;
    TextView tv_delivery_val;
    TextView tv_grandtotal_val;
    TextView tv_note;
    TextView tv_total_val;
    TextView tv_discount_val;
    SharedPreferences sharedPrefs;
    /**
     * One editor is shared by every callback in this class. Some puts, such as the country, state
     * and area selections, are written without their own commit and are persisted by a later
     * commit, for example the one in onPause.
     */
    SharedPreferences.Editor editor;

    FrameLayout fl_drawer , fl_search, fl_filter , fl_shoppingcart , fl_back , fl_share , fl_country;
    RelativeLayout rl_addressList ;
    TextView tv_selected_delivery_location;
    ScrollView sv_root;
    /**
     * cart_total, cart_delivery_charges and cart_grandtotal stay null until the first
     * getTempOrders response. cart_coupon_discount starts from preferences. They are kept as
     * strings because they are parsed again with Float.parseFloat where they are used and are put
     * straight into the checkout Bundle.
     */
    String cart_total, cart_delivery_charges, cart_grandtotal, cart_coupon_discount;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    Spinner sp_address;
    Spinner sp_time;
    String selected_time;
    /**
     * Looked up from hashMap_delivery_times when a time row above 0 is picked, and sent as
     * delivery_time at checkout. It stays null while only the hint row has been selected.
     */
    private String selected_time_id;
    /**
     * Both fields are static, so every instance of this fragment shares them. delivery_times backs
     * the time spinner's adapter, and row 0 of that spinner is drawn as a hint.
     */
    static String delivery_times[];
    static HashMap<String,String> hashMap_delivery_times = new HashMap<String, String>();
    String language;

    AppCompatAutoCompleteTextView actv_country, actv_state, actv_area;
    String[] arr_state_names ;
    String[] arr_area_names ;
    String selected_country_name, selected_state_name, selected_area_name;
    String selected_country_id, selected_state_id;
    /**
     * Sent to getTempOrders as area_id only when it is non-empty. It starts from preferences and
     * is replaced by a pick from the address spinner or from the area field.
     */
    String selected_area_id = ""; //selected area
    CheckBox cb_select_other_location;

    /**
     * Reads the saved address list from AddressList.json. setupAddressSpinner calls it.
     */
    private JSONSerializer mSerializer;
    String title, context, json_url, content;
    /**
     * Receives every order parsed from a mode 0 getTempOrders response.
     */
    List<OrderDataModel> data_list = new ArrayList<>();
    /**
     * Cart count kept as a string and parsed with Integer.parseInt. "0" means empty and selects
     * the empty-cart view and the start-shopping label.
     */
    String items_in_cart ="";
    /**
     * Identifies this cart to the server. It is sent with getTempOrders and removeTempOrder.
     */
    String temp_uniqueid = "";
    String cart_coupon_code = "";
    /**
     * "1" marks a free-delivery coupon. getTempOrders then moves the delivery charge into the
     * discount.
     */
    String cart_coupon_free = "";
    String flag_screen = "shopping_cart";
    String area_id = "";
    String address_name = "";
    /**
     * These three lists run in parallel by spinner position. Position 0 is the hint row, with the
     * label choose_address and an empty area id.
     */
    ArrayList<AddressDataModel> addressList = new ArrayList<>();
    ArrayList<String> addressNameList = new ArrayList<String>();
    ArrayList<String> areaIDList = new ArrayList<String>();
    /**
     * Root view inflated in onCreateView. initViews, the cards and the Glide loads all work from
     * it.
     */
    View v;
    String locationName = "";
    /**
     * Both flags come from preferences and are compared against 0 and 1 to decide which location
     * controls are shown.
     */
    int is_delivery_location_saved = 0;
    int logged_in_status = 0;
    /**
     * Separator placed between area, state and country in location labels. It is the Arabic comma
     * when AppHelper.isAr is true.
     */
    String comma = "";
    /**
     * Kept in a field so that onDestroyView can remove the same listener instance that initViews
     * registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public ShoppingCart() {
    }

    /* Set visibility of a few toolbar controls on resume. */
    @Override
    public void onResume() {
        super.onResume();
        // The toolbar frames belong to the host activity's layout, not to this fragment's view, so
        // they are looked up through getActivity(). toggleToolbarCtrlsVisibility dereferences all
        // of them and needs them to be set first.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);
        this.toggleToolbarCtrlsVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
       // Persists any puts still pending on the shared editor, such as country or state selections
       // that were never committed on their own.
       this.editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        v= inflater.inflate(R.layout.shopping_cart_screen, container, false);
        ctx = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23 (M) up. The boolean result is not
            // used here.
            checkLocationPermission();
        }
        /* Retrieve data from sharedPreferences which was previously saved */
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        is_delivery_location_saved = sharedPrefs.getInt("IS_DELIVERY_LOCATION_SAVED", 0);
        // A missing count reads as "0", which makes initViews show the empty-cart view and add no
        // placeholder cards.
        items_in_cart = sharedPrefs.getString("ITEMS_IN_CART", "0");
        cart_coupon_discount = sharedPrefs.getString("COUPON_DISCOUNT", "");
        cart_coupon_free = sharedPrefs.getString("COUPON_FREE", "");
        selected_area_id = sharedPrefs.getString("SELECTED_AREA_ID", "");
        selected_country_name = sharedPrefs.getString("SELECTED_COUNTRY_NAME", "");
        selected_state_name = sharedPrefs.getString("SELECTED_STATE_NAME", "");
        selected_area_name = sharedPrefs.getString("SELECTED_AREA_NAME", "");
        // AppHelper.obtainTempUniqueId derives this cart's id from the same preferences.
        temp_uniqueid = AppHelper.obtainTempUniqueId(sharedPrefs);
        // The editor must exist before onViewCreated runs initViews, because
        // setupAutoCompleteFields writes the country selection through it.
        editor = sharedPrefs.edit();
        // Used by goToScreen to replace this fragment.
        fragmentManager = getFragmentManager();
        mSerializer = new JSONSerializer("AddressList.json", ctx);

        /* Set Toolbar title */
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Toolbar views live in the activity, so the cast to AppCompatActivity requires the host
        // to be one.
        toolbarTextView = activity.findViewById(R.id.toolbar_title);
        activity.findViewById(R.id.tv_product_details_title).setVisibility(View.GONE);
        toolbarTextView.setText(ctx.getString(R.string.shopping_cart));
        toolbarTextView.setVisibility(View.VISIBLE);
        return v;
   }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews relies on v, ctx, sharedPrefs and editor, which onCreateView set up before
        // this point.
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The layout listener that initViews added sits in the window's observer once the view is
        // shown.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The analytics instance comes from the attaching context, so it is ready before any click
        // can log.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /* To set visibility for toolbar items */
    private void toggleToolbarCtrlsVisibility() {
        // The drawer, cart, share, filter and search controls are hidden and only the back control
        // is shown while this screen is on top.
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);
    }
    /**
     * Looks up the views, builds the pickers and spinners, and chooses which location controls are
     * visible from the login and saved-location flags. It then adds placeholder cards, wires the
     * checkbox and buttons, starts getTempOrders(0) and registers the keyboard listener. The steps
     * run in this order because later steps read what earlier ones set, such as comma and
     * addressList.
     */
    private void initViews() {
        sv_root = v.findViewById(R.id.sv_root);
        ll_space =  v.findViewById(R.id.ll_space);
        btn_apply = v.findViewById(R.id.btn_apply);
        btn_next = v.findViewById(R.id.btn_next);
        et_promo_code = v.findViewById(R.id.et_promo_code);
        ll_shoppingcart_container = v.findViewById(R.id.ll_shoppingcart_container);
        ll_no_items_view = v.findViewById(R.id.ll_no_items_view);
        ll_quantity = v.findViewById(R.id.ll_quantity);
        ll_root = v.findViewById(R.id.ll_root);
        tv_discount_val = v.findViewById(R.id.tv_discount_val);
        tv_grandtotal_val = v.findViewById(R.id.tv_grandtotal_val);
        tv_total_val = v.findViewById(R.id.tv_total_val);
        tv_delivery_val = v.findViewById(R.id.tv_delivery_val);
        rl_addressList = v.findViewById(R.id.rl_addressList);
        sp_address = v.findViewById(R.id.sp_address);
        ll_selected_delivery_location = v.findViewById(R.id.ll_selected_delivery_location);
        tv_selected_delivery_location = v.findViewById(R.id.tv_selected_delivery_location);
        cb_select_other_location = v.findViewById(R.id.cb_select_other_location);
        ll_actv_container = v.findViewById(R.id.ll_actv_container);
        sp_time        = v.findViewById(R.id.sp_time);
        et_date = v.findViewById(R.id.et_date);
        tv_note = v.findViewById(R.id.tv_note);

        // comma has to be set before setupAddressSpinner, which joins the address labels with it.
        if (AppHelper.isAr(ctx)) {
            comma = "\u060c";
        } else {
            comma = ",";
        }

        // Must run before the checkout listener, which reads actv_area. It also preselects the
        // first country and clears actv_area.
        setupAutoCompleteFields();

        // Loads addressList here, so the logged-in branch further down can test whether any
        // address exists.
        setupAddressSpinner();
        setupTimesSpinner("");

        // Attaches the date picker behaviour to et_date.
        new EditTextDatePicker(ctx, et_date);

        /* Display selected delivery location obtained from DeliveryLocation screen */
        if (is_delivery_location_saved == 0) {
            ll_selected_delivery_location.setVisibility(View.GONE);
            cb_select_other_location.setVisibility(View.GONE);
            ll_actv_container.setVisibility(View.VISIBLE);

        } else if (is_delivery_location_saved == 1 ){
            ll_selected_delivery_location.setVisibility(View.VISIBLE);
            // For example, area A, state S and country C produce "A,S,C", or the same names joined
            // by the Arabic comma.
            locationName = selected_area_name + comma + selected_state_name + comma + selected_country_name;
            tv_selected_delivery_location.setText(locationName);
            ll_actv_container.setVisibility(View.GONE);
            cb_select_other_location.setVisibility(View.VISIBLE);
        }

        /* If logged in user then show a dropdown which contains list of addresses that
         * are saved against the user account,
         * else show saved area with state and country name if any. */
        if (logged_in_status == 1) {
                // addressList was filled by setupAddressSpinner above. When a logged-in user has
                // addresses, the spinner replaces both the saved-location line and the picker
                // fields.
                if (!addressList.isEmpty()) { // Check whether any address is added or not.
                    /* Show addresses dropdown list as user has added one or more addresses. */
                    rl_addressList.setVisibility(View.VISIBLE);
                    ll_selected_delivery_location.setVisibility(View.GONE);
                    ll_actv_container.setVisibility(View.GONE);
                    cb_select_other_location.setVisibility(View.VISIBLE);

                } else{
                    /* User haven't added addresses therefore we'll not show dropdown list of addresses. */
                    rl_addressList.setVisibility(View.GONE);
                }
        } else {
            /* User is not logged in therefore we'll not show dropdown list of addresses as well. */
            rl_addressList.setVisibility(View.GONE);
        }

        /* Check whether shopping cart is empty or has items and make visibility of a few views accordingly. */
        if (items_in_cart.equalsIgnoreCase("0")) {
            // The empty view and the start-shopping label make the same button send the user to
            // Home, as the click listener below checks.
            ll_no_items_view.setVisibility(View.VISIBLE);
            btn_next.setText(ctx.getResources().getString(R.string.start_shopping));
        }
        else {
            ll_no_items_view.setVisibility(View.GONE);
            btn_next.setText(ctx.getResources().getString(R.string.checkout));
        }

        /* Add shoppingcart item (single) per iteration to view. */
        for (int i = 0; i < Integer.parseInt(items_in_cart); i++) { // loops number of times = number_of_items_in_cart
            // Each pass appends an empty placeholder card. call_api_getTempOrders(0) later fills
            // card i in place; an order beyond the count read from ITEMS_IN_CART gets a new card.
            add_shoppingcart_card(i, new OrderDataModel("", "", "", "", null, "0", "", "", "0", "0", "0"), 0);
        }

        // Checking the box means the user will type another location instead of the address or
        // saved location shown. The delivery charge is then shown as zero until an area is picked.
        cb_select_other_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cb_select_other_location.isChecked()){
                    sp_address.setSelection(0);
                    AppHelper.setTextWithCurrency(ctx, tv_delivery_val , String.valueOf(AppHelper.round(Float.parseFloat("0"),3)));
                    // With another location chosen, the delivery charge is dropped from the
                    // summary until an area is picked and the totals refresh. Before the first
                    // getTempOrders response the totals are null and the grand total is left as is.
                    if (cart_grandtotal != null)
                        AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , String.valueOf(AppHelper.round(Float.parseFloat(cart_grandtotal) - Float.parseFloat(cart_delivery_charges),3)));

                    // Unchecking only collapses the pickers. The totals change again with the next
                    // getTempOrders response.
                    AppHelper.expand(ll_actv_container);
                } else {
                    AppHelper.collapse(ll_actv_container);
                }
            }
        });


        /* Button onClick action to apply added coupon against an order. */
        btn_apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A JSONException can come only from building the request body, so it is logged
                // and no request is sent.
                try {
                    call_api_apply_coupon_to_cart();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The checks run in order and only the first one that fails is reported. An empty cart
        // jumps to Home without any check.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items_in_cart.equalsIgnoreCase("0")) {
                    //If shopping cart is empty then go back to Home screen so as user can put items in shopping cart.
                    goToScreen(new Home(), null);
                } else {
                    Log.d("DEBUGAPI", "!cb_select_other_location.isChecked()  >>> " + cb_select_other_location.isChecked());
                    Log.d("DEBUGAPI", "addressList.size()  >>> " + addressList.size());

                    // Totals below 15 cannot go on to checkout. cart_total is null until the first
                    // getTempOrders response arrives, and nothing goes on until then.
                    if (cart_total == null) {
                        Toast.makeText(ctx, ctx.getString(R.string.loading), Toast.LENGTH_SHORT).show();
                    } else if(Float.parseFloat(cart_total) < 15){
                        //Cart total is below the minimum purchase amount.
                        Toast.makeText(ctx, ctx.getString(R.string.min_required_purchase_amount), Toast.LENGTH_SHORT).show();
                    } else if (sp_address.getSelectedItemPosition() == 0  && (rl_addressList.getVisibility() == View.VISIBLE) && !cb_select_other_location.isChecked()) {
                        // Reached when the address spinner is visible, is still on its hint row 0,
                        // and the other-location box is unchecked.
                        Toast.makeText(ctx, ctx.getString(R.string.please_select_address), Toast.LENGTH_SHORT).show();
                    } else if (AppHelper.isEmptyString(actv_area.getText().toString()) && (cb_select_other_location.isChecked() || logged_in_status == 0)) {
                        // Required when the user chose another location or is not logged in.
                        // setupAutoCompleteFields clears actv_area, so such a user picks an area
                        // here even when a saved location is displayed.
                        Toast.makeText(ctx, ctx.getString(R.string.area_is_required), Toast.LENGTH_SHORT).show();
                        actv_area.setError(ctx.getString(R.string.please_select_area));
                    }
                    else if (AppHelper.isEmpty(et_date)) {
                        Toast.makeText(ctx, ctx.getString(R.string.delivery_date_is_required), Toast.LENGTH_SHORT).show();
                        et_date.setError(ctx.getString(R.string.please_select_delivery_date));
                    }
                    else if(sp_time.getSelectedItemPosition() == 0){
                        // Row 0 is the pick_time hint. The error goes on the title of the row
                        // currently shown in the spinner.
                        Toast.makeText(ctx, ctx.getString(R.string.delivery_time_is_required), Toast.LENGTH_SHORT).show();
                        ((TextView) sp_time.getSelectedView().findViewById(R.id.title)).setError(ctx.getString(R.string.please_select_delivery_time));
                    }
                    else {
                        // The event is logged only once every check has passed.
                        Bundle event_params = new Bundle();
                        event_params.putString("shopping_cart", "Checkout button in shopping cart screen");
                        event_params.putString("device_type", "android");
                        analytics.logEvent("shopping_cart_checkout_button",event_params);
                        // Logged-in users go straight to CheckoutStepOne. Others get the same
                        // totals, date and time plus screen_context and context keys, and go
                        // through AppHelper.goToScreen to SignInSignUpTabLayout.
                        if (logged_in_status == 1) { //Whether user is logged in or not.
                            Bundle bundle = new Bundle();
                            bundle.putString("cart_total", cart_total);
                            bundle.putString("cart_delivery_charges", cart_delivery_charges);
                            bundle.putString("cart_coupon_discount", cart_coupon_discount);
                            bundle.putString("cart_grandtotal", cart_grandtotal);
                            bundle.putString("delivery_date", et_date.getText().toString());
                            bundle.putString("delivery_time", selected_time_id);
                            goToScreen(new CheckoutStepOne(), bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_context", "ShoppingCart");
                            bundle.putString("cart_total", cart_total);
                            bundle.putString("cart_delivery_charges", cart_delivery_charges);
                            bundle.putString("cart_coupon_discount", cart_coupon_discount);
                            bundle.putString("cart_grandtotal", cart_grandtotal);
                            bundle.putString("delivery_date", et_date.getText().toString());
                            bundle.putString("delivery_time", selected_time_id);
                            bundle.putString("context", "signin");
                            AppHelper.goToScreen(ctx, new SignInSignUpTabLayout(), bundle);
                        }
                    }
                }
            }
        });

        /* Call api to retrieve data for added orders in shopping cart. */
        try {
            // Mode 0 fills the placeholder cards added above and builds any extra ones the server
            // returns.
            call_api_getTempOrders(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs on every layout pass of this view tree, not only on keyboard changes, so its
        // body must stay cheap and repeatable. onDestroyView removes it.
        v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Example: a root height of 2000 and a visible bottom of 1200 give a keypad height
                // of 800, which is above 2000 × 0.15 = 300, so the keyboard counts as open.
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                int screenHeight = v.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (ctx != null) {
                        // The extra space lets the scroll view bring actv_area above the keyboard.
                        // The ctx check skips the work if ctx is null.
                        ll_space.setVisibility(View.VISIBLE);
                        AppHelper.smoothFocusOnView(sv_root, actv_area);
                    }
                }
                else {
                    // keyboard is closed
                    if (ctx != null) {
                        ll_space.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /* Replace current fragment with newly passed-in fragment. */
    private void goToScreen(Fragment screen, Bundle bundle) {
        // Replaces the fragment in content_container and adds the step to the back stack, so Back
        // returns here. The four animations are enter, exit, pop-enter and pop-exit.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (bundle !=null)
            screen.setArguments(bundle);
        ft.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right );
        ft.replace(R.id.content_container, screen).addToBackStack(null).commit();
    }

    /* Using this method get data or order's details added in shopping cart.
     * If passed in int mode value is 0 then add shoppingcart items view to list.
     * */
    private void call_api_getTempOrders(int mode) throws JSONException {
        // Mode 0 builds or fills the cards and then the summary. Any other mode updates only the
        // summary and the stored count, which is how quantity, coupon, address and area changes
        // refresh totals without rebuilding cards.
        String url = "https://fruitshop.example/api/getTempOrders";
        Log.d("DEBUGAPI", "json_url  >>> "+ url);
        final JSONObject jsonBody = new JSONObject();
        jsonBody.put("temp_uniqueid", temp_uniqueid); //temp_id can be obtained once guest adds item in shopping cart.
        // area_id and coupon_discount are added only when they are non-empty, so the server
        // receives just the fields that are known.
        if (!AppHelper.isEmptyString(selected_area_id))
            jsonBody.put("area_id", selected_area_id);
        if (!AppHelper.isEmptyString(cart_coupon_discount))
            jsonBody.put("coupon_discount", cart_coupon_discount);

        Log.d("DEBUGAPI", "jsonBody  >>> " + jsonBody);

        final String requestBody = jsonBody.toString();
        // Volley delivers this callback on the main thread, so the views can be written directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json_response) {
                Log.d("DEBUGAPI", "getTempOrders API >>> "+ json_response);
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(json_response);
                    JSONObject dataObj = jObject.getJSONObject("data");
                    // The key is read exactly as "temoOrders". A response without it throws a
                    // JSONException, and the catch below skips the whole update.
                    JSONArray tempOrders = dataObj.getJSONArray("temoOrders");
                    // The stored count is overwritten with the server's row count and committed,
                    // so later empty-cart checks use that number. For example, if preferences said
                    // 1 and the server returns 2 rows, card 0 is reused and card 1 is inflated
                    // new.
                    items_in_cart = String.valueOf(tempOrders.length());
                    editor.putString("ITEMS_IN_CART", items_in_cart);
                    editor.commit();

                    if (tempOrders!=null && tempOrders.length() > 0) {
                        // Only mode 0 touches the cards. Mode 1 refreshes skip straight to the
                        // summary below.
                        if (mode == 0) { // Add items' view
                            for (int i = 0; i < tempOrders.length(); i++) {
                                JSONObject tempOrderObj = tempOrders.getJSONObject(i);
                                String id = tempOrderObj.getString("id");
                                String product_id = tempOrderObj.getString("product_id");
                                String productTitle = tempOrderObj.getString("title");
                                String imageUrl = tempOrderObj.getString("imageUrl");
                                // When attribute_txt is not a JSON object, attributes stays null.
                                // The card then finds empty size, color and options and hides
                                // those rows.
                                Object attributesObj = tempOrderObj.get("attribute_txt");
                                HashMap<String, String> hashMap_options = new HashMap<String, String>();
                                OrderDataModel.Attribute_txt attributes = null;
                                if (attributesObj instanceof JSONObject) { // Checks whether current object is instance of JSONObject
                                    Log.d("DEBUGAPI", "attribute_txt instanceof JSONObject  >>> ");
                                    JSONObject attributesObjFinal = (JSONObject) attributesObj;
                                    String color_name = "";
                                    String size_name = "";

                                    if (attributesObjFinal.has("size_name")) {
                                        Log.d("DEBUGAPI", "size_name  >>> ");
                                        size_name = attributesObjFinal.getString("size_name");
                                        Log.d("DEBUGAPI", "size_name  >>> " + size_name);
                                    }
                                    if (attributesObjFinal.has("color_name")) {
                                        color_name = attributesObjFinal.getString("color_name");
                                    }

                                    if (attributesObjFinal.has("options")) {
                                        JSONArray options = attributesObjFinal.getJSONArray("options");
                                        if (options!=null && options.length() > 0) {
                                            // The child options of each custom option are joined
                                            // with commas. For example ["a","b","c"] gives
                                            // "a,b,c", and an empty array gives "".
                                            for (int k = 0; k < options.length(); k++) {
                                                String custom_option_name = options.getJSONObject(k).getString("custom_option_name");
                                                JSONArray child_options = options.getJSONObject(k).getJSONArray("child_options");
                                                String child_options_final = "";
                                                for (int j = 0; j < child_options.length(); j++) {
                                                    child_options_final += child_options.get(j);
                                                    if ((child_options.length() - 1) != j) {
                                                        child_options_final += ",";
                                                    }
                                                }
                                                // If two options share a custom_option_name, the
                                                // later one replaces the earlier in the map.
                                                hashMap_options.put(custom_option_name, child_options_final);
                                            }
                                        }
                                    }

                                    attributes = new OrderDataModel.Attribute_txt(size_name, color_name, hashMap_options);
                                }

                                String unitprice = tempOrderObj.getString("unitprice");
                                String color_id = tempOrderObj.getString("color_id");
                                String size_id = tempOrderObj.getString("size_id");
                                String quantity = tempOrderObj.getString("quantity");
                                String available_quantity = tempOrderObj.getString("available_quantity");
                                String subtotal = tempOrderObj.getString("subtotal");

                                /* Add this current order's details to arraylist so as later use this to fill data to current shoppingcart list summary. */
                                OrderDataModel orderModel = new OrderDataModel(id, product_id, productTitle,
                                        imageUrl, attributes, unitprice, color_id, size_id, quantity,
                                        available_quantity, subtotal);

                                /* Add item (view) to shoppingcart list. */
                                add_shoppingcart_card(i, orderModel, 1);
                                // data_list grows on every mode 0 response and is not cleared
                                // here.
                                data_list.add(orderModel);
                            }
                        }
                    }

                    /* Fetch summary data from response (json) and add data to current shoppingcart list summary. */
                    cart_total = String.valueOf(AppHelper.round (Float.parseFloat(dataObj.getString("total")), 3));
                    cart_coupon_discount = String.valueOf(AppHelper.round (Float.parseFloat(dataObj.getString("coupon_discount")), 3));
                    cart_delivery_charges = String.valueOf(AppHelper.round (Float.parseFloat(dataObj.getString("delivery_charges")), 3));
                    cart_grandtotal = String.valueOf(AppHelper.round (Float.parseFloat(dataObj.getString("grandtotal")), 3));

                    // The note appears when the raw total is below 15, the same threshold that
                    // blocks checkout.
                    if (dataObj.getDouble("total")>= 15){
                        tv_note.setVisibility(View.GONE);
                    } else {
                        tv_note.setVisibility(View.VISIBLE);
                    }

                    AppHelper.setTextWithCurrency(ctx, tv_total_val , cart_total);
                    AppHelper.setTextWithCurrency(ctx, tv_delivery_val , cart_delivery_charges);
                    AppHelper.setTextWithCurrency(ctx, tv_discount_val , cart_coupon_discount);
                    AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , cart_grandtotal);

                    /* Check whether any coupon code was applied or not. If it is applied then we'll check whether it free delivery coupon or discount coupon. */
                    if(cart_coupon_free.equalsIgnoreCase("1")){
                        /* Coupon code applied is free delivery coupon therefore we'll grandtotal and coupon discount value as follows */
                        AppHelper.setTextWithCurrency(ctx, tv_discount_val , String.valueOf(cart_delivery_charges));
                        // For a free-delivery coupon the delivery charge becomes the discount.
                        // Example: grandtotal 27.5 and delivery_charges 2.5 give 25.0 as the shown
                        // grand total.
                        float grandtotal = Float.parseFloat(dataObj.getString("grandtotal")) - Float.parseFloat(dataObj.getString("delivery_charges"));
                        cart_grandtotal = String.valueOf(AppHelper.round(grandtotal, 3));
                        // Checkout then receives the delivery charge as the coupon discount.
                        cart_coupon_discount = cart_delivery_charges;
                        AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , String.valueOf(AppHelper.round(grandtotal, 3)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                // A server reply with a body shows that body's data value. A failure without a
                // network response, such as a timeout, shows the generic message.
                if(error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data,"UTF-8");
                            final JSONObject jObject = new JSONObject(body);
                            AppHelper.showErrorAlertDialog(ctx, jObject.get("data").toString());

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                }
            }
        }){
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so the server parses the bytes that getBody returns.
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body string is fixed when the request is built, so every send uses the
                    // same bytes in UTF-8.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                // Arabic is detected by whether the locale display name contains the word Arabic
                // in English or in Arabic. Any other locale is sent as en.
                if ((!ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) && (!ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))){
                    headers.put("X-Localization", "en");
                } else {
                    headers.put("X-Localization", "ar");
                }
                return headers;

            }
        };
        // Unlike the other requests here, this one sets no retry policy, so Volley's default
        // applies. Caching is off so each refresh reaches the server.
        stringRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        MySingleton.getInstance(this.getActivity()).addToRequestque(stringRequest);
    }

    /* Inflate and add shoppingcart item layout to shoppingcart list multiple times depending on
     * number of items which are added in shopping cart. */
    private void add_shoppingcart_card(final int index, final OrderDataModel record, int mode) {
        View view;
        // Mode 0 inflates a new card and appends it. Any other mode reuses the existing child at
        // index, or inflates and appends one when there is none.
        if (mode == 0 || ll_shoppingcart_container.getChildAt(index) == null) {
            view = View.inflate(ctx, R.layout.shopping_cart_item, null);
            // The card is added before setMargins, because addView gives it the container's
            // margin-capable layout params that setMargins checks for.
            ll_shoppingcart_container.addView(view);
            AppHelper.expand(view);
            setMargins(view, 0, AppHelper.dpToPx(10), 0, 0);
        } else
            view = ll_shoppingcart_container.getChildAt(index);

        final LinearLayout ll_size = view.findViewById(R.id.ll_size);
        final LinearLayout ll_color = view.findViewById(R.id.ll_color);
        final LinearLayout ll_options = view.findViewById(R.id.ll_options);
        Button btn_decrease = view.findViewById(R.id.btn_decrease);
        Button btn_increase = view.findViewById(R.id.btn_increase);
        final EditText et_qty = view.findViewById(R.id.et_qty);
        ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
        final ImageView itemImage =view.findViewById(R.id.iv_product_img);
        LinearLayout ll_quantity = view.findViewById(R.id.ll_quantity);
        final TextView tv_option_val = view.findViewById(R.id.tv_option_val);
        final TextView tv_color_val = view.findViewById(R.id.tv_color_val);
        final TextView tv_price_val = view.findViewById(R.id.tv_price_val);
        final TextView tv_product_title_val = view.findViewById(R.id.tv_product_title_val);
        final TextView tv_size_val = view.findViewById(R.id.tv_size_val);
        final TextView tv_subtotal_val = view.findViewById(R.id.tv_subtotal_val);
        // Stays empty when the record has no attributes, which hides the options row in mode 1.
        HashMap<String ,String> hashMap_options = new HashMap<>();
        final String unit_price = record.getUnitprice();
        final String quantity = record.getQuantity();
        final String available_quantity = record.getAvailable_quantity();
        String size_name = "";
        String color_name = "";


        Log.d("DEBUGAPI", "quantity  >>> " + quantity);
        if (record.attribute_txt != null) {
            size_name = record.getAttribute_txt().size_name;
            color_name = record.getAttribute_txt().color_name;
            hashMap_options = record.getAttribute_txt().hashMap_options;
            Log.d("DEBUGAPI", "size_name  >>> " + size_name);
        }

        /* For only newly added orders we'll use below code to fill data into created or inflated view */
        if (mode == 1) {
            if (!AppHelper.isEmptyString(size_name)) {
                tv_size_val.setText(size_name);
            } else {
                ll_size.setVisibility(View.GONE);
            }

            if (!AppHelper.isEmptyString(color_name)) {
                tv_color_val.setText(color_name);
            } else {
                ll_color.setVisibility(View.GONE);
            }
            if (!hashMap_options.isEmpty()) {
                String option_value = "";
                // Only the values are shown, one per line, and the option names are dropped.
                // HashMap gives no fixed order, so the lines can appear in any order.
                for (Map.Entry<String, String> item : hashMap_options.entrySet()) {
                    Log.d("DEBUGAPI", " entry.getKey() >>> " + item.getKey());
                    Log.d("DEBUGAPI", " entry.getValue() >>> " + item.getValue());
                    option_value += item.getValue() + "\n";
                }
                tv_option_val.setText(option_value);
            } else {
                ll_options.setVisibility(View.GONE);
            }
        }
        et_qty.setText(quantity);
        // The price text gets a fixed " KD" suffix here instead of going through
        // setTextWithCurrency.
        tv_price_val.setText(unit_price + " " + "KD");

        // Placeholders carry quantity "0", so their subtotal is left blank. Example: quantity "3"
        // and unit price "1.25" give 3.75.
        if (!(AppHelper.isEmptyString(quantity)) && !(quantity.equalsIgnoreCase("0"))) {
            Float subtotal = Float.parseFloat(quantity) * Float.parseFloat(unit_price);
            AppHelper.setTextWithCurrency(ctx, tv_subtotal_val , String.valueOf(AppHelper.round(subtotal, 3)));
        }
        tv_product_title_val.setText(record.getName());
        // Glide.with(v) ties the image load to this fragment's root view.
        Glide.with(v).load(record.getImageUrl()).into(itemImage);

        // et_qty is the current quantity, because record keeps the value it was built with.
        // Decreasing stops at 1: from 3 it sends 2, and from 1 or an empty field it sets 1 and
        // still sends a request for 1.
        btn_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!et_qty.getText().toString().equals("") && (Integer.parseInt(et_qty.getText().toString()) > 1)) {
                    int new_qty = Integer.parseInt(et_qty.getText().toString()) - 1;
                    et_qty.setText(String.valueOf(new_qty));
                    Float subtotal = new_qty * Float.parseFloat(unit_price);
                    AppHelper.setTextWithCurrency(ctx, tv_subtotal_val , String.valueOf(AppHelper.round(subtotal, 3)));
                    try {
                        call_api_addtocart(record, String.valueOf(new_qty));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    et_qty.setText("1");
                    Float subtotal = 1 * Float.parseFloat(unit_price);
                    AppHelper.setTextWithCurrency(ctx, tv_subtotal_val , String.valueOf(subtotal));
                    try {
                        call_api_addtocart(record, String.valueOf(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // An empty field becomes 1. Otherwise the quantity rises only while it is below
        // available_quantity, so with 5 available and 5 shown, a tap does nothing and sends no
        // request.
        btn_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_qty.getText().toString().equals("")) {
                    et_qty.setText("1");
                    Float subtotal = 1 * Float.parseFloat(unit_price);
                    AppHelper.setTextWithCurrency(ctx, tv_subtotal_val , String.valueOf(subtotal));
                    try {
                        call_api_addtocart(record, String.valueOf(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (Integer.parseInt(et_qty.getText().toString()) < Integer.parseInt(available_quantity)) {
                    int new_qty = Integer.parseInt(et_qty.getText().toString()) + 1;
                    et_qty.setText(String.valueOf(new_qty));
                    Float subtotal = new_qty * Float.parseFloat(unit_price);
                    AppHelper.setTextWithCurrency(ctx, tv_subtotal_val , String.valueOf(AppHelper.round(subtotal, 3)));
                    try {
                        call_api_addtocart(record, String.valueOf(new_qty));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is the card's position when it was built. removeItem uses it to find the
                // view to collapse.
                removeItem(index, record.getId());
            }
        });
    }

    /* Set margins for provided view with following margin values. */
    private void setMargins (View v, int l, int t, int r, int b) {
        // Does nothing for views whose layout params carry no margins. After a change,
        // requestLayout applies the new margins.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /* Request to add, update or remove item through addremovequantity api */
    private void call_api_addtocart(OrderDataModel orderModel, String quantity) throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        String url = "https://fruitshop.example/api/addremovequantity";
        final JSONObject jsonBody = new JSONObject();

        String product_id = orderModel.getProduct_id();
        String unitprice = orderModel.getUnitprice();
        String subtotal = orderModel.getUnitprice();
        Log.d("DEBUGAPI", "temp_unqiueid  >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "quantity  >>> " + quantity);
        Log.d("DEBUGAPI", "tempid  >>> " + orderModel.id);
        // tempid is the cart row's id from getTempOrders, and temp_uniqueid identifies the cart
        // itself.
        jsonBody.put("tempid", orderModel.id); //ID of the cart row
        jsonBody.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs)); //Unique ID of the guest user
        jsonBody.put("quantity", quantity);

        final String requestBody = jsonBody.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json_response) {
                Log.d("DEBUGAPI", "addremovequantity API >>> "+ json_response);
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(json_response);
                    // Only a JSON object in data updates anything. A string in data is ignored and
                    // no refresh follows.
                    if (!(jObject.get("data") instanceof String) && jObject.get("data") instanceof JSONObject) { // Checks whether response json data is an instance of JSONObject.
                        JSONObject dataObj = (JSONObject) jObject.get("data");
                        String total_amount = dataObj.getString("total_amount");
                        // This local shadows the field of the same name, so only the preference is
                        // updated here. The field is reset by the getTempOrders refresh that
                        // follows.
                        String items_in_cart = dataObj.getString("items_in_cart");
                        String cart_text = dataObj.getString("cart_text");
                        String message = dataObj.getString("message");

                        editor.putString("TOTAL_AMOUNT", total_amount);
                        editor.putString("ITEMS_IN_CART", items_in_cart);
                        editor.commit();

                        // The totals show "- -" until the refresh replaces them.
                        AppHelper.setTextWithCurrency(ctx, tv_total_val , "- -");
                        AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , "- -");
                        call_api_getTempOrders(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                if(error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data,"UTF-8");
                            final JSONObject jObject = new JSONObject(body);
                            Object dataObj = jObject.get("data");

                            String message = "";
                            // The first entry of each present array is joined with <br>. Example:
                            // inquiry_name ["Name needed"] alone gives "Name needed<br>". A data
                            // value that is a plain string is shown as it is.
                            if (dataObj!=null && (dataObj instanceof JSONObject)) {
                                JSONObject dataObjFinal = (JSONObject) dataObj;
                                if(dataObjFinal.has("inquiry_message")){
                                    JSONArray messageArray = dataObjFinal.getJSONArray("inquiry_message");
                                    message += messageArray.getString(0) + "<br>";
                                }
                                if(dataObjFinal.has("inquiry_name")){
                                    JSONArray nameArray = dataObjFinal.getJSONArray("inquiry_name");
                                    message += nameArray.getString(0) + "<br>";
                                }
                                if(dataObjFinal.has("inquiry_email")){
                                    JSONArray emailArray = dataObjFinal.getJSONArray("inquiry_email");
                                    message += emailArray.getString(0) + "<br>";
                                }
                            } else if (dataObj!=null && (dataObj instanceof String)){
                                message = (String) dataObj;
                            }
                            AppHelper.showErrorAlertDialog(ctx, message);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // A 20-second timeout with 0 retries means Volley sends each quantity change at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this.getActivity()).addToRequestque(stringRequest);
    }

    /*Request to apply coupon to shopping-cart through apply_coupon_to_cart api */
    private void call_api_apply_coupon_to_cart() throws JSONException {
        // The loading dialog opened here must be dismissed by whichever callback runs.
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        String url = "https://fruitshop.example/api/apply_coupon_to_cart";
        final JSONObject jsonBody = new JSONObject();
        Log.d("DEBUGAPI", "temp_uniqueid  >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "coupon_code  >>> " + et_promo_code.getText().toString());
        jsonBody.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        // The code is sent exactly as typed, without trimming.
        jsonBody.put("coupon_code", et_promo_code.getText().toString());


        final String requestBody = jsonBody.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json_response) {
                Log.d("DEBUGAPI", "apply_coupon_to_cart API >>> " + json_response);
                // Dismissed before parsing, so a parse failure cannot leave the dialog open.
                sweetAlertDialog.dismiss();
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(json_response);
                    if (!(jObject.get("data") instanceof String) && jObject.get("data") instanceof JSONObject) { // Confirms if data json object has any data or not.
                        JSONObject dataObj = (JSONObject)jObject.get("data");
                        String coupon_free = dataObj.getString("coupon_free");
                        String coupon_code = dataObj.getString("coupon_code");
                        String coupon_discount = dataObj.getString("coupon_discount");
                        String coupon_discount_text = dataObj.getString("coupon_discount_text");

                        // This is an immediate preview: a 25.000 grand total with coupon_discount
                        // 5 shows 20.0 until the refresh below replaces it. Before the totals are
                        // loaded there is no grand total to preview.
                        AppHelper.setTextWithCurrency(ctx, tv_discount_val , coupon_discount);
                        if (cart_grandtotal != null)
                            AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , String.valueOf(Float.parseFloat(cart_grandtotal) - Float.parseFloat(coupon_discount)));

                        //Set coupon data for checkout
                        cart_coupon_code = coupon_code;
                        cart_coupon_discount = coupon_discount;
                        cart_coupon_free = coupon_free;

                        // COUPON_DISCOUNT and COUPON_FREE are read back in onCreateView, so the
                        // coupon stays in effect when the screen is reopened.
                        editor.putString("COUPON_CODE", cart_coupon_code);
                        editor.putString("COUPON_DISCOUNT", cart_coupon_discount);
                        editor.putString("COUPON_FREE", cart_coupon_free);
                        editor.commit();

                        // The refresh recomputes every total on the server with the stored
                        // discount and replaces the preview.
                        call_api_getTempOrders(1);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                // The dialog is dismissed before any error message is shown.
                sweetAlertDialog.dismiss();
                if(error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data,"UTF-8");
                            final JSONObject jObject = new JSONObject(body);
                            Object dataObj = jObject.get("data");

                            String message = "";
                            if (dataObj!=null && (dataObj instanceof JSONObject)) {
                                JSONObject dataObjFinal = (JSONObject) dataObj;
                                if (dataObjFinal.has("inquiry_message")) {
                                    JSONArray messageArray = dataObjFinal.getJSONArray("inquiry_message");
                                    message += messageArray.getString(0) + "<br>";
                                }
                                if (dataObjFinal.has("inquiry_name")) {
                                    JSONArray nameArray = dataObjFinal.getJSONArray("inquiry_name");
                                    message += nameArray.getString(0) + "<br>";
                                }
                                if (dataObjFinal.has("inquiry_email")) {
                                    JSONArray emailArray = dataObjFinal.getJSONArray("inquiry_email");
                                    message += emailArray.getString(0) + "<br>";
                                }
                            } else if (dataObj!=null && (dataObj instanceof String)){
                                message = (String) dataObj;
                            }

                            AppHelper.showErrorAlertDialog(ctx, message);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        stringRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        MySingleton.getInstance(this.getActivity()).addToRequestque(stringRequest);
    }

    /* Remove single item from order list and make adjustments to summary. */
    public void removeItem(int removed_view_index, String id) {
        // The index is the one the card was built with, and the card is collapsed with
        // AppHelper.collapse.
        View view = ll_shoppingcart_container.getChildAt(removed_view_index);
        AppHelper.collapse(view);
        // The count drops before the server confirms. Example: "2" becomes "1", and a drop to "0"
        // switches to the empty-cart view below.
        items_in_cart = String.valueOf(Integer.parseInt(items_in_cart) - 1);
        editor.putString("ITEMS_IN_CART", items_in_cart); // Adjust number of items that were in shopping-cart
        editor.commit();

        /* Check number of items in cart and if it's zero then set view to not display cart items list and
         * update button text to start shopping. */
        if (items_in_cart.equalsIgnoreCase("0")) {
            ll_no_items_view.setVisibility(View.VISIBLE);
            btn_next.setText(ctx.getResources().getString(R.string.start_shopping));
        }

        // Totals show "- -" until the refresh after the delete brings new ones.
        AppHelper.setTextWithCurrency(ctx, tv_delivery_val , "- -");
        AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , "- -");
        /* Call api to remove the item from order list and update summary. */
        try {
            call_api_deleteItem(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Make api call to remove item. */
    private void call_api_deleteItem(String id) throws JSONException {
        String url = "https://fruitshop.example/api/removeTempOrder";
        final JSONObject jsonBody = new JSONObject();
        // The row is identified by the cart's temp_uniqueid together with the row id.
        jsonBody.put("temp_uniqueid", temp_uniqueid);
        jsonBody.put("id", id);
        final String requestBody = jsonBody.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json_response) {
                Log.d("DEBUGAPI", "removeTempOrder API" + json_response);

                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(json_response);
                    // Only a string in data is treated as success and triggers the mode 1 refresh.
                    if (jObject.get("data") instanceof String) {
                        String data = (String)jObject.get("data");
                        call_api_getTempOrders(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error body is parsed, but no dialog is shown for a failed delete.
                if(error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data,"UTF-8");
                            final JSONObject jObject = new JSONObject(body);
                        } catch (UnsupportedEncodingException e) {

                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No headers are added, so this request carries no X-Localization header.
                Map<String,String> headers = new HashMap<>();
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        // Uses ctx for the queue, where the other requests pass getActivity().
        MySingleton.getInstance(ctx).addToRequestque(stringRequest);
    }


    /* Setup spinner that contains user saved addresses. */
    private void setupAddressSpinner() {
        // Clearing first keeps the three parallel lists aligned if setup runs again.
        addressList.clear();
        addressNameList.clear();
        areaIDList.clear();
        final Spinner spinner = sp_address;
        final int[] primaryAddressIndex = {0};
        int addressIndex = 0;
            try {
                // A failed load leaves an empty list, so only the hint row appears.
                addressList = mSerializer.load();
            } catch (Exception e) {
                addressList = new ArrayList<AddressDataModel>();
                Log.e("Error loading notes: ", "", e);
            }

            addressNameList.add(ctx.getString(R.string.choose_address));
            areaIDList.add("");

            for (AddressDataModel addressModel : addressList) {
                addressIndex++;
                // Example label: title Home with area A, state S and country C gives "Home -
                // A,S,C".
                String address_label = addressModel.getTitle() + " - " + addressModel.getArea_name() + comma + addressModel.getState_name() + comma + addressModel.getCountry_name();
                addressNameList.add(address_label);
                areaIDList.add(addressModel.getArea_id());
                // Position 0 is the hint, so the n-th address sits at position n. With three
                // addresses where the second is default, position 2 is selected. If several are
                // default, the last one wins.
                if (addressModel.is_default.equalsIgnoreCase("1")) {
                    primaryAddressIndex[0] = addressIndex;
                }
            }

            // Posted so the selection runs after setAdapter further down has given the spinner its
            // rows.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(primaryAddressIndex[0]);
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // Choosing a real address takes its area id and refreshes totals, which also
                    // happens when the posted default selection lands above 0. The hint row does
                    // nothing.
                    if (position> 0) {
                        address_name = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                        selected_area_id = areaIDList.get(position);
                        Log.d("DEBUGAPI", "selected_area_id >>>" + selected_area_id);

                        AppHelper.setTextWithCurrency(ctx, tv_delivery_val , "- -");
                        AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , "- -");
                        /* Call api to get data of added orders and update order summary.*/
                        try {
                            call_api_getTempOrders(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, addressNameList) {

                @Override
                public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
                    return getCustomView(position, cnvtView, prnt);
                }

                @Override
                public View getView(int pos, View cnvtView, ViewGroup prnt) {
                    return getCustomView(pos, cnvtView, prnt);
                }

                public View getCustomView(final int position, View convertView, ViewGroup parent) {

                    // Rows exist only for positions inside addressNameList. Any other position
                    // returns null.
                    if(addressNameList.size() > position) {
                        if (position == 0) {
                            final View row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                            TextView main_text = row.findViewById(R.id.title);
                            main_text.setText(R.string.choose_address);
                            main_text.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                            ImageView iv_icon = row.findViewById(R.id.icon);
                            if (addressNameList.size() > position) {
                                iv_icon.setImageResource(R.drawable.ic_address);
                            }
                            return row;

                        } else {
                            final View row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                            TextView main_text = row.findViewById(R.id.title);
                            main_text.setText(addressNameList.get(position));
                            ImageView iv_icon = row.findViewById(R.id.icon);
                            if (addressNameList.size() > position) {
                                Glide.with(v).load(R.drawable.ic_address).into(iv_icon);
                            }
                            return row;

                        }
                    }

                    return null;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Disabling row 0 keeps the hint from being picked, so a position of 0 means
                    // no address was chosen.
                    if (position == 0) {
                        // Disable the first item from Spinner
                        // First item will be use for hint
                        return false;
                    } else {
                        return true;
                    }
                }
            });
    }

    /**
     * Feeds the country, state and area fields from MainActivity's static lists. The first country
     * is preselected with its states, and each pick writes its name and id to the editor. An area
     * pick also refreshes the totals.
     */
    private void setupAutoCompleteFields() {
        Log.d("DEBUGAPI", "setupAutoCompleteFields() called");
        String[] arr_country_names = new String[MainActivity.arr_countries_names.size()];
        arr_country_names = MainActivity.arr_countries_names.toArray(arr_country_names);
        ArrayAdapter<String> country_names_adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arr_country_names);

        actv_country = v.findViewById(R.id.actv_country);
        actv_state = v.findViewById(R.id.actv_state);
        actv_area = v.findViewById(R.id.actv_area);

        actv_country.setAdapter(country_names_adapter);
        actv_country.setThreshold(1);
        actv_state.setThreshold(1);
        actv_area.setThreshold(1);

        ArrayAdapter<String> state_names_adapter = null;
        // With at least one country, the first is shown and stored uncommitted. Its states fill
        // the state field only if the map has an entry for that country.
        if (MainActivity.arr_countries_names.size() > 0){
            actv_country.setText(MainActivity.arr_countries_names.get(0), false);
            selected_country_id = MainActivity.hashMap_countries_ids.get(MainActivity.arr_countries_names.get(0));
            editor.putString("SELECTED_COUNTRY_ID", selected_country_id);
            editor.putString("SELECTED_COUNTRY_NAME", MainActivity.arr_countries_names.get(0));
            ArrayList<String> states = MainActivity.hashMap_states_names_per_country.get(selected_country_id);

            if (states!= null){
                arr_state_names = new String[states.size()];
                arr_state_names = states.toArray(arr_state_names);
                state_names_adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arr_state_names);
                actv_state.setAdapter(state_names_adapter);
            }


        }

        // A new country swaps the state list and clears the state and area text, so an older state
        // or area cannot remain next to it.
        actv_country.setOnItemClickListener((parent, view, position, id) -> {
            selected_country_name = String.valueOf(parent.getItemAtPosition(position));
            selected_country_id = MainActivity.hashMap_countries_ids.get(selected_country_name);
            editor.putString("SELECTED_COUNTRY_ID", selected_country_id);
            editor.putString("SELECTED_COUNTRY_NAME", selected_country_name);
            ArrayList<String> states = MainActivity.hashMap_states_names_per_country.get(selected_country_id);
            // A country with no states gets no adapter, so the state field offers no suggestions.
            actv_state.setAdapter(states == null ? null : new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, states));
            actv_state.requestFocus();
            actv_state.setText("");
            actv_area.setText("");
            Log.d("DEBUGAPI", "selected_country_id  >>> " + selected_country_id);
        });

        actv_state.setOnItemClickListener((parent, view, position, id) -> {
            selected_state_name = String.valueOf(parent.getItemAtPosition(position));
            // The state id is looked up by name alone in one map covering all countries.
            selected_state_id = MainActivity.hashMap_states_ids.get(selected_state_name);
            editor.putString("SELECTED_STATE_ID", selected_state_id);
            editor.putString("SELECTED_STATE_NAME", selected_state_name);
            Log.d("DEBUGAPI", "selected_state_id  >>> " + selected_state_id);
        });

        // The area list comes from MainActivity.areasList and does not depend on the chosen state.
        arr_area_names = new String[MainActivity.areasList.size()];
        arr_area_names = MainActivity.areasList.toArray(arr_area_names);

        final ArrayAdapter<String> area_names_adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arr_area_names);
        actv_area.setAdapter(area_names_adapter);
        actv_area.requestFocus();
        actv_area.setText("");

        // Picking an area sets selected_area_id, which getTempOrders sends as area_id, so delivery
        // charges are recomputed for it.
        actv_area.setOnItemClickListener((parent, view, position, id) -> {
            selected_area_name = String.valueOf(parent.getItemAtPosition(position));
            selected_area_id = MainActivity.hashMap_areas_ids.get(selected_area_name);
            editor.putString("SELECTED_AREA_ID", selected_area_id);
            editor.putString("SELECTED_AREA_NAME", selected_area_name);

            AppHelper.setTextWithCurrency(ctx, tv_delivery_val , "- -");
            AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val , "- -");
            /* Call api to get data of added orders and update order summary.*/
            try {
                call_api_getTempOrders(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppHelper.hideKeyboard(getActivity());
            Log.d("DEBUGAPI", "selected_area_id  >>> " + selected_area_id);
        });

        actv_country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the suggestions on touch. With threshold 1 the list would otherwise wait
                // for typed text. Returning false lets the field handle the touch as usual.
                actv_country.showDropDown();
                actv_country.requestFocus();

                return false;
            }
        });
        actv_state.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actv_state.showDropDown();
                actv_state.requestFocus();

                return false;
            }
        });
        actv_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actv_area.showDropDown();
                actv_area.requestFocus();

                return false;
            }
        });
    }

    /* Check whether app has been granted access to mobile location or not. */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Check whether permission was granted to access location or not.
                    int fine_location = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
                }
                return;
            }
        }
    }

    /* Setup spinner that display times for delivery. */
    private void setupTimesSpinner(String preselected_time) {
        final Spinner spinner = sp_time;
        String[] delivery_times_full = ctx.getResources().getStringArray(R.array.times);
        if(ctx != null){
            spinner.setAdapter(new ArrayAdapter<String>(ctx, R.layout.spinner_item_style_1, delivery_times) {

                @Override
                public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
                    return getCustomView(position, cnvtView, prnt);
                }

                @Override
                public View getView(int pos, View cnvtView, ViewGroup prnt) {
                    return getCustomView(pos, cnvtView, prnt);
                }

                public View getCustomView(final int position, View convertView, ViewGroup parent) {

                    if (position == 0) {
                        final View row = getLayoutInflater().inflate(R.layout.spinner_time_row, parent, false);
                        TextView main_text = row.findViewById(R.id.title);
                        LinearLayout ll_root = row.findViewById(R.id.ll_root);
                        main_text.setText(R.string.pick_time);
                        main_text.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                        if (AppHelper.isAr(ctx)) {
                            main_text.setGravity(Gravity.RIGHT);
                        }
                        return row;
                    }
                    else {
                        final View row = getLayoutInflater().inflate(R.layout.spinner_time_row, parent, false);
                        TextView main_text = row.findViewById(R.id.title);
                        // The bounds check leaves a row blank when the spinner asks for a position
                        // outside delivery_times.
                        if (position < delivery_times.length) {
                            main_text.setText(delivery_times[position]);
                            if (AppHelper.isAr(ctx)) {
                                main_text.setGravity(Gravity.RIGHT);
                            }
                        }
                        return row;
                    }
                }

                @Override
                public boolean isEnabled(int position) {
                    // Row 0 cannot be picked, so checkout treats a selected position of 0 as no
                    // time chosen.
                    if (position == 0) {
                        // Disable the first item from Spinner
                        // First item will be use for hint
                        return false;
                    } else {
                        return true;
                    }
                }
            });
        }



        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if(view != null){
                    LinearLayout ll_root = view.findViewById(R.id.ll_root);
                }

                // A time pick maps its text to an id. A string missing from hashMap_delivery_times
                // leaves selected_time_id null.
                if(position> 0){
                    selected_time = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_time  >>> "+ selected_time);
                    selected_time_id = hashMap_delivery_times.get(selected_time);
                    Log.d("DEBUGAPI", "selected_time_id  >>> "+ selected_time_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
