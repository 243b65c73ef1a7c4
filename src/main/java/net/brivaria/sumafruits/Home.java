/*
 * Runs the shop's home screen as a fragment. onCreateView loads the stored login fields and sets
 * the toolbar title, then posts initViews to run 100 ms later. initViews builds the top image
 * slider, a two-image banner row, a horizontal category list and the product section sliders. Data
 * comes from two Volley requests sent through the MySingleton queue: call_api_getCategories fills
 * the category list, and call_api_getHome fills everything else. Slideshow entries, banners and
 * section items are kept in static lists, so a recreated fragment rebuilds from them and skips the
 * home request when sections are cached. The activity's toolbar controls and cart badge are reset
 * from shared preferences on resume and again when a back-stack change brings Home back to the
 * top.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements HomeTopSliderAdapter.ItemAdapterListener{

    /**
     * Root view inflated in onCreateView; initViews looks up its children through it, and Glide
     * loads are bound to it.
     */
    View v;
    Context ctx;
    /**
     * Preferences that hold the login fields, ITEMS_IN_CART and CHECKOUT_NOTE; the checkout note
     * is written through editor.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Only ever set to "home"; toggleToolbarCtrlsVisibility does nothing for any other value.
     */
    String flag_screen = "home";

    FragmentManager fragmentManager;

    private ProgressBar pb_spinner;

    FrameLayout fl_content_container;
    /**
     * Toolbar controls owned by the hosting activity, looked up in onResume; they must be found
     * before toggleToolbarCtrlsVisibility runs.
     */
    FrameLayout fl_back, fl_country, fl_drawer, fl_filter, fl_search, fl_shoppingcart, fl_cart_count, fl_share, fl_add ;

    EditText et_search;

    LinearLayout ll_menu_root;
    LinearLayout ll_sections_container,ll_search,ll_band_text;
    LinearLayout ll_banner_container;
    FrameLayout fl_banner_container;

    TextView tv_cart_count;
    TextView toolbarTextView;
    TextView tv_band_text;
    TextView tv_product_section_title;

    /**
     * Top margin in dp that showAppBar converts to pixels for the content container and stores in
     * marginInPx; 50 dp at density 2.0 gives 100 px.
     */
    final int sizeInDP = 50;
    int marginInPx = 0;

    /**
     * Signed-in user's fields, read from preferences in onCreateView when LOGGED_IN_STATUS is 1,
     * and left null otherwise.
     */
    String id, name,email, mobile,image,username,is_active,password_token,api_token,created_at,updated_at;

    private ArrayList<SectionDataModel> data_list_sections = new ArrayList<>();
    /**
     * Working buffer for populate_autoimageslider_section: items are appended until a slide is
     * cut, and then the field is replaced by a new list, so it is empty again after a call that
     * ends with a cut.
     */
    ArrayList<SectionDataModel.SectionItem> subset = new ArrayList<>();
    /**
     * Three blank items shown as a single slide while the section data loads.
     */
    ArrayList<SectionDataModel.SectionItem> placeholder_subset = new ArrayList<>();
    /**
     * Static, so the arrays outlive the fragment; each getHome response with sections replaces
     * them, and setupSections reads them by the same index as sections_items.
     */
    static String [] sections_titles;
    static String [] sections_ids;

    /**
     * Next id given to a banner card; it starts at 0 and grows by one per add_banner_section call.
     */
    int banners_counter = 0;
    /**
     * Section views in display order; index j holds the view created for section j, and
     * populate_autoimageslider_section is given the entry at that index.
     */
    ArrayList<View> arr_autoImageSliderSection = new ArrayList<>();
    /**
     * Backing list of adapter_categories; rows are appended in place, and each insert is reported
     * to the adapter.
     */
    ArrayList<HomeCategory> arr_categories = new ArrayList<>();
    private HomeCategoriesAdapter adapter_categories;


    /**
     * Static caches shared by every Home instance. A recreated fragment refills the slider and
     * banner row from them, and getHome fills each one only while it is empty.
     */
    static List<BannerDataModel> data_list_banners = new ArrayList<>();
    static List<SlideShowDataModel> data_list_slideshow = new ArrayList<>();

    private BannerListingAdapter adapter;

    /**
     * Holds the slider of whichever section view was touched last; each add or populate call
     * reassigns it.
     */
    SliderView sectionSliderView;
    SliderView aisv_home_top_slider;

    /**
     * Banner row created once per initViews; populate_banner_section fills it from the cache or
     * after getHome has loaded the banners.
     */
    View BannerRow;
    HomeTopSliderAdapter adapter_top;

    private RecyclerView recyclerView;
    AutoImageSliderSectionAdapter adapter_sections;

    AutoImageSliderSectionItem autoImageSliderSectionItem;

    GridLayoutManager mLayoutManager;
    /**
     * Static cache of each non-empty section's items, in arrival order. When it holds any items,
     * setupSections rebuilds the sections from it instead of calling getHome.
     */
    static ArrayList<ArrayList<SectionDataModel.SectionItem>> sections_items= new ArrayList<>();

    FirebaseAnalytics analytics;
    /**
     * Kept so onDestroyView can remove the same listener instance that
     * setupOnBackStackChangedListener registered.
     */
    FragmentManager.OnBackStackChangedListener backStackChangedListener;

    public Home(){
    }

    @Override
    public void onStop() {
        super.onStop();
        if(aisv_home_top_slider!=null){
            aisv_home_top_slider.setAutoCycle(false);

        }
        Log.d("DEBUGAPI", "home  on stop>>> ");
    }

    /**
     * The back stack listener belongs to this view; a recreated view adds its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backStackChangedListener != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        }
    }

    @Override
    public void onResume() {
        // Looks up the activity's toolbar controls on every resume and reapplies the home toolbar
        // state, which brings back the drawer and cart controls and the app bar margin.
        super.onResume();
        fl_content_container = getActivity().findViewById(R.id.content_container);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_add = getActivity().findViewById(R.id.fl_add);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);
        toggleToolbarCtrlsVisibility();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        v =  layoutInflater.inflate(R.layout.home_screen, viewGroup, false);
        ctx = getActivity();

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);

        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        if (sharedPrefs.contains("LOGGED_IN_STATUS") && sharedPrefs.getInt("LOGGED_IN_STATUS", 0) == 1) {
            id = sharedPrefs.getString("ID", null);
            name = sharedPrefs.getString("NAME", null);
            email = sharedPrefs.getString("EMAIL", null);
            mobile = sharedPrefs.getString("MOBILE", null);
            image = sharedPrefs.getString("IMAGE", null);
            username = sharedPrefs.getString("USERNAME", null);
            is_active = sharedPrefs.getString("IS_ACTIVE", null);
            password_token = sharedPrefs.getString("PASSWORD_TOKEN", null);
            api_token = sharedPrefs.getString("API_TOKEN", null);
            created_at = sharedPrefs.getString("CREATED_AT", null);
            updated_at = sharedPrefs.getString("UPDATED_AT", null);

            Log.d("DEBUGAPI", "API api_token>>> "+ api_token );
        }

        // initViews reads v, assigned above, and analytics, set in onAttach, which runs before
        // onCreateView.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                initViews();
            }
        }, 100);

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.main_app_title));

        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Shows the drawer and cart controls, hides back, filter, search, share and add, refreshes the
     * cart badge and applies the top margin. It depends on the fields found in onResume.
     */
    private void toggleToolbarCtrlsVisibility() {
        if (flag_screen.equalsIgnoreCase("home")) {
            fl_drawer.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
            fl_back.setVisibility(View.GONE);
            fl_filter.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_add.setVisibility(View.GONE);
            ll_menu_root.setVisibility(View.VISIBLE);

            toggle_CartCount_Visibility();
            showAppBar();
        }
    }

    /**
     * Builds the screen in a fixed order. The top slider adapter must exist before
     * populate_slideshow adds to it, BannerRow must exist before populate_banner_section fills it,
     * and the placeholder adapter must exist before setupSections adds section views. Categories
     * are always requested, while the slideshow and banners here come only from the static caches.
     */
    private void initViews() {

        Bundle bundle0 = new Bundle();
        bundle0.putString("home", "Home Screen");
        bundle0.putString("device_type", "android");
        analytics.logEvent("home_view", bundle0);

        pb_spinner = v.findViewById(R.id.pb_spinner);
        et_search = v.findViewById(R.id.et_search);
        // Overwritten by toggle_CartCount_Visibility below, which looks the badge up in the
        // activity instead.
        fl_cart_count = v.findViewById(R.id.fl_cart_count);
        ll_band_text = v.findViewById(R.id.ll_band_text);
        ll_banner_container = v.findViewById(R.id.ll_banner_container);
        fl_banner_container = v.findViewById(R.id.fl_banner_container);
        ll_sections_container = v.findViewById(R.id.ll_sections_container);
        ll_search = v.findViewById(R.id.ll_search);
        tv_band_text = v.findViewById(R.id.tv_band_text);
        tv_product_section_title = v.findViewById(R.id.tv_product_section_title);

        aisv_home_top_slider = v.findViewById(R.id.aisv_home_top_slider);

        toggle_CartCount_Visibility();

        // A tap on the search field opens SearchFragment on top of this screen, tagged with
        // context "home".
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("context", "home");
                goToScreen(new SearchFragment(), bundle);
            }
        });


        setupHomeTopSlider();

        BannerRow = add_banner_section();

        create_section_placeholder();

        setupCategoriesHorizontalRecyclerView();

        // Parse errors in the response are handled inside the listener, so this catch only covers
        // building the request.
        try {
            call_api_getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Banners are only considered when the slideshow cache is non-empty. With both caches
        // empty, the banner container keeps its layout visibility until getHome decides.
        if (data_list_slideshow.size() >0) {
            for(SlideShowDataModel item : data_list_slideshow) {
                populate_slideshow(item.image);
            }
            if (data_list_banners.size() > 0){
                populate_banner_section(BannerRow);
                fl_banner_container.setVisibility(View.VISIBLE);
            } else {
                fl_banner_container.setVisibility(View.GONE);
            }
        }

        setupSections();
        setupOnBackStackChangedListener();

    }

    /**
     * Binds the category list to arr_categories, which starts empty and is filled by
     * call_api_getCategories.
     */
    private void setupCategoriesHorizontalRecyclerView() {
        recyclerView = v.findViewById(R.id.rv_categories);
        adapter_categories = new HomeCategoriesAdapter(ctx, arr_categories);
        recyclerView.setAdapter(adapter_categories);

    }

    private void setupSections() {
        // Chooses between cache and network. With cached items, the section views are rebuilt 400
        // ms later on the main thread. With none, getHome fetches the sections and also refreshes
        // the slideshow, banners and delivery times.
        if (sections_items.size()>0) {
            // Rebuild the sections from the cached items
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    // counter must start at 0 and rise by one, because add_autoimageslider_section
                    // inserts at that index into arr_autoImageSliderSection.
                    int counter = 0;
                    for (ArrayList<SectionDataModel.SectionItem> item : sections_items) {

                        add_autoimageslider_section(counter);

                        populate_autoimageslider_section(arr_autoImageSliderSection.get(counter), item, Home.sections_titles[counter], Home.sections_ids[counter]);
                        counter++;
                    }
                }
            }, 400);

        }  else {
            try {
                call_api_getHome();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds adapter_sections with one slide of three blank items, passing "1" in the is_stock position.
     * add_autoimageslider_section attaches this adapter until populate_autoimageslider_section
     * sets a new one.
     */
    private void create_section_placeholder() {

        placeholder_subset.add(new SectionDataModel.SectionItem("","","","1","","","","","",""));
        placeholder_subset.add(new SectionDataModel.SectionItem("","","","1","","","","","",""));
        placeholder_subset.add(new SectionDataModel.SectionItem("","","","1","","","","","",""));
        // is_attribute is not a constructor argument, so it is set on each placeholder afterwards.
        for (SectionDataModel.SectionItem item : placeholder_subset) item.is_attribute = "0";
        adapter_sections = new AutoImageSliderSectionAdapter(ctx, "home");

        autoImageSliderSectionItem = new AutoImageSliderSectionItem(placeholder_subset);
        adapter_sections.addItem(autoImageSliderSectionItem);

    }

    /**
     * Adds the fragment on top of this one in content_container rather than replacing it, so Home
     * stays added underneath. The back-stack entry lets a back press pop it, and that change
     * reaches the listener from setupOnBackStackChangedListener.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {

        FragmentTransaction fr = fragmentManager.beginTransaction();
        // A null bundle leaves the fragment's arguments unchanged.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // Setup custom animations
        fr.setCustomAnimations(R.anim.slide_in_up,  // enter
                R.anim.slide_out_up,  // exit
                R.anim.slide_in_up,   // popEnter
                R.anim.slide_out_up);  // popExit

        fr.add(R.id.content_container, fragment).addToBackStack(null).commit();

    }


    /**
     * Sets up the top slider with an empty adapter, which populate_slideshow later adds slides to.
     * This is the only place in the class where auto-cycling is started.
     */
    private void setupHomeTopSlider() {

        adapter_top = new HomeTopSliderAdapter (ctx,this);
        aisv_home_top_slider.setSliderAdapter(adapter_top, false);
        aisv_home_top_slider.setIndicatorAnimation(IndicatorAnimationType.SLIDE); //set indicator animation
        aisv_home_top_slider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        aisv_home_top_slider.setScrollTimeInSec(4); //set scroll delay in seconds
        aisv_home_top_slider.startAutoCycle();
        aisv_home_top_slider.setInfiniteAdapterEnabled(true);

    }

    /**
     * Inflates one section view, stores it at index counter and appends it to the sections
     * container. ArrayList.add(index, ...) throws unless counter is at most the list size, so
     * callers pass 0, 1, 2 and so on in order. The slider starts with whatever adapter_sections
     * holds at that moment: the placeholder, or the adapter most recently built by a populate
     * call.
     */
    private void add_autoimageslider_section(int counter) {
        View v_item = View.inflate(ctx, R.layout.autoimageslider_section,null);

        arr_autoImageSliderSection.add(counter, v_item);
        sectionSliderView = v_item.findViewById(R.id.aisv_section_slider);
        sectionSliderView.setSliderAdapter(adapter_sections);
        ll_sections_container.addView(v_item);
    }

    /**
     * Sets the title and wires the More link to open CategoryListing for this section id. It then
     * gives the slider a new adapter with the items cut into slides of three. getHome calls it
     * again after each parsed item, so the slider is rebuilt from the items read so far, and the
     * last call places every item.
     */
    private void populate_autoimageslider_section(View v_item, ArrayList<SectionDataModel.SectionItem> item, String section_title, String section_id) {
        sectionSliderView = v_item.findViewById(R.id.aisv_section_slider);

        TextView tv_section_title = v_item.findViewById(R.id.tv_section_title);
        tv_section_title.setText(section_title);

        LinearLayout ll_more = v_item.findViewById(R.id.ll_more);
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("secid", section_id);
                bundle.putString("section_title", section_title);
                AppHelper.openScreenUp(ctx,new CategoryListing(),bundle);
            }
        });
        // Stored in the field, so the next add_autoimageslider_section call starts its slider with
        // this adapter.
        adapter_sections = new AutoImageSliderSectionAdapter(ctx, "home");

        // Group the items into slides of three
        int counter = item.size();
        for (int i = 0; i< item.size(); i++) {
            // Appends to the field subset, which must be empty on entry for the first slide to
            // hold only this section's items.
            subset.add(item.get(i));
            counter--;
            if ((i+1) % 3 == 0 || counter ==0){
                autoImageSliderSectionItem = new AutoImageSliderSectionItem(subset);
                adapter_sections.addItem(autoImageSliderSectionItem);
                subset = new ArrayList<>();
            }
        }

        sectionSliderView.setSliderAdapter(adapter_sections, false);
        // Keeps up to 10 slides on each side of the current one alive instead of recreating them
        // while swiping.
        sectionSliderView.setOffscreenPageLimit(10);
    }


    /**
     * Inflates the banner row into its container and returns it for populate_banner_section. The
     * card's id is replaced by banners_counter, 0 on the first call, so R.id.cv_root no longer
     * finds that card.
     */
    private View add_banner_section() {
        View v_item = View.inflate(getActivity(), R.layout.banners_row,null);
        ll_banner_container.addView(v_item);
        CardView cv_root = v_item.findViewById(R.id.cv_root);
        cv_root.setId(banners_counter);
        banners_counter++;
        return v_item;
    }


    // Pick two random images, different where there are two or more, and load them into the two banner views
    private void populate_banner_section(View v_item) {

        // data_list_banners must be non-empty here, because Random.nextInt throws for a bound of
        // 0; both callers check the size first.
        ImageView iv_banner_left = v_item.findViewById(R.id.iv_banner_left);
        ImageView iv_banner_right = v_item.findViewById(R.id.iv_banner_right);

        final Random random = new Random();
        int index_left = random.nextInt(data_list_banners.size());
        String image = data_list_banners.get(index_left).image;
        String link_type = data_list_banners.get(index_left).link_type;
        String link_id = data_list_banners.get(index_left).link_id;
        String link = data_list_banners.get(index_left).link;

        // Glide is given the fragment's root view, so the load is tied to that view's lifecycle.
        Glide
                .with(v)
                .load(image)
                .into(iv_banner_left);

        goToLink(iv_banner_left, link_type, link_id, link);

        // Pick a second, different image
        int index_right = random.nextInt(data_list_banners.size());
        // Redraws until the two indexes differ. With a single banner the size test ends the loop
        // at once and both views show the same image; without that test the loop would never end.
        while (index_left == index_right && data_list_banners.size() > 1){
            index_right = random.nextInt(data_list_banners.size());
        }

        String image2 = data_list_banners.get(index_right).image;
        String link_type2 = data_list_banners.get(index_right).link_type;
        String link_id2 = data_list_banners.get(index_right).link_id;
        String link2 = data_list_banners.get(index_right).link;

        Glide
                .with(v)
                .load(image2)
                .into(iv_banner_right);

        goToLink(iv_banner_right, link_type2, link_id2, link2);

    }

    /**
     * Sets a click listener that routes on link_type, compared ignoring case. "product" opens
     * ProductDetails for link_id, "category" opens CategoryListing, and "web" branches on link_id
     * and the link text. Any other link_type makes the click do nothing.
     */
    private void goToLink(ImageView iv_banner, String link_type, String link_id, String link) {

        iv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(link_type.equalsIgnoreCase("product")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "home");
                    bundle.putString("id", link_id);
                    AppHelper.openScreen(ctx,new ProductDetails(),bundle);
                } else if(link_type.equalsIgnoreCase("category")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "MenuFragment");
                    // The title is the link's last path segment with hyphens turned into spaces
                    // and upper-cased, so a link ending in /fresh-fruits gives FRESH FRUITS. A
                    // link with no slash is used whole.
                    bundle.putString("section_title", link.substring(link.lastIndexOf("/") + 1).replace("-"," ").toUpperCase());
                    bundle.putString("secid", link_id);
                    AppHelper.openScreen(ctx,new CategoryListing(),bundle);
                } else if(link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString(link_id) && !link.contains("allsections") && !link.contains("products")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "home");
                    bundle.putString("id", link_id);
                    AppHelper.openScreen(ctx,new ProductDetails(),bundle);
                } else if(link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString(link_id) && link.contains("allsections")){
                    Log.d("DEBUGAPI", "right choice  >>> ");
                    Bundle bundle = new Bundle();
                    bundle.putString("section_title", link.substring(link.lastIndexOf("/") + 1).replace("-"," ").toUpperCase());
                    bundle.putString("secid", link_id);// section_id
                    AppHelper.openScreen(ctx,new CategoryListing(),bundle);
                } else if(link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString(link_id) && link.contains("products")){
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "MenuFragment");
                    bundle.putString("section_title", link.substring(link.lastIndexOf("/") + 1).replace("-"," ").toUpperCase());
                    bundle.putString("secid", link_id);
                    AppHelper.openScreen(ctx,new CategoryListing(),bundle);
                } else if (link_type.equalsIgnoreCase("web")) {
                    AppHelper.openWebPage(ctx, link);
                }

            }
        });
    }

    /**
     * Appends one slide and sets the adapter on the slider again so the new slide is shown. Slides
     * are added in data_list_slideshow order, which onItemSelected relies on.
     */
    public void populate_slideshow(String imageURL) {
        HomeTopSliderItem item = new HomeTopSliderItem (imageURL);
        adapter_top.addItem(item);
        aisv_home_top_slider.setSliderAdapter(adapter_top);
    }

    /**
     * POSTs an empty JSON object to the category endpoint for parent_id 0 and fills arr_categories
     * from data.categories. Each top-level category becomes an entry unless its title equals "Shop
     * Now" ignoring case or contains the given Arabic text. Such a category is replaced by its
     * direct subcategories. The subcats of the other categories are read into lists local to the
     * listener.
     */
    private void call_api_getCategories() throws JSONException {

        JSONObject jsonBody = new JSONObject();

        final String requestBody = jsonBody.toString();
         String URL =  "https://shop.example/api/getCategories"+ "?" + "parent_id=" +"0";

        StringRequest stringReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String x_response) {

                        Log.d("DEBUGAPI", "getCategories API >>> "+ x_response);
                        try {
                            // A missing key makes getJSONObject, getJSONArray or getString throw,
                            // and the catch below stops the parse there. Categories appended
                            // before that point stay in the list.
                            JSONObject obj = new JSONObject(x_response);
                            JSONObject x_data = obj.getJSONObject("data");

                            JSONArray x_categories_arr = x_data.getJSONArray("categories");
                            if(x_categories_arr != null && x_categories_arr.length() > 0){

                                for (int i=0; i<x_categories_arr.length(); i++) {


                                    JSONObject cc = x_categories_arr.getJSONObject(i);

                                    String id = cc.getString("id");
                                    String title = cc.getString("title");
                                    String category_image = cc.getString("image");
                                    JSONArray te_subcategories = cc.getJSONArray("subcats");

                                    // The same test is repeated below to choose between walking
                                    // the subcategory tree and promoting the children.
                                    if (!title.equalsIgnoreCase("Shop Now") && !title.contains("أونلاين")) {
                                        HomeCategory home_cat = new HomeCategory(id,title,category_image);
                                        arr_categories.add(home_cat);
                                        adapter_categories.notifyItemInserted(arr_categories.size() - 1);

                                    }

                                    if (!title.equalsIgnoreCase("Shop Now") && !title.contains("أونلاين")) {
                                        if (te_subcategories != null && te_subcategories.length() > 0) {
                                            ArrayList<String> first_tier_children = new ArrayList<>();

                                            for (int j = 0; j < te_subcategories.length(); j++) {
                                                int x = te_subcategories.length();
                                                JSONObject dd = te_subcategories.getJSONObject(j);

                                                String d_id = dd.getString("id");
                                                String d_title = dd.getString("title");
                                                String d_category_image = dd.getString("image");
                                                JSONArray d_te_subcategories = dd.getJSONArray("subcats");

                                                if (d_te_subcategories != null && d_te_subcategories.length() > 0) {
                                                    ArrayList<String> second_tier_children = new ArrayList<>();

                                                    for (int k = 0; k < d_te_subcategories.length(); k++) {
                                                        int y = d_te_subcategories.length();
                                                        JSONObject ff = d_te_subcategories.getJSONObject(k);

                                                        String f_id = ff.getString("id");
                                                        String f_title = ff.getString("title");
                                                        String f_category_image = ff.getString("image");
                                                        JSONArray f_te_subcategories = ff.getJSONArray("subcats");

                                                        second_tier_children.add(f_title);
                                                    }
                                                }

                                            }

                                        }
                                    } else {
                                        // Children of the excluded category take its place in the
                                        // list, and each insert is reported to the adapter.
                                        if (te_subcategories != null && te_subcategories.length() > 0) {
                                            for (int j = 0; j < te_subcategories.length(); j++) {
                                                JSONObject dd = te_subcategories.getJSONObject(j);

                                                String d_id = dd.getString("id");
                                                String d_title = dd.getString("title");
                                                String d_category_image = dd.getString("image");
                                                JSONArray d_te_subcategories = dd.getJSONArray("subcats");

                                                HomeCategory home_cat = new HomeCategory(d_id,d_title,d_category_image);
                                                arr_categories.add(home_cat);
                                                adapter_categories.notifyItemInserted(arr_categories.size() - 1);
                                            }

                                        }
                                    }
                                }}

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

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // The header is "ar" when the device locale's display name contains "Arabic" or
                // the given Arabic text, and "en" otherwise.
                if (getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    params.put("X-Localization", "ar");
                } else {
                    params.put("X-Localization", "en");
                }

                return params;
            }

        };

        // Volley neither stores nor reuses this response, so each initViews fetches the categories
        // again.
        stringReq.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(stringReq);

    }

    /**
     * GETs the home payload and applies it in order: offer band, slideshow, banners, sections,
     * then delivery times and the checkout note. The slideshow and banners are taken only when
     * their static caches are empty, while sections are rebuilt from every response and appended
     * to the static cache. A JSONException at any step skips all later steps; a missing
     * otheroptions object, for example, leaves the delivery times unchanged.
     */
    private void call_api_getHome() throws JSONException {

        JSONObject jsonBody = new JSONObject();

        final String requestBody = jsonBody.toString();
        String URL =  "https://shop.example/api/getHome";

        StringRequest stringReq = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String x_response) {

                        Log.d("DEBUGAPI", "getHome API >>> "+ x_response);
                        try {
                            JSONObject obj = new JSONObject(x_response);
                            JSONObject x_data = obj.getJSONObject("data");

                            JSONArray slideshow_arr = x_data.getJSONArray("slideshow");
                            String offertext = x_data.getString("offertext");

                            // The offer band is expanded only for non-empty text; otherwise its
                            // layout state is left as it is.
                            if (!AppHelper.isEmptyString(offertext)){
                                tv_band_text.setText(offertext);
                                AppHelper.expand(ll_band_text);
                            }

                            // The cache check keeps a later response from adding the same slides
                            // again. Each slide goes into the cache and the slider together, so
                            // positions line up for onItemSelected.
                            if(slideshow_arr != null && slideshow_arr.length() > 0 && data_list_slideshow.isEmpty()){

                                for (int i=0; i<slideshow_arr.length(); i++) {
                                    JSONObject cc = slideshow_arr.getJSONObject(i);

                                    String id = cc.getString("id");
                                    String link = cc.getString("link");
                                    String link_id = cc.getString("link_id");
                                    String link_type = cc.getString("link_type");
                                    String image = cc.getString("image");

                                    SlideShowDataModel modelObj = new SlideShowDataModel(id, link, link_id, link_type, image) ;
                                    data_list_slideshow.add(modelObj);
                                   populate_slideshow(image);

                                }
                            }

                            JSONArray banner_arr = x_data.getJSONArray("banner");

                            // The banner row is filled only after all banners are in the list,
                            // because populate_banner_section picks random indexes from the whole
                            // list. Banners already cached and shown by initViews stay shown.
                            if(banner_arr != null && banner_arr.length() > 0 && data_list_banners.isEmpty()){
                                fl_banner_container.setVisibility(View.VISIBLE);
                                int x = banner_arr.length();
                                for (int i=0; i<banner_arr.length(); i++) {
                                    JSONObject cc = banner_arr.getJSONObject(i);

                                    String id = cc.getString("id");
                                    String link = cc.getString("link");
                                    String link_id = cc.getString("link_id");
                                    String link_type = cc.getString("link_type");
                                    String image = cc.getString("image");


                                    BannerDataModel modelObj = new BannerDataModel(id, link, link_id, link_type, image) ;
                                    data_list_banners.add(modelObj);

                                }
                                populate_banner_section(BannerRow);
                            } else if (data_list_banners.isEmpty()) {
                                fl_banner_container.setVisibility(View.GONE);
                            }


                            JSONArray sections_arr = x_data.getJSONArray("sections");

                            // An empty array creates no section views and leaves the titles and
                            // ids from an earlier response in place.
                            if(sections_arr != null && sections_arr.length() > 0 ){
                                int sections_size = sections_arr.length();
                                // Both arrays are replaced on every response and indexed like
                                // sections_items, so an empty section's entry is overwritten by the next one.
                                sections_ids = new String[sections_size];
                                sections_titles = new String[sections_size];

                                for (int j=0; j<sections_size; j++) {
                                    JSONArray items_array = new JSONArray();
                                    ArrayList<SectionDataModel.SectionItem> singleSectionItems = new ArrayList<>();
                                    JSONObject dd = new JSONObject();
                                    dd = sections_arr.getJSONObject(j);

                                    String section_id = dd.getString("id");
                                    String section_title = dd.getString("title");
                                    // Indexed by the number of sections cached so far rather than
                                    // by j, so titles and ids line up with sections_items, which
                                    // only receives non-empty sections.
                                    sections_ids[sections_items.size()] = section_id;
                                    sections_titles[sections_items.size()] = section_title;

                                    items_array = dd.getJSONArray("items");

                                    JSONObject ff = new JSONObject();
                                    int items_size = items_array.length();

                                    // The view is created before the items are parsed, so a
                                    // section without items still appears, with the slider's
                                    // starting adapter.
                                    add_autoimageslider_section(j);

                                    for (int k=0; k< items_size; k++) {

                                        ff = items_array.getJSONObject(k);

                                        String item_id =  ff.getString("id");
                                        String item_image =  ff.getString("image");
                                        String item_title =  ff.getString("title");
                                        String item_is_stock =  ff.getString("is_stock");
                                        String item_is_attribute =  ff.getString("is_attribute");
                                        String item_is_wish_item =  ff.getString("is_wish_item");
                                        String caption_title =  ff.getString("caption_title");
                                        String caption_color =  ff.getString("caption_color");
                                        // countdown_datetime is optional and defaults to an empty
                                        // string. Every other item key is required, and a missing
                                        // one ends the parse.
                                        String item_countdown_datetime =  ff.has("countdown_datetime") ? ff.getString("countdown_datetime") : "" ;
                                        String item_retail_price =  ff.getString("retail_price");
                                        String item_old_price =  ff.getString("old_price");
                                        // No large image is read from the response; the item gets
                                        // an empty string.
                                        String item_image_large =  "" ;

                                        SectionDataModel.SectionItem singleSectionItem = new SectionDataModel.SectionItem(item_id, item_image,item_title,item_is_stock,caption_title,caption_color, item_retail_price, item_old_price, item_countdown_datetime, item_image_large) ;
                                        singleSectionItem.is_attribute = item_is_attribute;
                                        singleSectionItem.is_wish_item = item_is_wish_item;
                                        singleSectionItems.add(singleSectionItem);

                                        populate_autoimageslider_section(arr_autoImageSliderSection.get(j), singleSectionItems, section_title, section_id);
                                    }

                                    // Sections without items are not cached, but they still get a
                                    // view.
                                    if (items_size > 0) {
                                        sections_items.add(singleSectionItems);
                                    }
                                }

                            }

                            JSONObject other_obj = x_data.getJSONObject("otheroptions");
                            String android_old_version = other_obj.getString("android_old_version");
                            String android_new_version = other_obj.getString("android_new_version");
                            JSONArray delivery_times_arr = other_obj.getJSONArray("delivery_times");

                            // Slot 0 is an empty entry placed ahead of the server's times, so 3
                            // delivery times give a 4-element array: "", t1, t2, t3.
                            ShoppingCart.delivery_times = new String[delivery_times_arr.length() + 1];

                            ShoppingCart.delivery_times[0] = "";
                            for (int k=0; k< delivery_times_arr.length(); k++) {
                                JSONObject di = delivery_times_arr.getJSONObject(k);
                                String delivery_time = di.getString("title");
                                Log.d("DEBUGAPI", "time  >>> " + delivery_time);
                                ShoppingCart.delivery_times[k+1] = delivery_time;
                                String delivery_time_id = di.getString("id");
                                // Entries are added to the title-to-id map and never cleared here,
                                // so a repeated title keeps the id from the latest response.
                                ShoppingCart.hashMap_delivery_times.put(delivery_time, delivery_time_id);
                            }
                            String checkout_note = other_obj.getString("checkout_note");
                            editor.putString("CHECKOUT_NOTE", checkout_note);
                            // commit writes the note synchronously before the listener returns.
                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());

                        // Only an error with a response body reaches the user. The body is decoded
                        // as UTF-8 and parsed as JSON, and its data string is shown in an alert.
                        // An error without a body, or with a body that is not JSON holding a data
                        // string, is only logged.
                        if(error != null && error.networkResponse != null && error.networkResponse.data != null){
                            String response = null;
                            try {
                                response = new String(error.networkResponse.data,"UTF-8");
                                JSONObject obj = new JSONObject(response);
                                AppHelper.showBasicMessageAlertDialog(ctx,obj.getString("data"));
                            } catch (UnsupportedEncodingException e) {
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
                Map<String, String>  params = new HashMap<String, String>();
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    params.put("X-Localization", "ar");
                } else {
                    params.put("X-Localization", "en");
                }

                return params;
            }

        };

        // Unlike the category request, this response may be stored and reused by Volley's cache.
        stringReq.setShouldCache(true);
        MySingleton.getInstance(ctx).addToRequestque(stringReq);
    }

    @Override
    public void onItemSelected(HomeTopSliderItem item, int position) {

        if(data_list_slideshow.get(position).link_type.equalsIgnoreCase("product")) {
            Bundle bundle = new Bundle();
            bundle.putString("context", "home");
            bundle.putString("id", data_list_slideshow.get(position).link_id);
            AppHelper.openScreen(ctx,new ProductDetails(),bundle);
        } else if(data_list_slideshow.get(position).link_type.equalsIgnoreCase("category")) {
            Bundle bundle = new Bundle();
            bundle.putString("context", "MenuFragment");
            bundle.putString("section_title", data_list_slideshow.get(position).link.substring(data_list_slideshow.get(position).link.lastIndexOf("/") + 1).replace("-"," ").toUpperCase());
            bundle.putString("secid", data_list_slideshow.get(position).link_id);
            AppHelper.openScreen(ctx,new CategoryListing(),bundle);
        } else if(data_list_slideshow.get(position).link_type.equalsIgnoreCase("web")) {
            AppHelper.openWebPage(ctx, data_list_slideshow.get(position).link);
        }

    }

    /**
     * Registers a listener on the activity's fragment manager. Whenever the back stack changes and
     * Home is the fragment found in content_container, it restores the home title and toolbar.
     * findFragmentById returns the fragment most recently added there, so Home matches only after
     * everything goToScreen added on top has been popped. Nothing is registered when the fragment
     * is detached.
     */
    private void setupOnBackStackChangedListener() {

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .addOnBackStackChangedListener(
                            backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

                                @Override
                                public void onBackStackChanged() {

                                    if (getActivity() != null) {
                                        Fragment fragmentInsideContentContainer = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_container);

                                        if (fragmentInsideContentContainer != null) {

                                            if (fragmentInsideContentContainer instanceof Home) {
                                                Log.d("DEBUGAPI", "onBackStackChanged two home>>>>");
                                                flag_screen = "home";
                                                toolbarTextView.setText(ctx.getString(R.string.main_app_title));
                                                toggleToolbarCtrlsVisibility();
                                            }
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Looks both badge views up in the activity on each call. It shows the stored ITEMS_IN_CART
     * string, and hides the badge when the value is "0" or the key is absent.
     */
    private void toggle_CartCount_Visibility() {
        if (getActivity() != null) {

            tv_cart_count = getActivity().findViewById(R.id.tv_cart_count);
            fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);

            if(sharedPrefs.getString("ITEMS_IN_CART", "0").equalsIgnoreCase("0")){
                fl_cart_count.setVisibility(View.GONE);
            } else {
                fl_cart_count.setVisibility(View.VISIBLE);
                tv_cart_count.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
            }

        }
    }

    /**
     * Pushes content_container down by the app bar height: 50 dp scaled by the display density, so
     * 150 px at density 3.0.
     */
    private void showAppBar() {
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
                .getDisplayMetrics());
        setMargins(fl_content_container,0, marginInPx,0,0 );
    }

    /**
     * Acts only when the view's layout params support margins; otherwise the call does nothing.
     * requestLayout makes the new margins take effect.
     */
    private void setMargins (View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }


}
