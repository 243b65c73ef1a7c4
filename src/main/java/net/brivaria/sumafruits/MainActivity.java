/*
 * Runs the app's main screen: it applies the saved language, starts push registration and the
 * analytics loggers, wires the toolbar, the drawer button and the cart button, and places the home
 * screen and the menu into their containers. At start it queues Volley requests for areas,
 * categories and the country, state and area tree. Their replies fill public static lists and maps
 * that other screens read, most of them keyed by the display name in the current language. The
 * categories reply also rebuilds the menu's flat index lists and then swaps in a fresh
 * MenuFragment, so the menu reads the new data. Each resume reads the sign-in state from shared
 * preferences again, checks the stored API token against the server, and opens the notifications
 * screen when a pending notification was saved. The replies arrive after onCreate returns, so
 * until then the static data is empty or holds an earlier load.
 */
package net.brivaria.sumafruits;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static collections below live as long as the process and are shared with other screens. A
 * new instance of this activity adds to them and does not start them afresh, except where a
 * request method clears them first.
 */
public class MainActivity extends AppCompatActivity {

    int is_delivery_location_saved = 0;
    /**
     * Copied from preferences in onResume when a notification is pending; together with
     * logged_in_status they decide whether the notifications screen opens.
     */
    int is_notification = 0;
    String type = "";

    Toolbar toolbar;
    private static final String LANG_SETTING = "LANG_SETTING";
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String languageToLoad;
    /**
     * Compared with 1 in onResume and in the token error handler; reads default to 0 when the key
     * is absent.
     */
    int logged_in_status = 0;

    FragmentManager fragmentManager;

    private String api_token;
    /**
     * Filled by the first level of call_api_getCSA in the current language, and cleared in
     * onCreate just before that chain starts.
     */
    public static List<String> arr_countries_names = new ArrayList<>();
    /**
     * Maps each shown country name to its id; a name seen twice keeps the id read last.
     */
    public static HashMap<String,String> hashMap_countries_ids = new HashMap<>();

    /**
     * Filled by the second level of call_api_getCSA: the state name maps to its id, and the parent
     * id maps to the list of state names from one reply.
     */
    public static HashMap<String,String> hashMap_states_ids = new HashMap<>();
    public static HashMap <String,ArrayList<String>> hashMap_states_names_per_country= new HashMap<String,ArrayList<String>>();

    /**
     * Area name to id. Both call_api_getAreas and the third level of call_api_getCSA write here,
     * so the same name from either source shares one entry.
     */
    public static HashMap<String,String> hashMap_areas_ids= new HashMap<>();
    public static HashMap <String,ArrayList<String>> hashMap_areas_names_per_state= new HashMap<String,ArrayList<String>>();

    /**
     * Holds only main-level titles, in menu order, and is rebuilt by call_api_getCategories.
     */
    public static ArrayList<String> arr_categories_names = new ArrayList<>();
    /**
     * Gets an image for every menu entry at all three levels, in the same order as
     * arr_menu_categories, so position i in the two lists refers to one entry.
     */
    public static ArrayList<String> arr_categories_images = new ArrayList<>();

    /**
     * Main-level title to id; not cleared before a reload.
     */
    public static HashMap <String,String>hashMap_categories_ids = new HashMap<>();

    /**
     * Second-level title to id, and main category id to the list of its second-level titles.
     */
    public static HashMap<String,String> hashMap_2ndlevel_cats_ids= new HashMap<>();
    public static Map<String,ArrayList<String>> hashMap_2ndlevel_cats_names_per_category = new HashMap<String,ArrayList<String>>();

    /**
     * Third-level title to id, and second-level id to the list of its third-level titles.
     */
    public static HashMap<String,String> hashMap_3rdlevel_cats_ids= new HashMap<>();
    public static HashMap<String,ArrayList<String>> hashMap_3rdlevel_cats_names_per_2ndlevelCat = new HashMap<String, ArrayList<String>>();

    /**
     * Menu index, taken from cat_index, to category id at every level. Unlike the lists it is not
     * cleared before a reload, so entries at indexes that a new load does not reach stay.
     */
    public static HashMap<Integer,String> hashMap_cats_ids = new HashMap<>();
    /**
     * Area names from call_api_getAreas in the current language, in reply order.
     */
    public static ArrayList<String> areasList =new ArrayList<>();
    /**
     * Menu index of each main category, in order.
     */
    public static ArrayList<Integer> main_categories_start_index =new ArrayList<>();
    /**
     * For each main category that has children, the indexes of its first and last second-level
     * entry. Positions in these two lists match each other and match has_second_level_cats.
     */
    public static ArrayList<Integer> second_level_categories_start_index =new ArrayList<>();
    public static ArrayList<Integer> second_level_categories_end_index =new ArrayList<>();

    /**
     * Same layout one level down: one start and one end index per second-level entry listed in
     * has_third_level_cats.
     */
    public static ArrayList<Integer> third_level_categories_start_index =new ArrayList<>();
    public static ArrayList<Integer> third_level_categories_end_index =new ArrayList<>();

    public static ArrayList<Integer> has_second_level_cats =new ArrayList<>();
    public static ArrayList<Integer> has_third_level_cats =new ArrayList<>();

    public static ArrayList<String> arr_menu_categories =new ArrayList<>();

    DrawerLayout drawer_layout;
    FrameLayout drawer_button;
    ActionBarDrawerToggle toggle;
    FrameLayout fl_shoppingcart;

    /**
     * Identifies the storage permission request when its result comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 10000;

    AppEventsLogger logger;
    FirebaseAnalytics analytics;

    /**
     * The requests are queued before the drawer and fragments are set up. Their callbacks run
     * later on the main thread, by which time fragmentManager and the views are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start listening for push notifications
        Pushy.listen(this);

        // Device not yet registered? Register it now
        if(!Pushy.isRegistered(this)) {
            // Register the device for notifications (async)
            new RegisterForPushNotificationsAsync(this).execute();
        }

        analytics = FirebaseAnalytics.getInstance(this);
        // The language chosen in SettingsFragment is applied before any layout, string or request
        // header reads the locale.
        languageToLoad = getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE).getString(LANG_SETTING, "");
        // An empty saved value keeps the device locale. Otherwise the language code builds a
        // Locale that becomes both the JVM default and the resources' locale.
        if (!AppHelper.isEmptyString(languageToLoad)) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            // A copy of the current configuration is changed, so the other settings, such as
            // screen size, stay as they are.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_main);

        //create Facebook App Events logger
        FacebookSdk.sdkInitialize(this);
        // logTestEvent uses this logger, so the logger must be created before that
        // call.
        logger = AppEventsLogger.newLogger(this);
        logTestEvent();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the title, so the toolbar shows only its own layout.
        getSupportActionBar().setTitle(null);

        sharedPrefs = getSharedPreferences(
                "net.brivaria.sumafruits", Context.MODE_PRIVATE);
        // The push registration task, started above, takes its own editor.
        editor = sharedPrefs.edit();
        // Read again from the same file and key as above, so it matches the earlier value.
        languageToLoad = sharedPrefs.getString(LANG_SETTING,"");
        // null when the key is absent; onResume reads it again.
        api_token = sharedPrefs.getString("API_TOKEN",null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS",0);
        is_delivery_location_saved = sharedPrefs.getInt("IS_DELIVERY_LOCATION_SAVED",0);

        fragmentManager = getSupportFragmentManager();

        fl_shoppingcart = findViewById(R.id.fl_shoppingcart);

        // Each request method can throw JSONException only while building its request. Replies are
        // handled later in the listeners, so these catches cover only the queueing step.
        try {
            call_api_getAreas();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            call_api_getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the country name list is cleared. The id maps and per-parent lists keep earlier
        // entries, and the recursive chain below appends to this list from its first reply.
        arr_countries_names.clear();
        try {
            // Parent id 0 with flag c fetches the top level, whose names go into the country
            // collections; call_api_getCSA then walks down from there.
            call_api_getCSA("0","c");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        drawer_button = findViewById(R.id.fl_drawer);

        drawer_layout = findViewById(R.id.drawer_layout);
        //for transparent srim behind drawer
        drawer_layout.setScrimColor(getResources().getColor(R.color.srim_color));

        //Add drawerlisner to drawerlayout. Drawerlistener helps you to monitor drawer events like open, close.
        toggle = new ActionBarDrawerToggle(this,drawer_layout , toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState(); //sync the ActionBarDrawerToggle state
        // The toggle still reacts to drawer events, but its toolbar icon is hidden; drawer_button
        // opens and closes the drawer instead.
        toggle.setDrawerIndicatorEnabled(false);

        drawer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START);//close the navigation menu
                } else {
                    drawer_layout.openDrawer(GravityCompat.START);//open the navigation menu
                }
            }
        });

        fl_shoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart through AppHelper without arguments.
                AppHelper.openScreenUp(MainActivity.this,new ShoppingCart(),null);
            }
        });

        // commit throws IllegalStateException once the state has been saved. The screen is then
        // simply not added, and nothing is reported. A recreated activity (the language switch)
        // gets its screens and menu back from the saved state instead.
        try {
            if (savedInstanceState == null) fragmentManager.beginTransaction().add(R.id.content_container, new Home()).commit();
        } catch (IllegalStateException e) {

        }

        try {
            // The menu added here is replaced by a fresh MenuFragment once the categories reply
            // arrives.
            if (savedInstanceState == null) fragmentManager.beginTransaction().add(R.id.menu_container, new MenuFragment()).commit();
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Runs after onCreate and on every return to this screen, so the token check and the
     * notification hand-off happen each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read again here: the user may have signed in or out since onCreate.
        api_token = sharedPrefs.getString("API_TOKEN",null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS",0);
        // The token check runs only while EditProfileFragment.Flag_EditProfile is 0.
        if(EditProfileFragment.Flag_EditProfile==0){
            Log.d("DEBUGAPI", "EditProfileFragment.Flag_EditProfile==0  >>> ");

            try {
                call_api_checkAPITokenValidity();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A pending notification is signalled through preferences, as is_notification set to 1
        // together with a type string.
        if(sharedPrefs.getInt("is_notification",0)==1){
            is_notification = sharedPrefs.getInt("is_notification",0);
            type = sharedPrefs.getString("type","");

            Log.d("DEBUGAPI", "is_notification  >>> "+is_notification);
            Log.d("DEBUGAPI", "type  >>> "+type);

            // Only a regular notification for a signed-in user adds the notifications screen. It
            // is added, not replaced, and without a back stack entry, so it sits over the current
            // screen in the same container.
            if((is_notification==1) && (logged_in_status==1) && !AppHelper.isEmptyString(type) && (type.equalsIgnoreCase("regular"))){
                fragmentManager.beginTransaction().add(R.id.content_container, new NotificationsFragment()).commit();
            }

            // The flag is reset in every case, so a pending notification is acted on at most once,
            // even when no screen was shown.
            editor.putInt("is_notification",0);
            editor.putString("type","");
            editor.commit();
        }

        Log.d("DEBUGAPI", "MainActivity onresume  >>> ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("DEBUGAPI", "MainActivity onStop  >>> ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("DEBUGAPI", "MainActivity onDestroy  >>> ");
    }

    /**
     * With an empty back stack the press is used up and nothing happens, so back does not close
     * this activity from its root screen. Otherwise the default handling pops the top entry.
     */
    @Override
    public void onBackPressed() {

        // This local shadows the field; both hold the same support fragment manager.
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();

        if (count == 0) {
            System.out.println("none !");
        } else {

            if (fragmentManager.getBackStackEntryCount() == 1) {
                System.out.println("equal to 1");
            }

            super.onBackPressed();
        }
    }

    /**
     * Shows nextScreen in content_container and pushes the change onto the back stack, so back
     * returns to the previous screen. Arguments are set only when bundle is non-null. The token
     * check's answer may come after the activity has stopped, so the commit allows state loss.
     */
    private void goToScreen(Fragment nextScreen, Bundle bundle) {
        FragmentTransaction f = fragmentManager.beginTransaction();

        if (bundle != null)
            nextScreen.setArguments(bundle);

        // Entering and leaving screens slide in from the left and out to the right, and the same
        // pair plays when the back stack pops.
        f.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        // replace removes everything in content_container before showing nextScreen, including
        // screens added without a back stack entry.
        f.replace(R.id.content_container,nextScreen).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Loads the areas of the country whose id is fixed in the query string, using a GET. The reply
     * must be an object with a data array. Each item must have every key read below, or getString
     * throws and the rest of the items are skipped, while those already read stay in the list.
     */
    private void call_api_getAreas() throws JSONException {
        Log.d("DEBUGAPI", "call_api_getAreas  >>> " + "https://www.store.example/api/getAreas?countryId=2");
        // The empty JSON object is still sent as the body, with a JSON content type.
        final String requestBody = new JSONObject().toString();
        String _Url = "https://www.store.example/api/getAreas?countryId=2";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, _Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("DEBUGAPI", "response >>> " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    final JSONArray data = jObj.getJSONArray("data");
                    // An empty data array leaves areasList as it was; only a non-empty one clears
                    // it first. hashMap_areas_ids is not cleared here, so names keep ids from
                    // earlier loads.
                    if ((data != null) && (data.length() > 0)) {
                        areasList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            final String id = item.getString("id");
                            final String name_en = item.getString("name_en");
                            final String name_ar = item.getString("name_ar");
                            String logo = item.getString("image");
                            String is_active = item.getString("is_active");
                            String display_order = item.getString("display_order");
                            String is_state = item.getString("is_state");
                            String parent_id = item.getString("parent_id");
                            String delivery_fee = item.getString("delivery_fee");
                            String created_at = item.getString("created_at");
                            String updated_at = item.getString("updated_at");

                            // The language is picked from the display name of the current locale,
                            // which contains Arabic in English or in Arabic script, depending on
                            // the default locale. Every other language uses the English name.
                            if ((getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) || (getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                                areasList.add(name_ar);
                                hashMap_areas_ids.put(name_ar, id);
                            } else {
                                areasList.add(name_en);
                                hashMap_areas_ids.put(name_en, id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {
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

        //refresh list after each request
        stringRequest.setShouldCache(false);
        // Caching is turned off, so each call fetches afresh; the request goes to the queue
        // obtained from MySingleton.
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Fetches the children of parent id _value with a POST and, for every entry in a reply,
     * requests the next level. The flag names the level of _value: c gives type s, whose names
     * fill the country collections; s gives type a, which fills the state collections; anything
     * else gives an empty type, which fills the area collections and stops. Example: onCreate
     * passes 0 and c, so the top entries become countries; each country id is sent with s, and its
     * entries become states; each state id is sent with a, and its entries become areas and
     * request nothing more.
     */
    private void call_api_getCSA(final String _value,String country_area_flag) throws JSONException {

        String type="";
        if (country_area_flag.equalsIgnoreCase("c")) {
            type = "s";
        } else if (country_area_flag.equalsIgnoreCase("s")) {
            type = "a";
        }

        final String _type = type;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("parent_id", _value);
        final String requestBody = jsonBody.toString();

        String _Url = "https://shop.example/api/getCSA";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, _Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    final JSONArray data = jObj.getJSONArray("data");
                    // The data in the reply must be an array whose first element is the array of
                    // children. Any other shape throws, and the reply is dropped.
                    final JSONArray states = data.getJSONArray(0);
                    if ((states != null) && (states.length() > 0)) {

                        // One list per reply: every parent_id met in this reply maps to this same
                        // list, which grows as entries are added, so after the loop it holds every
                        // name from the reply.
                        ArrayList<String> arr_states = new ArrayList<>();

                        for (int j = 0; j < states.length(); j++) {
                            JSONObject state_obj = states.getJSONObject(j);

                            final String id = state_obj.getString("id");
                            final String name_en = state_obj.getString("name_en");
                            final String name_ar = state_obj.getString("name_ar");
                            String image = state_obj.getString("image");
                            String is_active = state_obj.getString("is_active");
                            String display_order = state_obj.getString("display_order");
                            String is_state = state_obj.getString("is_state");
                            final String parent_id = state_obj.getString("parent_id");
                            String delivery_fee = state_obj.getString("delivery_fee");
                            String created_at = state_obj.getString("created_at");
                            String updated_at = state_obj.getString("updated_at");

                            if (_type.equalsIgnoreCase("s")) {
                                if ((getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) || (getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                                    // Country names are appended without clearing per reply.
                                    // Sibling requests can answer in any order, so the order of
                                    // names across parents follows their arrival.
                                    arr_countries_names.add(name_ar);
                                    hashMap_countries_ids.put(name_ar, id);
                                } else {
                                    arr_countries_names.add(name_en);
                                    hashMap_countries_ids.put(name_en, id);
                                }
                            } else if (_type.equalsIgnoreCase("a")) {

                                if ((getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) || (getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                                    arr_states.add(name_ar);
                                    hashMap_states_names_per_country.put(parent_id, arr_states);

                                    hashMap_states_ids.put(name_ar, id);
                                } else {
                                    arr_states.add(name_en);
                                    hashMap_states_names_per_country.put(parent_id, arr_states);

                                    hashMap_states_ids.put(name_en, id);
                                }

                            } else {

                                if ((getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) || (getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                                    arr_states.add(name_ar);
                                    hashMap_areas_names_per_state.put(parent_id, arr_states);

                                    hashMap_areas_ids.put(name_ar, id);
                                } else {
                                    arr_states.add(name_en);
                                    hashMap_areas_names_per_state.put(parent_id, arr_states);

                                    hashMap_areas_ids.put(name_en, id);
                                }
                            }
                            // Load the next level (states, then areas) for this entry
                            if (!AppHelper.isEmptyString(_type)) {
                                call_api_getCSA(id, _type);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {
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

        //refresh list after each request
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Next menu index to hand out; categories take consecutive indexes from its current value,
     * which is 12 on a new activity.
     */
    int cat_index=12;

    /**
     * Loads the category tree with a POST and flattens it into the static menu lists. The clearing
     * happens now, before the request is queued, so the menu lists stay empty until the reply
     * arrives; the reply then appends to them and swaps in a new MenuFragment.
     */
    private void call_api_getCategories() throws JSONException {

        arr_menu_categories.clear();
        arr_categories_images.clear();
        // The menu's index lists are rebuilt from each response too, so a recreated activity
        // does not keep stale entries.
        arr_categories_names.clear();
        for (List<Integer> list : Arrays.asList(main_categories_start_index, second_level_categories_start_index, second_level_categories_end_index,
                third_level_categories_start_index, third_level_categories_end_index, has_second_level_cats, has_third_level_cats)) {
            list.clear();
        }
        final String requestBody = new JSONObject().toString();
        String _Url = "https://shop.example/api/getCategories?parent_id=0";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                _Url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("DEBUGAPI", "getCategories API >>> " + response);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            JSONObject data = jObj.getJSONObject("data");

                            // Extract the "categories" array from the "data" object
                            JSONArray categories = data.getJSONArray("categories");

                            // A reply without data.categories throws and is dropped. The lists
                            // just cleared then stay empty, and the menu is not replaced.
                            if ((categories != null) && (categories.length() > 0)) {

                                ArrayList<String> arr_categories = new ArrayList<>();

                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject category = categories.getJSONObject(i);

                                    String _id = category.getString("id");
                                    String title = category.getString("title");
                                    String image = category.getString("image");

                                    // Every category at each level, the third included, must carry
                                    // a subcats array, or the whole reply stops at that point.
                                    JSONArray lvl1Subcategories = category.getJSONArray("subcats");

                                    // The entry titled Shop Now, or one whose title contains the
                                    // given Arabic word, is not shown itself. Its children take
                                    // its place as main categories, with no deeper levels.
                                    if (title.equalsIgnoreCase("Shop Now") || (title.contains("أونلاين") ) ){

                                        // The subcategories of this entry are shown as main categories
                                        if ((lvl1Subcategories != null) && (lvl1Subcategories.length() > 0)) {
                                            for (int j = 0; j < lvl1Subcategories.length(); j++) {
                                                JSONObject subcat = lvl1Subcategories.getJSONObject(j);

                                                String id = subcat.getString("id");
                                                String subcat_title = subcat.getString("title");
                                                String subcat_image = subcat.getString("image");

                                                main_categories_start_index.add(cat_index);

                                                arr_menu_categories.add(subcat_title);

                                                hashMap_cats_ids.put(cat_index, id);

                                                arr_categories_names.add(subcat_title);

                                                hashMap_categories_ids.put(subcat_title, id);

                                                arr_categories_images.add(subcat_image);

                                                // Each promoted child takes the next index, and
                                                // after the group the outer increment skips one
                                                // more. For example, two children at 16 and 17 leave
                                                // the next category at 19.
                                                cat_index++;
                                            }
                                        }
                                    } else{

                                        Log.d("DEBUGAPI", "item  >>> " + cat_index + " - " + title);

                                        // A regular main category takes the current index; its
                                        // second- and third-level entries take the indexes right
                                        // after it, depth first.
                                        main_categories_start_index.add(cat_index);

                                        arr_menu_categories.add(title);

                                        hashMap_cats_ids.put(cat_index, _id);

                                        arr_categories_names.add(title);

                                        hashMap_categories_ids.put(title, _id);

                                        arr_categories_images.add(image);

                                        JSONArray lvl2Subcategories = category.getJSONArray("subcats");
                                        if ((lvl2Subcategories != null) && (lvl2Subcategories.length() > 0)) {

                                            has_second_level_cats.add(cat_index);

                                            ArrayList<String> lvl2cats_names = new ArrayList<>();

                                            // Example with cat_index 12 and two second-level
                                            // children, the first with one third-level child: the
                                            // main entry gets 12, the second-level start is 13,
                                            // the first child is 13, its third-level start and end
                                            // are 14, the second child is 15 and the second-level
                                            // end is 15; the outer increment then makes the next
                                            // category 16.
                                            second_level_categories_start_index.add(cat_index+1);

                                            for (int k = 0; k < lvl2Subcategories.length(); k++) {

                                                // Incremented before use, so the first child takes
                                                // the index right after its parent.
                                                cat_index++;

                                                // The end is recorded at the last child, after any
                                                // third-level entries of earlier children, so the
                                                // range from start to end encloses those deeper
                                                // indexes.
                                                if (lvl2Subcategories.length()-1==k){
                                                    second_level_categories_end_index.add(cat_index);
                                                }

                                                JSONObject lvl2cat_obj = lvl2Subcategories.getJSONObject(k);
                                                String lvl2Cat_id = lvl2cat_obj.getString("id");
                                                String lvl2CatTitle = lvl2cat_obj.getString("title");
                                                String lvl2CatImageUrl = lvl2cat_obj.getString("image");

                                                JSONArray Lvl3_Subcategories = lvl2cat_obj.getJSONArray("subcats");


                                                lvl2cats_names.add(lvl2CatTitle);

                                                Log.d("DEBUGAPI", "item  >>> " + cat_index + " - " + lvl2CatTitle);

                                                hashMap_cats_ids.put(cat_index, lvl2Cat_id);

                                                arr_menu_categories.add(lvl2CatTitle);

                                                arr_categories_images.add(lvl2CatImageUrl);

                                                // Put again for each child. Since the list object is
                                                // the same, the final map value holds every child's
                                                // title.
                                                hashMap_2ndlevel_cats_names_per_category.put(_id, lvl2cats_names);

                                                // Titles are keys, so the same title under two
                                                // parents keeps the id of the one read last.
                                                hashMap_2ndlevel_cats_ids.put(lvl2CatTitle, lvl2Cat_id);

                                                if ((Lvl3_Subcategories != null) && (Lvl3_Subcategories.length() > 0)) {

                                                    // Records the second-level index that its
                                                    // third-level children follow.
                                                    has_third_level_cats.add(cat_index);

                                                    ArrayList<String> lvl3cats_names = new ArrayList<>();

                                                    third_level_categories_start_index.add(cat_index+1);

                                                    for (int l = 0; l < Lvl3_Subcategories.length(); l++) {
                                                        // Incremented before use, in the same way as at the
                                                        // second level.
                                                        cat_index++;

                                                        if (Lvl3_Subcategories.length()-1==l){
                                                            third_level_categories_end_index.add(cat_index);
                                                        }

                                                        JSONObject lvl3cat_obj = Lvl3_Subcategories.getJSONObject(l);

                                                        String lvl3Cat_id = lvl3cat_obj.getString("id");
                                                        String lvl3CatTitle = lvl3cat_obj.getString("title");
                                                        String lvl3CatImageUrl = lvl3cat_obj.getString("image");

                                                        lvl3cat_obj.getJSONArray("subcats");

                                                        lvl3cats_names.add(lvl3CatTitle);

                                                        Log.d("DEBUGAPI", "item  >>> " + cat_index + " - " + lvl3CatTitle);

                                                        hashMap_cats_ids.put(cat_index, lvl3Cat_id);

                                                        arr_menu_categories.add(lvl3CatTitle);

                                                        arr_categories_images.add(lvl3CatImageUrl);

                                                        hashMap_3rdlevel_cats_names_per_2ndlevelCat.put(lvl2Cat_id, lvl3cats_names);

                                                        hashMap_3rdlevel_cats_ids.put(lvl3CatTitle, lvl3Cat_id);

                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Moves past the last index this category used, so the next
                                    // category starts on a free index.
                                    cat_index++;
                                }
                            }

                            Log.d("DEBUGAPI", "has_third_level_cats  >>> ");
                            printArrayList(has_third_level_cats);

                            Log.d("DEBUGAPI", "third_level_categories_start_index  >>> ");
                            printArrayList(third_level_categories_start_index);

                            Log.d("DEBUGAPI", "third_level_categories_end_index  >>> ");
                            printArrayList(third_level_categories_end_index);

                            try {
                                // Replacing the menu makes it read the lists just filled. Once the
                                // state is saved the commit throws, and the menu keeps its earlier
                                // data.
                                fragmentManager.beginTransaction().replace(R.id.menu_container, new MenuFragment()).commit();
                            } catch (IllegalStateException e) {

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {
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

            // The X-Localization header asks for titles in the app's current language, ar or en,
            // using the same display-name test as elsewhere.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                if ((getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) || (getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                    //Arabic
                    params.put("X-Localization", "ar");
                } else {
                    //English
                    params.put("X-Localization", "en");
                }
                return params;
            }
        };

        //refresh list after each request
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Logs each value under the DEBUGAPI tag.
     */
    public static void printArrayList(ArrayList<Integer> list) {
        for (int item : list) {
            Log.d("DEBUGAPI", "record >>>" + item);
        }
    }

    /**
     * Logs each entry as key = value; the raw types accept a map of any kind.
     */
    public static void printMap(Map mp) {
        for (Map.Entry me : (Set<Map.Entry>)mp.entrySet()) {
            Log.d("DEBUGAPI", "record >>>" +me.getKey() + " = " + me.getValue());
        }
    }

    /**
     * Reports only whether write access to external storage is granted.
     */
    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {

             return true;

        } else {

            return false;

        }

    }

    /**
     * Asks for read and write access together; the answer arrives in onRequestPermissionsResult
     * with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Checks the stored token by requesting the user's addresses with it. A successful reply is
     * ignored. Only an error body whose data field reads Invalid API token, in any letter case,
     * while logged_in_status is 1, sends the user to sign-in and shows the expired-session alert.
     */
    private void call_api_checkAPITokenValidity() throws JSONException {
        Log.d("DEBUGAPI", "checkAPITokenValidity API >>> ");

        final String requestBody = new JSONObject().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://shop.example/api/userAddress",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VOLLEY", error.toString());

                        // Errors without a response body, such as a lost connection, are only
                        // logged.
                        if(error != null && error.networkResponse != null && error.networkResponse.data != null){
                            try {
                                String body;

                                body = new String(error.networkResponse.data,"UTF-8");

                                // The error body must be JSON with a data field; otherwise the
                                // exception is printed and nothing else happens.
                                JSONObject obj = new JSONObject(body);

                                if(logged_in_status==1 && (obj.getString("data").equalsIgnoreCase("Invalid API token"))){
                                    //show alert message & logout user
                                    Bundle bundle = new Bundle();
                                    bundle.putString("context","signin");
                                    // The sign-in screen gets the context value signin and
                                    // replaces the current screen, with a back stack entry.
                                    goToScreen(new SignInSignUpTabLayout(), bundle);

                                    // The alert uses this activity as its context and shows over
                                    // the sign-in screen.
                                    AppHelper.showBasicMessageAlertDialog(MainActivity.this,getResources().getString(R.string.your_last_login_session_expired));
                                }

                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
        ) {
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
                // When API_TOKEN is absent, api_token is null and string joining sends the text
                // Bearer null.
                Map<String, String> params = new HashMap<String, String>();
                // The token read in onResume is sent exactly as stored.
                params.put("Authorization", "Bearer " + api_token);
                if ((getResources().getConfiguration().locale.getDisplayName().contains("Arabic")) || (getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                    //Arabic
                    params.put("X-Localization", "ar");
                } else {
                    //English
                    params.put("X-Localization", "en");
                }

                return params;
            }
        };

        //refresh list after each request
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Sends one event with a fixed name and no parameters each time onCreate runs.
     */
    public void logTestEvent() {
        logger.logEvent("Test Log from Android APP");
    }

    /**
     * Async task that registers the device for push notifications and stores
     * the generated device token in the shared preferences.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {
        /**
         * Kept from the constructor; doInBackground reaches the context and preferences through
         * the enclosing activity instead.
         */
        Activity mActivity;

        public RegisterForPushNotificationsAsync(Activity activity) {
            mActivity = activity;
        }


        /**
         * Runs on a worker thread because Pushy.register blocks until it has a token. Any
         * Exception is caught and returned, not thrown, and the token is saved only on success.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Register the device for notifications
                String deviceToken = Pushy.register(getApplicationContext());

                // Log it for debugging purposes
                Log.d("DEBUGAPI", "Pushy device token: " + deviceToken);

                // commit writes synchronously, which blocks only this background thread. The editor
                // is taken here, because onCreate assigns its own only after starting this task.
                SharedPreferences.Editor editor = getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE).edit();
                // DEVICE_TOKEN goes into the same preferences file the activity reads.
                editor.putString("DEVICE_TOKEN",deviceToken);
                editor.commit();

                // Provide token to onPostExecute()
                return deviceToken;
            }
            catch (Exception exc) {
                // Provide exception to onPostExecute()
                return exc;
            }
        }


        /**
         * The token or exception arrives here and nothing is done with it. Registration is tried
         * again on a later onCreate while Pushy reports the device as unregistered.
         */
        @Override
        protected void onPostExecute(Object result) {
        }
    }
}
