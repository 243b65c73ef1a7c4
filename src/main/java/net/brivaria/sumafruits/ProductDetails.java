/*
 * Shows one product inside the activity's content container and lets the user pick options, add
 * the product to the cart or save it to the wishlist. onCreateView reads the product from the
 * fragment arguments, and initViews binds the views and sends the details request. Its response
 * fills the gallery slider, the size and colour lists, radio, checkbox and select cards built at
 * run time, the reviews, the related products and a countdown. Each choice updates the shared
 * price and added_price and records chosen ids in the selected size and colour ids and
 * hashMap_options_per_option; the add-to-cart handler checks those against the required options
 * and then posts them. The toolbar controls belong to the activity: onResume looks them up, and
 * toggleToolbarCtrlsVisibility, the back-stack listener, the back key listener and onPause show or
 * hide them according to flag_screen and flag_context_share.
 */
package net.brivaria.sumafruits;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyhope.showmoretextview.ShowMoreTextView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three callbacks: the sizes adapter calls onSizeSelected, the colours adapter calls
 * onColorSelected, and the top slider adapter calls onItemSelected when a gallery image is tapped,
 * which opens the full-screen gallery at that index.
 */
public class ProductDetails extends Fragment implements SizesAdapter.SizeAdapterListener, ColorsAdapter.ColorAdapterListener,ProductDetailsTopSliderAdapter.ItemAdapterListener {

    View v;
    FragmentManager fragmentManager;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Set in onAttach, which runs before onCreateView logs product_view with it.
     */
    FirebaseAnalytics analytics;

    String device_token = "", option_sc = "";

    private TextView tv_day, tv_hrs, tv_min, tv_sec;

    LinearLayout ll_reviews_container;

    TextView tv_product_details_title;
    TextView toolbarTextView;
    private LinearLayout ll_countDown;
    LinearLayout ll_lbl_colors,ll_lbl_sizes;

    TextView tv_title, tv_product_code, tv_color_name ,tv_color_price,tv_size_price;
    TextView tv_radio_price, tv_checkbox_price, tv_selection_price;
    TextView tv_overview, tv_offer_price;
    EditText et_qty;
    LinearLayout ll_fav;
    ImageView iv_fav;
    TextView tv_cart_count;
    TextView tv_qty_note;
    TextView tv_price;
    TextView tv_tag;
    Button btn_write_review,btn_post_inquiry;

    private List<Size> sizeList = new ArrayList<>();
    private List<Product.Color> colorList = new ArrayList<>();
    private SizesAdapter adapter_sizes;
    private ColorsAdapter adapter_colors;
    RecyclerView rv_sizes, rv_colors;
    LinearLayout ll_related_products, ll_youtube, ll_add_to_cart, ll_add_to_wishlist, ll_quantity_root, ll_options_container, ll_quantity, ll_root;
    LinearLayout ll_increase, ll_decrease;
    RatingBar rb_rating;
    SliderView topSliderView;

    ProductDetailsTopSliderAdapter adapter;

    /**
     * 0 while the bottom button adds to the basket, 1 after setQuantity finds no stock; the
     * button's click handler reads it to open the inquiry screen instead of validating and posting
     * the cart.
     */
    int is_add_to_cart = 0;
    RelativeLayout rl_full_screen, rl_bottom_bar;
    ImageView iv_add_to_cart, iv_add_to_wishlist, iv_close;

    HackyViewPager pager;
    /**
     * Picks the toolbar layout in toggleToolbarCtrlsVisibility: "ProductDetails", "home",
     * "search", or any other value for the default layout; callers set it just before each call.
     */
    String flag_screen = "ProductDetails";
    ShowMoreTextView smtv_overview;
    TextView tv_lbl_colors, tv_lbl_overview, tv_lbl_quantity, tv_lbl_related_products, tv_lbl_sizes;
    TextView tv_review_instruction, tv_add_to_cart, tv_add_to_wishlist;
    /**
     * Sum of the extra prices of the current radio, checkbox and select choices; onSizeSelected
     * and onColorSelected add it to the size or colour price so those extras survive a size or
     * colour change. The details response resets it to 0.
     */
    float added_price;
    /**
     * Current unit price as a decimal string; each price change parses it, adjusts it and rounds
     * it to 3 places, and call_api_addtocart sends it exactly as held here.
     */
    String price;
    /**
     * Unit price without a colour: the product's, or the chosen size's where sizes set it.
     */
    String base_price;

    String caption_color, title, title_ar, title_en, option_id = "", child_option = "";
    String sku_no, item_code, details_en, details_ar;

    Button btn_read_more;
    String retail_price, quantity, calc_price;
    String old_price;
    String is_attribute;
    String is_stock;

    /**
     * Height in dp that the content container is pushed down by while the app bar shows; initViews
     * converts it to marginInPx.
     */
    final int sizeInDP = 50;
    int marginInPx = 0;
    String is_wish_item, user_id = "";
    int logged_in_status = 0;
    /**
     * context names the screen that opened this one and decides the back path and whether
     * setQuantity runs; is_favourite is "1" once the product has been saved to the wishlist from
     * here.
     */
    String context = "", is_favourite = "0", rollover_image;
    String caption_en, caption_ar;
    /**
     * Stock count, first from the arguments and then from the details response; 0 switches the
     * button to the out-of-stock inquiry mode, and any positive value caps the plus button.
     */
    int qty;
    String id,  image, content, caption, countdown_price, countdown_datetime;
    Dialog dialog_add_to_cart, dialog_add_to_wishlist;
    String openDialog;


    private RecyclerView rv_reviewsList;
    private ProductReviewsAdapter adapter_reviews;
    private List<ReviewDataModel> arrayList_reviews = new ArrayList<>();
    /**
     * 1 from the share click until the next onResume, so onPause leaves the product toolbar in
     * place while the share chooser covers the screen.
     */
    int flag_context_share = 0;
    String api_token = "";
    /**
     * Large image URLs shown by the full-screen pager; its size also decides what updateTopSlider
     * passes to the slider.
     */
    ArrayList<String> arrayList_gallery_large = new ArrayList<String>();
    ArrayList<String> arrayList_gallery_small = new ArrayList<String>();
    List<String> child_options = new ArrayList<String>();
    ArrayList<Color> arrayList_colors = new ArrayList<>();
    ArrayList<Size> arrayList_sizes = new ArrayList<>();
    // required flags and types per option, in server order
    ArrayList<Integer> arr_is_required = new ArrayList<>();
    /**
     * Same index as arr_is_required: entry k holds option k's type, "size", "color" or
     * "size_color" for option ids 1, 2 and 3, otherwise the server's option_type.
     */
    ArrayList<String> arr_option_type = new ArrayList<>();
    // selected child option ids per option key, sent with add to cart
    HashMap<String, ArrayList<String>> hashMap_options_per_option = new HashMap<>();
    /**
     * Maps each option type to its display name; with two options of one type the later name wins,
     * since put replaces the earlier one.
     */
    HashMap<String, String> hashMap_option_name = new HashMap<>();
    int color_validation_lock = 0;
    FrameLayout fl_content_container, fl_cart_count, fl_search, fl_shoppingcart, fl_back, fl_close_left, fl_drawer, fl_share;
    LinearLayout ll_search;
    /**
     * Product image loaded by Glide in onCreateView; it stays null until that load finishes, and
     * until then initShare shares text only.
     */
    Bitmap bitmap_product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.product_details_screen, container, false);
        ctx = getActivity();
        // The same preferences file the rest of the app writes: here it supplies the tokens and
        // login state, and later carries the cart count and a just-written review back into this
        // screen.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        //Device Token
        device_token = sharedPrefs.getString("DEVICE_TOKEN", "");
        //API TOKEN
        api_token = sharedPrefs.getString("API_TOKEN", null);

        //user id
        if (sharedPrefs.contains("USER_ID")) {
            user_id = sharedPrefs.getString("USER_ID", null);
        }

        //logged in status
        if (sharedPrefs.contains("LOGGED_IN_STATUS")) {
            logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        }

        // Every value arrives as a string, numbers included; without arguments the product fields
        // keep their defaults until the details response sets some of them.
        if (getArguments() != null) {
            context = getArguments().getString("context");
            Log.d("DEBUGAPI", "context inside getArguments()  >>> " + context);

            id = getArguments().getString("id");
            Log.d("DEBUGAPI", "product_id inside details >>> " + id);

            title = getArguments().getString("title");
            title_en = getArguments().getString("title_en");
            title_ar = getArguments().getString("title_ar");
            sku_no = getArguments().getString("sku_no");
            item_code = getArguments().getString("item_code");
            details_en = getArguments().getString("details_en");
            details_ar = getArguments().getString("details_ar");
            retail_price = getArguments().getString("retail_price");
            old_price = getArguments().getString("old_price");
            is_attribute = getArguments().getString("is_attribute");
            is_stock = getArguments().getString("is_stock");
            quantity = getArguments().getString("quantity");
            image = getArguments().getString("image");
            rollover_image = getArguments().getString("rollover_image");
            countdown_datetime = getArguments().getString("countdown_datetime");
            countdown_price = getArguments().getString("countdown_price");
            caption = getArguments().getString("caption");
            caption_en = getArguments().getString("caption_en");
            caption_ar = getArguments().getString("caption_ar");
            caption_color = getArguments().getString("caption_color");
            is_wish_item = getArguments().getString("is_wish_item");
            Log.d("DEBUGAPI", "is_wish_item  >>> " + is_wish_item);
            Log.d("DEBUGAPI", "is_attribute  >>> " + is_attribute);
            Log.d("DEBUGAPI", "is_stock  >>> " + is_stock);
            Log.d("DEBUGAPI", "retail_price  >>> " + retail_price);

            // load the product image as a bitmap for sharing
            if (!AppHelper.isEmptyString(image)) {
                // The load finishes asynchronously and only the bitmap is kept; nothing is drawn
                // with it.
                Glide.with(ctx).asBitmap().load(image).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmap_product = resource;
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }

            // quantity must hold an integer string; an empty value leaves qty at 0, which
            // setQuantity treats as out of stock.
            if(!AppHelper.isEmptyString(quantity)){
                qty = Integer.parseInt(quantity);
            }
            Log.d("DEBUGAPI", "quantity inside getArguments >>> " + quantity);

            // The Arabic or English title and caption replace the generic ones only when not
            // empty, while content takes that language's details even when empty, in which case
            // setOverviewContent leaves the overview as it was.
            if (AppHelper.isAr(ctx)) {
                if (!AppHelper.isEmptyString(title_ar)) {
                    title = title_ar;
                }
                if (!AppHelper.isEmptyString(caption_ar)) {
                    caption = caption_ar;
                }

                content = details_ar;
            } else {
                if (!AppHelper.isEmptyString(title_en)) {
                    title = title_en;
                }
                if (!AppHelper.isEmptyString(caption_en)) {
                    caption = caption_en;
                }

                content = details_en;
            }

            Log.d("DEBUGAPI", "Product.prodColors  >>> " + Product.prodColors);

        }

        // record product_view
        Bundle params = new Bundle();
        params.putString("id", id);
        params.putString("product_title", title_en);
        params.putString("device_type", "android");
        // Logged on each view creation, so returning to a rebuilt view logs product_view again.
        analytics.logEvent("product_view", params);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned the inflated view, so v is already set when
        // initViews binds from it.
        initViews();
    }

    /**
     * Shows or hides the activity's toolbar controls for the current flag_screen; it needs the
     * controls looked up in onResume, and it refreshes the cart badge first.
     */
    private void toggleToolbarCtrlsVisibility() {
        toggle_CartCount_Visibility();
        Log.d("DEBUGAPI", "context  >>> " + context);
        // Product layout: back, share and cart shown, search and drawer hidden; the share click
        // listener is set again on each call and replaces the previous one.
        if (!AppHelper.isEmptyString(flag_screen) && flag_screen.equalsIgnoreCase("ProductDetails")) {
            fl_close_left.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            fl_drawer.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.VISIBLE);
            fl_back.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);

            // set onclick listener
            fl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the chooser opens so the onPause that follows keeps the product
                    // toolbar; onResume sets it back to 0.
                    flag_context_share = 1;
                    String shareBody = "Check Sampleshop product below" + System.getProperty("line.separator") + System.getProperty("line.separator") + title + System.getProperty("line.separator") + System.getProperty("line.separator") + "Install Sampleshop app Android version below" + System.getProperty("line.separator") + System.getProperty("line.separator") + "https://play.google.com/store/apps/details?id=com.example.sampleshop";
                    // use share intent
                    initShare(shareBody);
                }
            });

        } else if (flag_screen.equalsIgnoreCase("home")) {
            // Home layout puts the app title back in the normal toolbar title.
            fl_drawer.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
            fl_back.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            toolbarTextView.setText(ctx.getString(R.string.main_app_title));
        } else if (flag_screen.equalsIgnoreCase("search")) {
            // Search layout shows the search bar together with back, and hides the cart button.
            fl_back.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_shoppingcart.setVisibility(View.GONE);
        } else {
            // Default layout, also reached with flag_screen "" after the dialogs pop this screen:
            // drawer and cart, no back or share.
            fl_drawer.setVisibility(View.VISIBLE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_back.setVisibility(View.GONE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binding order matters: the size and colour lists and the top slider need their adapters
     * before the details request, whose response fills them. Volley delivers the response on the
     * main thread after this method has returned, so the views bound after the request are ready
     * when the response handler uses them.
     */
    private void initViews() {
        ll_countDown = v.findViewById(R.id.ll_countDown);
        tv_day = v.findViewById(R.id.tv_day);
        tv_hrs = v.findViewById(R.id.tv_hrs);
        tv_min = v.findViewById(R.id.tv_min);
        tv_sec = v.findViewById(R.id.tv_sec);

        // Bound before setupColorHorizontalRecyclerView, which hands this label to the colours
        // adapter.
        tv_color_name= v.findViewById(R.id.tv_color_name);
        tv_color_price= v.findViewById(R.id.tv_color_price);
        tv_size_price= v.findViewById(R.id.tv_size_price);

        tv_review_instruction = v.findViewById(R.id.tv_review_instruction);
        ll_reviews_container = v.findViewById(R.id.ll_reviews_container);
        ll_lbl_sizes = v.findViewById(R.id.ll_lbl_sizes);
        ll_lbl_colors = v.findViewById(R.id.ll_lbl_colors);

        ll_related_products = v.findViewById(R.id.ll_related_products);
        ll_options_container = v.findViewById(R.id.ll_options_container);

        setupSizeHorizontalRecyclerView();
        setupColorHorizontalRecyclerView();

        setupTopSlider();

        //get product details from server to display
        try {
            call_api_getProductDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Toolbar views live in the activity's layout, not in v, so they are found through
        // getActivity().
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);

        fl_back = getActivity().findViewById(R.id.fl_back);
        ll_decrease = v.findViewById(R.id.ll_decrease);
        ll_increase = v.findViewById(R.id.ll_increase);
        ll_youtube = v.findViewById(R.id.ll_youtube);
        et_qty = v.findViewById(R.id.et_qty);

        iv_add_to_cart = v.findViewById(R.id.iv_add_to_cart);
        iv_add_to_wishlist = v.findViewById(R.id.iv_add_to_wishlist);
        iv_close = v.findViewById(R.id.iv_close);
        iv_fav = v.findViewById(R.id.iv_fav);
        ll_fav = v.findViewById(R.id.ll_fav);

        ll_add_to_cart = v.findViewById(R.id.ll_add_to_cart);
        ll_add_to_wishlist = v.findViewById(R.id.ll_add_to_wishlist);
        rl_full_screen = v.findViewById(R.id.rl_full_screen);

        ll_quantity_root = v.findViewById(R.id.ll_quantity_root);
        ll_quantity = v.findViewById(R.id.ll_quantity);
        ll_root = v.findViewById(R.id.ll_root);

        tv_add_to_cart = v.findViewById(R.id.tv_add_to_cart);
        tv_add_to_wishlist = v.findViewById(R.id.tv_add_to_wishlist);
        tv_lbl_colors = v.findViewById(R.id.tv_lbl_colors);
        tv_lbl_overview = v.findViewById(R.id.tv_lbl_overview);
        tv_lbl_quantity = v.findViewById(R.id.tv_lbl_quantity);
        tv_lbl_related_products = v.findViewById(R.id.tv_lbl_related_products);
        tv_lbl_sizes = v.findViewById(R.id.tv_lbl_sizes);
        tv_offer_price = v.findViewById(R.id.tv_offer_price);
        smtv_overview = v.findViewById(R.id.smtv_overview);

        tv_price = v.findViewById(R.id.tv_price);

        tv_product_code = v.findViewById(R.id.tv_product_code);
        tv_tag = v.findViewById(R.id.tv_tag);
        tv_title = v.findViewById(R.id.tv_title);
        tv_qty_note = v.findViewById(R.id.tv_qty_note);
        rb_rating = v.findViewById(R.id.rb_rating);

        btn_write_review = v.findViewById(R.id.btn_write_review);
        btn_post_inquiry = v.findViewById(R.id.btn_post_inquiry);

        // set values
        setPrice(retail_price,old_price);

        // Argument values fill the screen first; the details response writes title, code, prices
        // and overview again when it arrives.
        if(!AppHelper.isEmptyString(item_code)){
            tv_product_code.setText(item_code);
        }
        tv_title.setText(title);
        setOverviewContent(content);

        // For an empty context or search, related, home or wishlist, stock is not applied from the
        // arguments; the response's setQuantity call then covers home and wishlist, while search,
        // related and an empty context skip it there as well.
        if(AppHelper.isEmptyString(context) || context.equalsIgnoreCase("search") || context.equalsIgnoreCase("related") || context.equalsIgnoreCase("home") || context.equalsIgnoreCase("wishlist")){
        }
        else {
            setQuantity();
        }

        fl_content_container = getActivity().findViewById(R.id.content_container);
        rl_bottom_bar = v.findViewById(R.id.rl_bottom_bar);

        // Converts dp to pixels by screen density: 50 dp at density 2.0 gives 100 px.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources().getDisplayMetrics());

        // Minus button: one less, down to 0; an empty field or 0 becomes "0". Example: "3" becomes
        // "2", and "0" stays "0".
        ll_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // minus
                if (!et_qty.getText().toString().equals("") && Integer.parseInt(et_qty.getText().toString()) > 0) {
                    int amt = Integer.parseInt(et_qty.getText().toString());
                    amt -= 1;
                    et_qty.setText(String.valueOf(amt));
                } else {
                    et_qty.setText("0");
                }
            }
        });

        // Plus button capped by the stock qty. With qty 5: an empty field becomes "1", "3" becomes
        // "4", and "5" stays "5" while the note shows the maximum. With qty 0 nothing changes.
        ll_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plus
                if (et_qty.getText().toString().equals("") && qty > 0) {
                    et_qty.setText("1");
                } else if (qty > 0) {
                    if(qty>0 && Integer.parseInt(et_qty.getText().toString()) < qty){
                        int amt = Integer.parseInt(et_qty.getText().toString());
                        amt += 1;
                        et_qty.setText(String.valueOf(amt));
                    }
                    else {
                        // At or above stock the field is set back to qty, which also pulls a typed
                        // value above stock down to it; "xx" in the message is replaced by the
                        // quantity string.
                        et_qty.setText(String.valueOf(qty));
                        tv_qty_note.setText(ctx.getString(R.string.max_quantity_available_in_stock_is_x).replace("xx", quantity));
                        tv_qty_note.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
                    }
                }
            }
        });

        // Opens the review form on top with add, so this view stays alive; on return the
        // back-stack listener reads the new review from preferences.
        btn_write_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("product_id", id);
                bundle.putString("image", image);
                bundle.putString("title", title);
                openScreen(new WriteReviewFragment(), bundle);
            }
        });

        // Checks the required options before posting: a required size or colour must have its id
        // set, and a required radio, checkbox or select must have a stored choice. The missing
        // ones, plus an empty or zero quantity, are listed in red in one warning.
        ll_add_to_cart.setOnClickListener(view -> {

            if (is_add_to_cart == 0) {
                String msg = ctx.getString(R.string.following_required)+"<br>";

                // The not_required flags start at 1 and drop to 0 once a required option of that
                // kind is found, so a choice only matters for kinds that are required.
                int is_size_selected = 0;
                int is_color_selected = 0;
                int is_size_not_required = 1;
                int is_color_not_required = 1;
                // for other options
                int is_radio_selected = 0;
                int is_checkbox_selected = 0;
                int is_select_selected = 0;

                // Names of the required options by type: only a required radio, checkbox or select is demanded.
                HashMap<String, String> required_option_name = new HashMap<>();
                // arr_is_required and arr_option_type are filled together in the details response,
                // so index k names the same option in both lists.
                for (int k = 0; k < arr_is_required.size(); k++) {
                    if (arr_is_required.get(k) == 1) {
                        // Only option k's own type is checked.
                        for (String item : arr_option_type.subList(k, k + 1)) {
                            // Names are kept by type, so the message below can show the name of
                            // each required radio, checkbox or select kind.
                            required_option_name.put(item, hashMap_option_name.get(item));
                            // contains matches both "size" and "size_color", and the colour test
                            // below matches "color" and "size_color", so a required combined
                            // option needs both a size and a colour picked.
                            if (item.contains("size")) {
                                if (AppHelper.isEmptyString(selected_size_id)) {
                                    is_size_selected = 0;
                                } else {
                                    is_size_selected = 1;
                                }

                                is_size_not_required = 0;
                            }
                            if (item.contains("color")) {
                                if (AppHelper.isEmptyString(selected_color_id)) {
                                    is_color_selected = 0;
                                } else {
                                    is_color_selected = 1;
                                }

                                is_color_not_required = 0;
                            }

                            // check if has other options
                            if (item.equalsIgnoreCase("radio") || item.equalsIgnoreCase("checkbox") || item.equalsIgnoreCase("select")) {

                                // A kind counts as chosen when any stored key of that kind holds a
                                // non-empty list: radio keys start with "option-", checkbox keys
                                // with "checkbox-" and select keys with "select-".
                                for (Map.Entry<String, ArrayList<String>> entry : hashMap_options_per_option.entrySet()) {
                                    Log.d("DEBUGAPI", "key  >>> " + entry.getKey());
                                    Log.d("DEBUGAPI", "value  >>> " + Arrays.asList(entry.getValue()));

                                    if (entry.getKey().contains("option")) {
                                        // for radio
                                        if (!entry.getValue().isEmpty() && item.equalsIgnoreCase("radio")) {
                                            is_radio_selected = 1;
                                        }
                                    } else if (entry.getKey().contains("checkbox")) {
                                        // for checkbox
                                        if (!entry.getValue().isEmpty() && item.equalsIgnoreCase("checkbox")) {
                                            is_checkbox_selected = 1;
                                        }
                                    } else if (entry.getKey().contains("select")) {
                                        // for select
                                        if (!entry.getValue().isEmpty() && item.equalsIgnoreCase("select")) {
                                            is_select_selected = 1;
                                        }
                                    }
                                }

                            }

                        }
                    }
                }

                Log.d("DEBUGAPI", "is_color_selected  >>> " + is_color_selected);
                // Example: a required checkbox option with nothing ticked has an empty or absent
                // list, so its name goes into the warning and no request is sent.
                if ((is_size_selected == 0 && is_size_not_required == 0)
                        || (is_color_selected == 0 && is_color_not_required == 0)
                        || (is_radio_selected == 0 && !AppHelper.isEmptyString(required_option_name.get("radio")))
                        || (is_checkbox_selected == 0 && !AppHelper.isEmptyString(required_option_name.get("checkbox")))
                        || (is_select_selected == 0 && !AppHelper.isEmptyString(required_option_name.get("select")))) {

                    if (is_size_selected == 0 && is_size_not_required == 0) {
                        msg+="<font color='red'>"+ctx.getResources().getString(R.string.size)+"</font><br>";
                    }
                    if (is_color_selected == 0 && is_color_not_required == 0) {
                        msg+="<font color='red'>"+ctx.getResources().getString(R.string.color)+"</font><br>";
                    }
                    if (is_radio_selected == 0 && !AppHelper.isEmptyString(required_option_name.get("radio"))) {
                        msg+="<font color='red'>"+hashMap_option_name.get("radio")+"</font><br>";
                    }
                    if (is_checkbox_selected == 0 && !AppHelper.isEmptyString(required_option_name.get("checkbox"))) {
                        msg+="<font color='red'>"+hashMap_option_name.get("checkbox")+"</font><br>";
                    }
                    if (is_select_selected == 0 && !AppHelper.isEmptyString(required_option_name.get("select"))) {
                        msg+="<font color='red'>"+hashMap_option_name.get("select")+"</font><br>";
                    }

                    // A quantity that is empty or only zeros, such as "0" or "00", is added to the
                    // same warning.
                    if(AppHelper.isEmpty(et_qty) || et_qty.getText().toString().trim().matches("0+")){
                        msg+="<font color='red'>"+ctx.getResources().getString(R.string.quantity)+"</font><br>";
                    }

                    new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(msg).show();
                } else {
                    // Even with all options chosen, an empty or zero quantity blocks the request.
                    if (AppHelper.isEmpty(et_qty) || et_qty.getText().toString().trim().matches("0+")) {
                        msg+="<font color='red'>"+ctx.getResources().getString(R.string.quantity)+"</font><br>";
                        new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(msg).show();
                    } else {
                        // record product cart
                        Bundle params_cart = new Bundle();
                        params_cart.putString("cart", "Cart Button");
                        params_cart.putString("device_type", "android");
                        analytics.logEvent("cart_button", params_cart);

                        // call add to cart api
                        try {
                            // Posts the cart; the loading dialog it opens is dismissed in both of
                            // its response handlers.
                            call_api_addtocart();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // it's out of stock
                Bundle bundle = new Bundle();
                bundle.putString("product_id", id);
                bundle.putString("image", image);
                bundle.putString("title", title);
                // Out-of-stock mode: opens the inquiry form on top with the product id, image and
                // title.
                openScreen(new PostInquiryFragment(), bundle);
            }
        });


        ll_add_to_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged in and not yet saved: the heart turns selected at once and the request
                // follows, and its error handler turns it back. Already saved: nothing happens.
                if (logged_in_status == 1) {
                    if (!isFavorite()) {
                        is_favourite = "1";

                        iv_fav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorate_selected));

                        //show custom dialog
                        openAddToWishlistDialog();

                        // call save wish_item api
                        try {
                            call_api_saveWishItem(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // show toast msg then signin or sign up screen
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.please_sign_in_first), Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "ProductDetails");
                    bundle.putString("product_id", id);
                    // replace removes this view; sign-in gets the context and product id, and
                    // coming back builds the view again and repeats the details request.
                    goToScreen(new SignInSignUpTabLayout(), bundle);
                }
            }
        });

        ll_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Heart icon: the same rules as the wishlist button, with a snackbar in place of
                // the dialog.
                if (logged_in_status == 1) {
                    if (!isFavorite()) {
                        is_favourite = "1";

                        iv_fav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorate_selected));

                        AppHelper.showSnackBar(getActivity(), ctx.getString(R.string.item_is_added_to_your_wishlist));

                        // call save wish_item api
                        try {
                            call_api_saveWishItem(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // show toast msg then signin or sign up screen
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.please_sign_in_first), Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "ProductDetails");
                    bundle.putString("product_id", id);
                    goToScreen(new SignInSignUpTabLayout(), bundle);
                }
            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeZoomInOutPanel();
            }
        });

        // Both need v and the bound views; onDestroyView removes the back-stack listener again.
        setupOnBackStackChangedListener();

        setupBackKeyListener();
    }

    /**
     * Sets the stock tag, the note and the button mode from qty. Example: qty 0 shows out of stock
     * and the inquiry button; qty 4 shows the caption tag when one is set, the basket button,
     * quantity "1" and the only-4-left note; qty 25 does the same without the note.
     */
    private void setQuantity() {
        Log.d("DEBUGAPI", "inside setQuantity  >>> ");
        Log.d("DEBUGAPI", "qty inside api call  >>> " + qty);
        // out of stock
        if (qty == 0) {
            tv_tag.setText(ctx.getString(R.string.out_of_stock));
            tv_tag.setBackgroundColor(ctx.getResources().getColor(R.color.tag_outofstock));
            tv_qty_note.setText(ctx.getString(R.string.out_of_stock));
            tv_qty_note.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
            ll_quantity_root.setVisibility(View.GONE);
            ll_add_to_cart.setBackgroundColor(ctx.getResources().getColor(R.color.blue));
            iv_add_to_cart.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_backorder_white));
            tv_add_to_cart.setText(ctx.getResources().getString(R.string.post_inquiry));
            tv_add_to_cart.setTextColor(ctx.getResources().getColor(R.color.white));
            // Read by the add-to-cart click to take the inquiry path.
            is_add_to_cart = 1;
        } else {
            // Uses the caption fields from the arguments; the response reads caption_name and
            // caption_color into locals only, so it does not change this tag.
            if (!AppHelper.isEmptyString(caption) && !AppHelper.isEmptyString(caption_color)) {
                // render caption
                tv_tag.setText(caption);
                // Color.parseColor needs a form it accepts, such as #RRGGBB, and throws
                // IllegalArgumentException otherwise.
                tv_tag.setBackgroundColor(android.graphics.Color.parseColor(caption_color));
            } else {
                tv_tag.setVisibility(View.GONE);
            }
        }

        // Any positive stock sets the basket look, sets is_add_to_cart back to 0 and resets the
        // quantity to "1".
        if(qty>0){
            ll_add_to_cart.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
            iv_add_to_cart.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_shoppingcart_black));
            tv_add_to_cart.setText(ctx.getResources().getString(R.string.add_to_basket));
            is_add_to_cart = 0;
            et_qty.setText("1");
        }

        // Low-stock note for 1 to 10 items left.
        if(qty>0 && qty<=10){
            tv_qty_note.setText(ctx.getString(R.string.order_now_only_x_left).replace("x", quantity));
            tv_qty_note.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
        }
    }

    /**
     * Shows the overview as HTML, folded after 7 lines with read-more and read-less links; empty
     * content leaves the previous text in place.
     */
    private void setOverviewContent(String content) {
        if (!AppHelper.isEmptyString(content)) {

            // The two-argument Html.fromHtml needs API 24; older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                smtv_overview.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
            } else {
                smtv_overview.setText(Html.fromHtml(content));
            }

            smtv_overview.setShowingLine(7);
            smtv_overview.addShowMoreText(ctx.getResources().getString(R.string.read_more));
            smtv_overview.addShowLessText(ctx.getResources().getString(R.string.read_less));
            smtv_overview.setShowMoreColor(ctx.getResources().getColor(R.color.colorAccent));
            smtv_overview.setShowLessTextColor(ctx.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Runs on each back-stack change and only acts when this fragment is again the one in the
     * content container, that is, after a screen opened on top of it was popped.
     */
    private void setupOnBackStackChangedListener() {
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // getFragmentManager returns null once the fragment is detached, so the check
                // comes before any use.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    Fragment oFragment = getFragmentManager().findFragmentById(R.id.content_container);

                    if (oFragment == ProductDetails.this) {
                        Log.d("DEBUGAPI", "onBackStackChanged one>>>>");

                        flag_screen = "ProductDetails";
                        toggleToolbarCtrlsVisibility();

                        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
                        toolbarTextView.setVisibility(View.GONE);
                        tv_product_details_title.setVisibility(View.VISIBLE);

                        // Puts the content below the app bar again, undoing the zero margin of the
                        // full-screen gallery.
                        showAppBar();

                        // The review form leaves its result in preferences under context, name,
                        // ratings and message; it is read once and then removed, so the card is
                        // not added a second time.
                        if (sharedPrefs.getString("context", "").equalsIgnoreCase("WriteReviewFagment")) {
                            // hide tv_review_instruction
                            tv_review_instruction.setVisibility(View.GONE);
                            ll_reviews_container.setVisibility(View.VISIBLE);
                            // With context "home" the back key takes the home path from now on.
                            context = "home";

                            String name = sharedPrefs.getString("name", "");
                            String ratings = sharedPrefs.getString("ratings", "");
                            String message = sharedPrefs.getString("message", "");

                            // add new review card
                            add_review_card(-1, name, message, ratings, "");

                            // delete shared prefs
                            editor.remove("name");
                            editor.remove("ratings");
                            editor.remove("message");
                            editor.remove("context");
                            // commit writes synchronously, so the keys are gone before the next
                            // back-stack change.
                            editor.commit();
                        }

                    }
                }
            }
        });
    }

    /**
     * The listener this view added; onDestroyView removes it, and the rebuilt view adds its own.
     */
    FragmentManager.OnBackStackChangedListener backStackChangedListener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is held in backStackChangedListener so this exact instance can be removed;
        // the fragment manager outlives this view.
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        // the countdown's views go with this view; a rebuilt view requests the details and starts it again
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * True only for the string "1", in any letter case; null or empty gives false.
     */
    private boolean isFavorite() {
        return AppHelper.isEmptyString(is_favourite) == false && is_favourite.equalsIgnoreCase("1");
    }

    /**
     * Pushes the activity's content container down by marginInPx so it sits below the app bar.
     */
    private void showAppBar() {
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
    }

    /**
     * Undoes displayZoomInOutPanel: restores the top margin, hides the gallery and shows the
     * bottom bar again.
     */
    private void closeZoomInOutPanel() {
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
        rl_full_screen.setVisibility(View.GONE);
        rl_bottom_bar.setVisibility(View.VISIBLE);
    }

    private void setupTopSlider() {
        topSliderView = v.findViewById(R.id.aisv_top_slider);

        // Passing this as the listener makes a tapped slide call onItemSelected.
        adapter = new ProductDetailsTopSliderAdapter(ctx, this);

        topSliderView.setSliderAdapter(adapter);
        topSliderView.setIndicatorAnimation(IndicatorAnimationType.DROP);
        topSliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        topSliderView.setScrollTimeInSec(4); //set scroll delay in seconds
        topSliderView.setInfiniteAdapterEnabled(true);
    }

    /**
     * Passes true only when the gallery holds more than one image; with one image or none it
     * passes false.
     */
    private void updateTopSlider() {
        if (arrayList_gallery_large.size() > 1) {
            topSliderView.setSliderAdapter(adapter, true);
        } else {
            topSliderView.setSliderAdapter(adapter, false);
        }
    }

    // sizes
    private void setupSizeHorizontalRecyclerView() {
        rv_sizes = v.findViewById(R.id.rv_sizes);
        // The adapter keeps arrayList_sizes itself, so the response clears and refills that same
        // list instead of replacing it.
        adapter_sizes = new SizesAdapter(getActivity(), arrayList_sizes, context, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_sizes.setLayoutManager(mLayoutManager);
        rv_sizes.setItemAnimator(new DefaultItemAnimator());
        rv_sizes.setAdapter(adapter_sizes);
    }

    // colors
    private void setupColorHorizontalRecyclerView() {
        rv_colors = v.findViewById(R.id.rv_colors);
        // onSizeSelected replaces arrayList_colors with the chosen size's own list, so this method
        // is called again to build an adapter around the new list.
        adapter_colors = new ColorsAdapter(getActivity(), arrayList_colors, context, this,tv_color_name);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_colors.setLayoutManager(mLayoutManager);
        rv_colors.setItemAnimator(new DefaultItemAnimator());
        rv_colors.setAdapter(adapter_colors);
    }


    /**
     * Records the size, swaps the colours for that size's own list and clears any chosen colour,
     * then recomputes price when the size has a price of its own.
     */
    @Override
    public void onSizeSelected(int clicked_position, Size selected_size) {
        Log.d("DEBUGAPI", "index >>" + clicked_position);
        Log.d("DEBUGAPI", "onSizeSelected Size >>" + selected_size.getSize_name());
        selected_size_id=selected_size.getSize_id();
        Log.d("DEBUGAPI", "selected_size_id >>" + selected_size_id);
        // The size's colour list becomes the shown list; a size without colours hides the colour
        // row.
        arrayList_colors=selected_size.getColors();

        //showing colors if available
        if(arrayList_colors.size()>0) {
            ll_lbl_colors.setVisibility(View.VISIBLE);
            rv_colors.setVisibility(View.VISIBLE);
            setupColorHorizontalRecyclerView();

            // A new size drops the earlier colour, so a required colour must be chosen again.
            selected_color_id="";
            color_validation_lock=0;
        }
        else {
            //hide colors if not available
            ll_lbl_colors.setVisibility(View.GONE);
            rv_colors.setVisibility(View.GONE);
            selected_color_id="";
        }

        //update price
        if(!AppHelper.isEmptyString(selected_size.retail_price) && !selected_size.retail_price.equalsIgnoreCase("0")){
            // Example: size price "2.5" with added_price 0.75 gives price "3.25", and base_price
            // becomes "2.5" so a colour without a price falls back to it. A size priced empty or
            // "0" leaves price and base_price unchanged.
            String temp_price=price;
            price=String.valueOf(AppHelper.round((Float.valueOf(selected_size.retail_price)+added_price),3));
            base_price=selected_size.retail_price;
            // The size label and its icon only appear when the total really changed;
            // switchNewPriceDisplay blanks the other labels first, so one label shows at a time.
            if(Float.parseFloat(price)!=Float.parseFloat(temp_price)){
                switchNewPriceDisplay();
                AppHelper.setTextWithCurrency(ctx,tv_size_price, price);
                tv_size_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0,0,0); //new icon
                AppHelper.yoyo(Techniques.FadeInRight, 300,0,tv_size_price);
            }

            // Shows the new price with the size's old price struck through, or hidden when empty
            // or "0".
            setPrice(price,selected_size.old_price);
        }

    }

    /**
     * Records the colour, then recomputes price from the colour's own price, or base_price when it
     * has none, plus added_price.
     */
    @Override
    public void onColorSelected(Color selected_color) {
        Log.d("DEBUGAPI", "onColorSelected Color >>" + selected_color.getColor_code());
        selected_color_id=selected_color.getColor_id();
        Log.d("DEBUGAPI", "selected_color_id >>" + selected_color_id);

        //update price; a colour without a price of its own costs the price without a colour
        String color_price = !AppHelper.isEmptyString(selected_color.retail_price) && !selected_color.retail_price.equalsIgnoreCase("0") ? selected_color.retail_price : base_price;
        // Example: base_price "2.5", a colour priced "0" and added_price 0.75 give "3.25"; a
        // colour priced "3" gives "3.75". With both prices empty nothing changes.
        if(!AppHelper.isEmptyString(color_price)){
            String temp_price=price;
            price=String.valueOf(AppHelper.round((Float.valueOf(color_price)+added_price),3));
            if(Float.parseFloat(price)!=Float.parseFloat(temp_price)){
                switchNewPriceDisplay();
                AppHelper.setTextWithCurrency(ctx,tv_color_price, price);
                tv_color_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0,0,0); //new icon
                AppHelper.yoyo(Techniques.FadeInRight, 300,0,tv_color_price);
            }
            // The colour's old price decides the struck-through label.
            setPrice(price,selected_color.old_price);
        }
    }

    /**
     * Confirmation after a successful cart post; the layout's message holds "XXX", which is
     * replaced by the title, and the title is then coloured dark gray.
     */
    private void openAddToCartDialog() {
        openDialog = "dialog_add_to_cart";
        dialog_add_to_cart = new Dialog(ctx);
        dialog_add_to_cart.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add_to_cart.setContentView(R.layout.dialog_add_to_cart);
        dialog_add_to_cart.setCancelable(true);
        dialog_add_to_cart.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_add_to_cart.show();
        dialog_add_to_cart.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView tv_msg = dialog_add_to_cart.findViewById(R.id.tv_msg);
        String msg = tv_msg.getText().toString();
        String prdct_title = title;
        tv_msg.setText(AppHelper.colorized(msg.replace("XXX", prdct_title), prdct_title, ctx.getResources().getColor(R.color.darkgray)));

        Button btn_continue_shopping = dialog_add_to_cart.findViewById(R.id.btn_continue_shopping);
        Button btn_goto_shoppingcart = dialog_add_to_cart.findViewById(R.id.btn_goto_shoppingcart);

        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to the previous screen
                dialog_add_to_cart.dismiss();
                // Continue shopping pops this screen; flag_screen "" gives the default toolbar
                // layout.
                fragmentManager.popBackStack();

                flag_screen = "";
                toggleToolbarCtrlsVisibility();
            }
        });

        btn_goto_shoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to shopping cart
                dialog_add_to_cart.dismiss();
                // Opens the cart through AppHelper.openScreenUp, leaving this screen in place.
                AppHelper.openScreenUp(ctx, new ShoppingCart(), null);
            }
        });
    }

    /**
     * Works like the cart dialog, but for the wishlist; only the wishlist button opens it.
     */
    private void openAddToWishlistDialog() {
        openDialog = "dialog_add_to_wishlist";
        dialog_add_to_wishlist = new Dialog(ctx);
        dialog_add_to_wishlist.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add_to_wishlist.setContentView(R.layout.dialog_add_to_wishlist);
        dialog_add_to_wishlist.setCancelable(true);
        dialog_add_to_wishlist.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_add_to_wishlist.show();
        dialog_add_to_wishlist.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView tv_msg = dialog_add_to_wishlist.findViewById(R.id.tv_msg);
        String msg = tv_msg.getText().toString();
        String prdct_title = title;
        tv_msg.setText(AppHelper.colorized(msg.replace("XXX", prdct_title), prdct_title, ctx.getResources().getColor(R.color.darkgray)));

        Button btn_continue_shopping = dialog_add_to_wishlist.findViewById(R.id.btn_continue_shopping);
        Button btn_goto_wishlist = dialog_add_to_wishlist.findViewById(R.id.btn_goto_wishlist);

        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to the previous screen
                dialog_add_to_wishlist.dismiss();
                fragmentManager.popBackStack();

                flag_screen = "";
                toggleToolbarCtrlsVisibility();
            }
        });

        btn_goto_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to wishlist
                dialog_add_to_wishlist.dismiss();
                // The wishlist replaces this screen, so this view is destroyed and rebuilt on
                // return.
                goToScreen(new WishListFragment(), null);
            }
        });
    }

    /**
     * Replaces the content with the next screen, sliding sideways, and keeps a back-stack entry;
     * this view is destroyed, so onDestroyView runs, and a return rebuilds the view and repeats
     * the details request.
     */
    private void goToScreen(Fragment nxt_fragment, Bundle bundle) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bundle != null) {
            nxt_fragment.setArguments(bundle);
        }

        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
        );
        fragmentTransaction.replace(R.id.content_container, nxt_fragment).addToBackStack(null).commit();
    }

    /**
     * Shares the text and, once the image has loaded, the image as a content URI from
     * AppHelper.getImageUri; the read grant lets the receiving app open that URI.
     */
    public void initShare(String shareBody) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        if (bitmap_product != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, AppHelper.getImageUri(ctx, bitmap_product));
        }
        sendIntent.setType("image/*");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // resolveActivity checks that some app accepts the intent, so startActivity does not throw
        // ActivityNotFoundException.
        if (ctx != null && sendIntent.resolveActivity(ctx.getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        }
    }

    /**
     * Shows the gallery over the screen: a zero top margin covers the app bar space, the bottom
     * bar hides, and a new pager adapter reads arrayList_gallery_large.
     */
    public void displayZoomInOutPanel() {
        fl_content_container = getActivity().findViewById(R.id.content_container);
        setMargins(fl_content_container, 0, 0, 0, 0);

        //hide bottom bar
        rl_bottom_bar.setVisibility(View.GONE);
        //show background container for product images
        rl_full_screen.setVisibility(View.VISIBLE);


        //show slider
        pager = v.findViewById(R.id.vp_slider);
        pager.setAdapter(new GalleryPagerAdapter());

        // A page listener is added on each call; it moves the top slider to the page being
        // scrolled, so after closing the slider shows the same image.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                topSliderView.setCurrentPagePosition(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Serves the large gallery images to the full-screen pager, one zoomable PhotoView per page.
     */
    class GalleryPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return arrayList_gallery_large.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // Pages are created as the pager needs them and removed again in destroyItem.
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(v).load(arrayList_gallery_large.get(position)).into(photoView);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onItemSelected(HomeTopSliderItem item, int i) {
        Log.d("DEBUGAPI", "onItemSelected inside ProductDetails triggered");
        // The panel must open first, since it creates the pager that setCurrentItem uses; i is the
        // index of the tapped slide.
        displayZoomInOutPanel();

        pager.setCurrentItem(i);
    }

    // handles the back key: closes the full screen gallery first, otherwise restores the toolbar and goes back
    private void setupBackKeyListener() {
        // The root view must be focusable and focused to receive key events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down acts; the key-up also returns true below, so one back press is
                // handled once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The first back press closes the full-screen gallery; the next one leaves the
                    // screen.
                    if (rl_full_screen.getVisibility() == View.VISIBLE) {
                        closeZoomInOutPanel();
                        return true;
                    }

                    // Sets the toolbar for the screen being returned to, then clicks the
                    // activity's back control, which does the navigation.
                    if (context != null && context.equalsIgnoreCase("home")) {
                        flag_screen = "home";
                        toggleToolbarCtrlsVisibility();
                        fl_back.performClick();
                    } else if (context != null && context.equalsIgnoreCase("search")) {
                        flag_screen = "search";
                        toggleToolbarCtrlsVisibility();
                        fl_back.performClick();
                    } else {
                        flag_screen = "";
                        toggleToolbarCtrlsVisibility();
                        fl_back.performClick();
                    }
                }
                // only the back key is taken here; volume and other keys go on as usual
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Adds the next screen over this one, sliding up, with a back-stack entry; this view stays
     * alive, and popping that screen fires the back-stack listener.
     */
    private void openScreen(Fragment nxt_fragment, Bundle bundle) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bundle != null) {
            nxt_fragment.setArguments(bundle);
        }

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up,
                R.anim.slide_out_up,
                R.anim.slide_in_up,
                R.anim.slide_out_up
        );
        fragmentTransaction.add(R.id.content_container, nxt_fragment).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar controls are looked up again on each resume, before toggleToolbarCtrlsVisibility
        // uses them.
        fl_close_left = getActivity().findViewById(R.id.fl_close_left);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);
        ll_search = getActivity().findViewById(R.id.ll_search);

        toggleToolbarCtrlsVisibility();

        toggle_CartCount_Visibility();

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        toolbarTextView = appCompatActivity.findViewById(R.id.toolbar_title);
        toolbarTextView.setVisibility(View.GONE);

        // The product title replaces the normal toolbar title while this screen shows; onPause
        // swaps them back.
        tv_product_details_title = appCompatActivity.findViewById(R.id.tv_product_details_title);
        tv_product_details_title.setText(title);
        tv_product_details_title.setSelected(true);
        tv_product_details_title.setVisibility(View.VISIBLE);

        // Back from the share chooser the flag clears, so a later pause restores the normal
        // toolbar.
        flag_context_share = 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so analytics is ready for the first log.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onPause() {
        // Leaving for another screen swaps the normal toolbar title back and hides share and back;
        // onResume or the back-stack listener shows them again.
        super.onPause();
        // keep the product toolbar while the share chooser is open
        if (flag_context_share == 0) {
            tv_product_details_title.setVisibility(View.GONE);
            toolbarTextView.setVisibility(View.VISIBLE);

            fl_share.setVisibility(View.GONE);
            fl_back.setVisibility(View.GONE);
        }

        Log.d("DEBUGAPI", "context >> " + context);
        Log.d("DEBUGAPI", "onPause TRIGGERED >> ");
    }


    ///////////////////////////////// Network Requests /////////////////////////////////

    private void call_api_getProductDetails() throws JSONException {
        // The body is {"product_id": id}; the response rebuilds the whole product: stock, prices,
        // gallery, options, reviews and related products.
        JSONObject params = new JSONObject();
        params.put("product_id", id);

        final String requestBody = params.toString();
        StringRequest request = new StringRequest(Request.Method.POST, "https://store-api.example/api/getProductDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "getProductDetails API >>> " + response);
                        // colors of the current size; kept from the previous size when a size has none
                        JSONArray size_colors = new JSONArray();

                        try {
                            // A missing key makes getString or getJSONObject throw, and the catch
                            // then ends the parsing, so everything after that key stays unfilled.
                            JSONObject object = new JSONObject(response);
                            JSONObject data = object.getJSONObject("data");
                            JSONObject productDetails = data.getJSONObject("productDetails");
                            JSONArray related = data.getJSONArray("related");

                            // A rebuilt view (back from sign-in or the wishlist) repeats this request: start
                            // again from no gallery, no options and no choices.
                            arrayList_gallery_large.clear();
                            arrayList_gallery_small.clear();
                            arr_is_required.clear();
                            arr_option_type.clear();
                            hashMap_option_name.clear();
                            hashMap_options_per_option.clear();
                            selected_size_id = selected_color_id = "";
                            added_price = 0;

                            String product_id = productDetails.getString("id");
                            String item_code = productDetails.getString("item_code");
                            String sku_no = productDetails.getString("sku_no");
                            title = productDetails.getString("title");
                            String details = productDetails.getString("details");
                            String imageUrl_large = productDetails.getString("imageUrl_large");
                            String imageUrl_small = productDetails.getString("imageUrl_small");
                            String youtube_id = productDetails.getString("youtube_id");
                            String caption_name = productDetails.getString("caption_name");
                            String caption_color = productDetails.getString("caption_color");
                            // Overwrites the argument value; qty is parsed from it below, so it
                            // must be an integer string.
                            quantity = productDetails.getString("quantity");

                            // count down datetime
                            if (productDetails.has("countDown_date")) {
                                String countDown_date = productDetails.getString("countDown_date");
                                // Only a non-empty countDown_date starts the countdown.
                                if (!AppHelper.isEmptyString(countDown_date)) {
                                    // count down up to this final date
                                    setupCountDownTimer(countDown_date);
                                }
                            }


                            String retail_price = productDetails.getString("retail_price");
                            String old_price = productDetails.getString("old_price");

                            String ratings = productDetails.getString("ratings");

                            // youtube video player
                            setupYoutubePlayer(youtube_id);

                            qty = Integer.parseInt(quantity);
                            Log.d("DEBUGAPI", "qty inside api call  >>> " + qty);

                            // set quantity & tag & closing tag
                            if (!AppHelper.isEmptyString(context) && !context.equalsIgnoreCase("search") && !context.equalsIgnoreCase("related")) {
                                // Applies stock for each context except search and related; an
                                // empty context also skips it.
                                setQuantity();
                            }

                            Log.d("DEBUGAPI", "retail_price inside api call  >>> " + retail_price);
                            // setPrice sets price to retail_price when above 0, else to old_price,
                            // and base_price copies the result. Example: retail "0" and old "5"
                            // give price and base_price "5".
                            setPrice(retail_price, old_price);
                            base_price = price;

                            tv_product_details_title.setText(title);
                            tv_title.setText(title);
                            tv_product_code.setText(item_code);
                            setOverviewContent(details);

                            Log.d("DEBUGAPI", "quantity inside getProductDetails call >>> " + quantity);
                            JSONArray gallery = productDetails.getJSONArray("gallery");

                            // gallery
                            if (gallery != null && gallery.length() > 0) {
                                // Each gallery entry adds one slide and one large URL, keeping the
                                // pager and the top slider on the same indexes.
                                for (int j = 0; j < gallery.length(); j++) {
                                    JSONObject gallery_record = gallery.getJSONObject(j);
                                    String large = gallery_record.getString("large");
                                    String small = gallery_record.getString("small");

                                    arrayList_gallery_large.add(large);
                                    arrayList_gallery_small.add(small);

                                    HomeTopSliderItem oHomeTopSliderItem = new HomeTopSliderItem(large);
                                    adapter.addItem(oHomeTopSliderItem);
                                    adapter.notifyDataSetChanged();
                                }

                                // update top slider
                                updateTopSlider();
                            } else {
                                // no gallery, use the main image
                                arrayList_gallery_large.add(imageUrl_large);
                                // Without a gallery the main large image becomes the single slide
                                // and pager page.
                                HomeTopSliderItem oHomeTopSliderItem = new HomeTopSliderItem(imageUrl_large);
                                adapter.addItem(oHomeTopSliderItem);
                                adapter.notifyDataSetChanged();

                                // update top slider
                                updateTopSlider();
                            }

                            JSONArray options = productDetails.getJSONArray("options");

                            // options
                            if (options != null && options.length() > 0) {
                                // sizes and colors keep their value for the rest of the loop, so
                                // each later option rebuilds the same lists from them; s_id keeps
                                // the last size id seen when a size record lacks one.
                                JSONArray sizes = null;
                                JSONArray colors = null;
                                String s_id="";

                                for (int k = 0; k < options.length(); k++) {
                                    JSONArray child_options = new JSONArray();
                                    ArrayList<Option.Child> arrayList_childs = new ArrayList<>();

                                    JSONObject options_record = options.getJSONObject(k);
                                    String option_product_id = options_record.getString("product_id");
                                    String option_id = options_record.getString("option_id");
                                    String option_name = options_record.getString("option_name");
                                    String option_type = options_record.getString("option_type");
                                    String is_required = options_record.getString("is_required");
                                    JSONObject jsonObject_child_options = options_record.getJSONObject("child_options");

                                    // record data per attribute
                                    arr_is_required.add(Integer.valueOf(is_required));

                                    // record data per attribute type
                                    if (option_id.equalsIgnoreCase("1")) {
                                        // Options 1, 2 and 3 get fixed type names so the
                                        // validation can test for "size" and "color"; any other
                                        // option is filed under its own option_type, such as
                                        // radio.
                                        arr_option_type.add("size");
                                        hashMap_option_name.put("size", option_name);
                                    } else if (option_id.equalsIgnoreCase("2")) {
                                        arr_option_type.add("color");
                                        hashMap_option_name.put("color", option_name);
                                    } else if (option_id.equalsIgnoreCase("3")) {
                                        arr_option_type.add("size_color");
                                        hashMap_option_name.put("size_color", option_name);
                                    } else {
                                        arr_option_type.add(option_type);
                                        hashMap_option_name.put(option_type, option_name);
                                    }

                                    // Option 3 carries both lists under sizes_colors, while
                                    // options 1 and 2 carry one list each; option_sc keeps the
                                    // last of these ids seen.
                                    if (option_id.equalsIgnoreCase("1")) {
                                        option_sc = option_id;
                                        sizes = jsonObject_child_options.getJSONArray("sizes");
                                    }
                                    if (option_id.equalsIgnoreCase("2")) {
                                        option_sc = option_id;
                                        colors = jsonObject_child_options.getJSONArray("colors");
                                    }
                                    if (option_id.equalsIgnoreCase("3")) {
                                        option_sc = option_id;
                                        JSONObject cc = jsonObject_child_options.getJSONObject("sizes_colors");
                                        sizes = cc.getJSONArray("sizes");
                                        colors = cc.getJSONArray("colors");
                                    }


                                    // Sizes fill the adapter's list in place; each Size carries
                                    // its own colours, which onSizeSelected shows when that size
                                    // is picked.
                                    if (sizes != null && sizes.length() > 0) {
                                        arrayList_sizes.clear();
                                        // show headers
                                        ll_lbl_sizes.setVisibility(View.VISIBLE);
                                        rv_sizes.setVisibility(View.VISIBLE);

                                        for (int i = 0; i < sizes.length(); i++) {
                                            JSONObject size_record = sizes.getJSONObject(i);
                                            ArrayList<Color> arrayList_color = new ArrayList<>();

                                            if(size_record.has("id")) {
                                                s_id = size_record.getString("id");
                                            }
                                            String size_id = size_record.getString("size_id");
                                            String size_name = size_record.getString("size_name");
                                            String size_retail_price = size_record.getString("retail_price");
                                            String size_old_price = size_record.getString("old_price");

                                            if(size_record.has("colors")) {
                                                size_colors = size_record.getJSONArray("colors");
                                            }

                                            if (size_colors != null && size_colors.length() > 0) {
                                                for (int j = 0; j < size_colors.length(); j++) {
                                                    JSONObject color_record = size_colors.getJSONObject(j);
                                                    String sc_color_id = color_record.getString("id");
                                                    String color_id = color_record.getString("color_id");
                                                    String color_name = color_record.getString("color_name");
                                                    String color_code = color_record.getString("color_code");
                                                    String color_image = color_record.getString("color_image");
                                                    String color_retail_price = color_record.getString("retail_price");
                                                    String color_old_price = color_record.getString("old_price");

                                                    Color this_color = new Color(sc_color_id, color_id, color_name, color_code, color_image, color_retail_price, color_old_price);
                                                    arrayList_color.add(this_color);
                                                }
                                            }

                                            Size this_size = new Size(s_id, size_id, size_name, size_retail_price, size_old_price,arrayList_color);
                                            arrayList_sizes.add(this_size);

                                            adapter_sizes.notifyDataSetChanged();
                                        }

                                        Log.d("DEBUGAPI", "arrayList_sizes  >>> " + Arrays.asList(arrayList_sizes));
                                    }

                                    // Product-level colours fill the shown colour list, again in
                                    // place for the same adapter.
                                    if (colors != null && colors.length() > 0) {
                                        arrayList_colors.clear();
                                        // show headers
                                        AppHelper.expand(ll_lbl_colors);
                                        rv_colors.setVisibility(View.VISIBLE);

                                        for (int l = 0; l < colors.length(); l++) {
                                            JSONObject color_record = colors.getJSONObject(l);
                                            String sc_color_id = color_record.getString("id");
                                            String color_id = color_record.getString("color_id");
                                            String color_name = color_record.getString("color_name");
                                            String color_code = color_record.getString("color_code");
                                            String color_image = color_record.getString("color_image");
                                            String color_retail_price = color_record.getString("retail_price");
                                            String color_old_price = color_record.getString("old_price");

                                            Color this_color = new Color(sc_color_id, color_id, color_name, color_code, color_image, color_retail_price, color_old_price);
                                            arrayList_colors.add(this_color);
                                            Log.d("DEBUGAPI", "color_name  >>> " + color_name);
                                        }

                                        adapter_colors.notifyDataSetChanged();
                                    }

                                    // for checkbox or select or radio
                                    if (option_type.equalsIgnoreCase("checkbox") || option_type.equalsIgnoreCase("radio") || (option_type.contains("select") && Integer.parseInt(option_id)>3)) {
                                        // Children come from the others array; a select option
                                        // needs an id above 3, since ids 1 to 3 are the size and
                                        // colour lists.
                                        JSONArray others = jsonObject_child_options.getJSONArray("others");

                                        for (int j = 0; j < others.length(); j++) {
                                            JSONObject other_record = others.getJSONObject(j);
                                            String other_id = other_record.getString("id");
                                            String option_value_name_en = other_record.getString("option_value_name_en");
                                            String option_value_name_ar = other_record.getString("option_value_name_ar");
                                            String option_value_id = other_record.getString("option_value_id");

                                            String weight = other_record.getString("weight");
                                            String sku_no_ = other_record.getString("sku_no");
                                            String quantity = other_record.getString("quantity");
                                            String option_r_price = other_record.getString("retail_price");
                                            String is_price_add = other_record.getString("is_price_add");
                                            String is_deduct = other_record.getString("is_deduct");
                                            String custom_option_id = other_record.getString("custom_option_id");

                                            Option.Child child = new Option.Child(other_id, option_value_name_en, option_value_name_ar, option_value_id, weight, sku_no_, quantity, option_r_price, is_price_add, is_deduct, custom_option_id);
                                            arrayList_childs.add(child);
                                        }

                                        Option oOption = new Option(option_product_id, option_id, option_name, option_type, is_required, arrayList_childs);
                                        // Card by type: checkbox, radio or exactly "select"; a
                                        // type that merely contains "select" is parsed but gets no
                                        // card.
                                        if (option_type.equalsIgnoreCase("checkbox")) {
                                            add_checkbox_options_card(k, oOption);
                                        } else if (option_type.equalsIgnoreCase("radio")) {
                                            add_radio_options_card(k, oOption);
                                        } else if (option_type.equalsIgnoreCase("select")) {
                                            add_selection_options_card(k, oOption);
                                        }
                                    }
                                }
                            }

                            // reviews
                            JSONArray reviews = productDetails.getJSONArray("reviews");

                            // With reviews present, the overall rating and the card list replace
                            // the write-a-review instruction; cards keep the server order.
                            if (reviews != null && reviews.length() > 0) {
                                rb_rating.setRating(Float.parseFloat(ratings));
                                tv_review_instruction.setVisibility(View.GONE);
                                ll_reviews_container.setVisibility(View.VISIBLE);

                                for (int i = 0; i < reviews.length(); i++) {
                                    JSONObject record = reviews.getJSONObject(i);
                                    String id = record.getString("id");
                                    String name = record.getString("name");
                                    String email = record.getString("email");
                                    String message = record.getString("message");
                                    String r_ratings = record.getString("ratings");
                                    String created_at = record.getString("created_at");

                                    // add review card dynamically
                                    add_review_card(i, name, message, r_ratings, created_at);

                                }
                            }

                            // add related products for related slider card
                            if (related != null && related.length() > 0) {
                                // show headers
                                AppHelper.expand(ll_related_products);

                                //setup related products slider
                                ArrayList<SectionDataModel.SectionItem> arrayList_related_products = new ArrayList<>();
                                // Each related product becomes one item for the three-per-slide
                                // related slider.
                                for (int l = 0; l < related.length(); l++) {
                                    JSONObject related_record = related.getJSONObject(l);
                                    String id = related_record.getString("id");
                                    String title = related_record.getString("title");
                                    String related_imageUrl_large = related_record.getString("imageUrl_large");
                                    String related_imageUrl_small = related_record.getString("imageUrl_small");
                                    String related_caption_name = related_record.getString("caption_name");
                                    String related_caption_color = related_record.getString("caption_color");
                                    String related_retail_price = related_record.getString("retail_price");
                                    String related_old_price = related_record.getString("old_price");
                                    SectionDataModel.SectionItem related_item = new SectionDataModel.SectionItem(id, title, related_imageUrl_large, related_imageUrl_small, related_caption_name, related_caption_color, related_retail_price, related_old_price, related_record.getString("is_stock"));
                                    related_item.is_attribute = related_record.getString("is_attribute");
                                    arrayList_related_products.add(related_item);
                                }

                                //create slider from server
                                setupRelatedProductSlider(arrayList_related_products);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString()); //important for debugging

                //check for other errors
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    // Only an error with a body shows a dialog, with the body's data string;
                    // errors without a network response are only logged.
                    try {
                        String res = new String(error.networkResponse.data, "UTF-8");
                        JSONObject obj = new JSONObject(res);
                        new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error...")
                                .setContentText(obj.getString("data"))
                                .show();

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON body as UTF-8 bytes; a null body or an encoding failure sends
                    // none.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                // Language header from the locale's display name: "ar" when it names Arabic,
                // written in English or in Arabic, otherwise "en".
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // No response cache, so each visit fetches fresh stock and prices; the request goes to the
        // app's shared queue.
        request.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(request);

    }

    /**
     * Groups related products three per slide. Example: 7 products give slides of 3, 3 and 1,
     * because size counts the products left and flushes the short last group when it reaches 0. An
     * empty list gives no slides.
     */
    private void setupRelatedProductSlider(ArrayList<SectionDataModel.SectionItem> arrayList_related_products) {

        SliderView sliderView_related_products = v.findViewById(R.id.aisv_related_products_slider);

        AutoImageSliderSectionAdapter autoImageSliderSectionAdapter;

        autoImageSliderSectionAdapter = new AutoImageSliderSectionAdapter(ctx, "related");

        sliderView_related_products.setSliderAdapter(autoImageSliderSectionAdapter);

        int size = arrayList_related_products.size();
        for (int i = 0; i < arrayList_related_products.size(); ++i) {
            subset.add(arrayList_related_products.get(i));
            size--;
            //every 3 items, add to the slider
            if ((i + 1) % 3 == 0 || size == 0) {
                autoImageSliderSectionAdapter.addItem(new AutoImageSliderSectionItem(subset));
                autoImageSliderSectionAdapter.notifyDataSetChanged();
                // subset is a field, so a new list is started after each slide, and slides never
                // share a list.
                subset = new ArrayList<SectionDataModel.SectionItem>(); //start the next set of slider items
            }
        }

        sliderView_related_products.setInfiniteAdapterEnabled(true);

        sliderView_related_products.setIndicatorAnimation(IndicatorAnimationType.SLIDE);
        sliderView_related_products.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

        sliderView_related_products.setScrollTimeInSec(4); //set scroll delay in seconds
        sliderView_related_products.setCurrentPagePosition(0);
    }

    /**
     * Adds one review card: position -1 puts it on top, as for a review just written, and any
     * other position appends it at the end.
     */
    private void add_review_card(int position, String name, String message, String ratings, String date) {
        View view_review_card = View.inflate(ctx, R.layout.review_card, null);

        // add new review on top
        if (position == -1) {
            ll_reviews_container.addView(view_review_card, 0);
        } else {
            ll_reviews_container.addView(view_review_card); // add at the end of the list
        }

        AppHelper.expand(view_review_card);
        setMargins(view_review_card, 0, AppHelper.dpToPx(10), 0, 0);

        ImageView iv_profile = view_review_card.findViewById(R.id.iv_profile);
        TextView tv_name = view_review_card.findViewById(R.id.tv_name);
        TextView tv_date = view_review_card.findViewById(R.id.tv_date);
        TextView tv_review = view_review_card.findViewById(R.id.tv_review);
        RatingBar rb_rating = view_review_card.findViewById(R.id.rb_rating);

        // set values
        tv_name.setText(name);
        if (!AppHelper.isEmptyString(message))
            tv_review.setText(message);

        // Server dates are cut at "T" and the day part reformatted; an empty date, as for a review
        // just written, shows today's date.
        if (!AppHelper.isEmptyString(date)) {
            // format date here
            tv_date.setText(AppHelper.parseDateToAnotherFormat(date.split("T")[0]));
        } else {
            // use today's date
            tv_date.setText(AppHelper.getTodayDate());
        }

        if (!AppHelper.isEmptyString(ratings))
            rb_rating.setRating(Float.parseFloat(ratings));

        // In Arabic the name and text align to the right.
        if (AppHelper.isAr(ctx)) {
            tv_name.setGravity(Gravity.RIGHT);
            tv_review.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Saves the product to the wishlist with the bearer token. Success changes nothing on screen,
     * since the heart was already set; an error turns it back to unsaved.
     */
    private void call_api_saveWishItem(String product_id) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("product_id", product_id);

        final String requestBody = params.toString();
        StringRequest request = new StringRequest(Request.Method.POST, "https://store-api.example/api/saveWishItem",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "saveWishItem API" + response);
                        try {
                            JSONObject jsonResp = new JSONObject(response);

                            if (jsonResp.get("data") instanceof java.lang.String) {
                                String msg = (String) jsonResp.get("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // not saved: the heart and the flag show it unsaved again
                is_favourite = "0";
                iv_fav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_wishlist_gray));
                if (error != null) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String res = new String(error.networkResponse.data,
                                    "UTF-8");

                            JSONObject whole_data = new JSONObject(res);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {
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
                Map<String, String> headers = new HashMap();
                // The token was read from preferences in onCreateView, with null when absent.
                headers.put("Authorization", "Bearer " + api_token);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // 20 second timeout and 0 retries, so a timed-out save is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(request);
    }

    // for dialog progress bar
    SweetAlertDialog sweetAlertDialog;

    /**
     * Ids set by the size and colour callbacks and sent with the cart post; empty means nothing
     * chosen, and a new size clears the colour.
     */
    String selected_color_id="",selected_size_id="";

    /**
     * Posts one cart line built from the product id, the current price, the quantity text, the
     * app's temporary unique id, and the chosen size, colour and option ids.
     */
    private void call_api_addtocart() throws JSONException {
        // The keyboard hides and the loading dialog opens before the request; both response
        // handlers dismiss it.
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject params = new JSONObject();

        Log.d("DEBUGAPI", "LOGGING PARAMS INSIDE API CALL  >>> ------------------");

        //temp unique id
        Log.d("DEBUGAPI",  "temp_unqiueid  >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI",  "product_id  >>> " + id);
        Log.d("DEBUGAPI",  "quantity  >>> " + et_qty.getText().toString());

        params.put("product_id", id);
        params.put("price", price);
        Log.d("DEBUGAPI",  "price  >>> " + price);

        params.put("quantity", et_qty.getText().toString());
        params.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));

        Log.d("DEBUGAPI",  "option_sc  >>> " + option_sc);

        // Size and colour are sent only when chosen.
        if (!AppHelper.isEmptyString(selected_color_id)) {
            Log.d("DEBUGAPI",  "color_attribute  >>> " + selected_color_id);
            params.put("color_attribute", selected_color_id);
        }
        if (!AppHelper.isEmptyString(selected_size_id)) {
            Log.d("DEBUGAPI",  "size_attribute  >>> " + selected_size_id);
            params.put("size_attribute", selected_size_id);
        }
        // for other options
        for (Map.Entry<String, ArrayList<String>> entry : hashMap_options_per_option.entrySet()) {
            // Keys look like option-<product>-<option>; radio and select lists hold one id and go
            // as a plain value, while checkbox lists go as a JSON array. Example: "checkbox-12-5"
            // with ids "31" and "33" becomes ["31","33"].
            if (entry.getKey().contains("option")) {
                if(!entry.getValue().isEmpty()) {
                    String[] option_value_ids = new String[entry.getValue().size()];
                    option_value_ids = entry.getValue().toArray(option_value_ids);
                    for (int i = 0; i < option_value_ids.length; i++) {
                        params.put(entry.getKey(), option_value_ids[i]);
                    }
                }

            } else if (entry.getKey().contains("checkbox")) {
                if (!entry.getValue().isEmpty()) {
                    String[] option_value_ids = new String[entry.getValue().size()];
                    option_value_ids = entry.getValue().toArray(option_value_ids);
                    //json array for checkboxes
                    params.put(entry.getKey(), new JSONArray(option_value_ids));
                }
            } else if (entry.getKey().contains("select")) {
                if (!entry.getValue().isEmpty()) {
                    String[] option_value_ids = new String[entry.getValue().size()];
                    option_value_ids = entry.getValue().toArray(option_value_ids);
                    for (int i = 0; i < option_value_ids.length; i++) {
                        params.put(entry.getKey(), option_value_ids[i]);
                    }
                }
            }
        }

        final String requestBody = params.toString();
        StringRequest request = new StringRequest(Request.Method.POST, "https://store-api.example/api/addtocart",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "addtocart API >>> " + response);
                        sweetAlertDialog.dismiss();

                        try {
                            JSONObject cartResponse = new JSONObject(response);

                            // Success carries data as an object with the cart totals; a data
                            // string leads to no change.
                            if (!(cartResponse.get("data") instanceof java.lang.String) && cartResponse.get("data") instanceof JSONObject) {
                                JSONObject data = (JSONObject) cartResponse.get("data");
                                String total_amount = data.getString("total_amount");
                                String items_in_cart = data.getString("items_in_cart");
                                String cart_text = data.getString("cart_text");
                                String message = data.getString("message");

                                // Totals are stored before the isAdded check, so the cart badge is
                                // right on whichever screen next reads ITEMS_IN_CART.
                                editor.putString("TOTAL_AMOUNT", total_amount);
                                editor.putString("ITEMS_IN_CART", items_in_cart);
                                editor.commit();
                                // The cart keeps the item when this screen has gone meanwhile (rotation).
                                if (!isAdded()) return;

                                // show fl_cart_count
                                toggle_CartCount_Visibility();

                                // show cart dialog
                                openAddToCartDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString()); //important for debugging
                sweetAlertDialog.dismiss();

                //check for other errors
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String res = new String(error.networkResponse.data, "UTF-8");
                        JSONObject whole_data = new JSONObject(res);
                        Object error_msg_obj = whole_data.get("data");
                        String error_msg = "";

                        // An object of inquiry_* arrays gives the first message of each, joined
                        // with <br>; a string is shown exactly as sent.
                        if (error_msg_obj != null && error_msg_obj instanceof JSONObject) {
                            if (((JSONObject)error_msg_obj).has("inquiry_message")) {
                                error_msg += ((JSONObject)error_msg_obj).getJSONArray("inquiry_message").getString(0)+"<br>";
                            }
                            if (((JSONObject)error_msg_obj).has("inquiry_name")) {
                                error_msg += ((JSONObject)error_msg_obj).getJSONArray("inquiry_name").getString(0)+"<br>";
                            }
                            if (((JSONObject)error_msg_obj).has("inquiry_email")) {
                                error_msg += ((JSONObject)error_msg_obj).getJSONArray("inquiry_email").getString(0)+"<br>";
                            }
                        } else if (error_msg_obj != null && error_msg_obj instanceof String) {
                            error_msg = (String) error_msg_obj;
                        }

                        AppHelper.showErrorAlertDialog(ctx, error_msg);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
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
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Same single-attempt policy as the wishlist save, so a timed-out add is not posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(request);

    }

    /**
     * Blanks each option price label and its icon, so after a change only the label of the option
     * just changed shows the new total; labels whose cards were never built are null and skipped.
     */
    private void switchNewPriceDisplay() {
        if(tv_size_price!=null) {
            tv_size_price.setText("");
            tv_size_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        if(tv_color_price!=null) {
            tv_color_price.setText("");
            tv_color_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        if(tv_selection_price!=null) {
            tv_selection_price.setText("");
            tv_selection_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        if(tv_checkbox_price!=null) {
            tv_checkbox_price.setText("");
            tv_checkbox_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        if(tv_radio_price!=null) {
            tv_radio_price.setText("");
            tv_radio_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Shows the offer price and the struck-through old price; an old price that is empty or "0"
     * hides that label, any other shows it. price becomes retail_price when above 0, otherwise
     * old_price when above 0. With neither, it keeps its previous value.
     */
    private void setPrice(String retail_price, String old_price) {
        Log.d("DEBUGAPI", "retail_price inside setPrice  >>> " + retail_price);

        if (!AppHelper.isEmptyString(retail_price)){
            AppHelper.setTextWithCurrency(ctx, tv_offer_price, retail_price);
        }

        if (!AppHelper.isEmptyString(old_price)){
            AppHelper.setTextWithCurrency(ctx, tv_price, old_price);
        }

        if (AppHelper.isEmptyString(old_price) || old_price.equalsIgnoreCase("0")) {
            tv_price.setVisibility(View.GONE);
        } else {
            tv_price.setVisibility(View.VISIBLE);
        }

        // Strike-through is set whenever either price is present; the visibility above decides
        // whether it shows.
        if(!AppHelper.isEmptyString(old_price)|| !AppHelper.isEmptyString(retail_price)) {
            tv_price.setPaintFlags(tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // set price
        if(!AppHelper.isEmptyString(retail_price) && Float.parseFloat(retail_price)> 0){
            // Example: ("3.5", "4") sets price "3.5", ("0", "4") sets "4", and ("", "") keeps the
            // old price. Non-empty values must parse as floats.
            price = retail_price;
        }
        else if(!AppHelper.isEmptyString(old_price) && Float.parseFloat(old_price)> 0){
            price =  old_price;
        }
    }

    private void toggle_CartCount_Visibility() {
        tv_cart_count = getActivity().findViewById(R.id.tv_cart_count);

        // toggle cart icon visibility

        if (sharedPrefs.getString("ITEMS_IN_CART", "0").equalsIgnoreCase("0")) {
            // Cart badge from the stored ITEMS_IN_CART: "0" or a missing key hides it, any other
            // value shows that count.
            fl_cart_count.setVisibility(View.GONE);
        } else {
            fl_cart_count.setVisibility(View.VISIBLE);
            tv_cart_count.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
        }
    }

    private void setupYoutubePlayer(String youtube_id) {

        String videoId = getYouTubeId(youtube_id);
        // Embeds the video in fl_youtube as a child fragment when an id is found; isAdded keeps a
        // response arriving after the fragment has left from touching its child fragment manager.
        if (!AppHelper.isEmptyString(videoId) && isAdded()) {
            ll_youtube.setVisibility(View.VISIBLE);
            YoutubeFragment nxt_fragment = new YoutubeFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("videoID", videoId);
            nxt_fragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.fl_youtube, nxt_fragment).commit();
        }

    }

    private String youTubeLinkWithoutProtocolAndDomain(String url) {
        Pattern compiledPattern = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/");
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return url.replace(matcher.group(), "");
        }
        return url;
    }

    private String getYouTubeId(String youTubeUrl) {
        // Tried in order, returning the first capture: a v or vi query value, a v after watch?,
        // the segment after embed/, v/ or vi/, else the leading run of letters, digits and
        // hyphens. Example: "youtu.be/abc-1" gives "abc-1". The last pattern also matches an empty
        // run, so a text without such characters gives "".
        String[] patternsArray = new String[]{"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};
        String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(youTubeUrl);

        for (int i = 0; i < patternsArray.length; i++) {
            Pattern compiledPattern = Pattern.compile(patternsArray[i]);
            Matcher matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    private void add_radio_options_card(int options_record_position, Option option_record) {
        View view_radio_group = View.inflate(ctx, R.layout.radio_options_item, null);
        ll_options_container.addView(view_radio_group);

        setMargins(view_radio_group, 0, AppHelper.dpToPx(10), 0, 0);
        TextView tv_options_title = view_radio_group.findViewById(R.id.tv_options_title);
        tv_radio_price = view_radio_group.findViewById(R.id.tv_radio_price);
        RadioGroup rg_options = view_radio_group.findViewById(R.id.rg_options);

        tv_options_title.setText(option_record.option_name);

        // One button per child, labelled in the app's language with its extra price in red.
        RadioButton[] rb = new RadioButton[option_record.childs.size()];
        for(int row=0; row<option_record.childs.size(); row++){
            rb[row]  = new RadioButton(ctx);

            rb[row].setText(Html.fromHtml((AppHelper.isAr(ctx) ? option_record.childs.get(row).option_value_name_ar : option_record.childs.get(row).option_value_name_en) +"  <font color='red'>"+"( + "+option_record.childs.get(row).retail_price+" )"+"</font>"));
            // Each button's id is the child's id, so child ids must parse as int.
            rb[row].setId(Integer.parseInt(option_record.childs.get(row).id));
            rg_options.addView(rb[row]);
        }

        // price of the previously checked radio, replaced on each change
        final float[] last_added_amount = {0};
        // Replaces the earlier radio's price with the new one. Example: price 10, pick +2 gives
        // 12; switching to +3 gives 12 + 3 - 2 = 13. added_price moves by the same amount.
        rg_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton currentlySelected = rg_options.findViewById(checkedId);
                // The checked id gives the button, and its index in the group gives the matching
                // child.
                int value_position = rg_options.indexOfChild(currentlySelected);

                option_id = option_record.option_id;
                Log.d("DEBUGAPI", "product_id  >>> " + option_record.product_id);
                Log.d("DEBUGAPI", "option_id  >>> " + option_record.option_id);

                // calculate radio price
                String temp_price = price;
                price = String.valueOf(AppHelper.round((Float.parseFloat(option_record.childs.get(value_position).retail_price)+Float.parseFloat(price)) - last_added_amount[0],3));

                added_price = added_price+(Float.parseFloat(option_record.childs.get(value_position).retail_price))-last_added_amount[0];

                last_added_amount[0] = Float.parseFloat(option_record.childs.get(value_position).retail_price);

                if(Float.parseFloat(price)!=Float.parseFloat(temp_price)){
                    switchNewPriceDisplay();
                    AppHelper.setTextWithCurrency(ctx,tv_radio_price, price);
                    tv_radio_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0,0,0); //new icon
                    AppHelper.yoyo(Techniques.FadeInRight, 300,0,tv_radio_price);
                }

                setPrice(price, old_price);

                Log.d("DEBUGAPI", "added_price  >>> " + added_price);

                child_option = String.valueOf(checkedId);
                Log.d("DEBUGAPI", "child_option  >>> " + child_option);

                Log.d("DEBUGAPI", "option_value_id  >>> " + option_record.childs.get(value_position).option_value_id);
                // Key option-<product>-<option> with a one-id list; a new pick replaces the list.
                String key = "option-" + option_record.product_id + "-" + option_record.option_id;  //add option key

                Log.d("DEBUGAPI", "option-productid-optionid  >>> " + key);

                String option_value_id = "" + option_record.childs.get(value_position).id;

                Log.d("DEBUGAPI", "option-value  >>> " + option_value_id);

                ArrayList<String> arrOfStr_id = new ArrayList<>();
                arrOfStr_id.add(option_value_id);

                // for API
                hashMap_options_per_option.put(key,arrOfStr_id);
            }
        });
    }

    /**
     * Builds a checkbox list for an option; each tick adds its child's price and id, and each
     * untick removes them again.
     */
    private void add_checkbox_options_card(int options_record_position, Option option_record) {
        View view_checkbox_group = View.inflate(ctx, R.layout.checkbox_options_item, null);
        ll_options_container.addView(view_checkbox_group);

        setMargins(view_checkbox_group, 0, AppHelper.dpToPx(10), 0, 0);
        TextView tv_options_title = view_checkbox_group.findViewById(R.id.tv_options_title);
        tv_checkbox_price = view_checkbox_group.findViewById(R.id.tv_checkbox_price);
        LinearLayout ll_checkbox_options = view_checkbox_group.findViewById(R.id.ll_checkbox_options);

        tv_options_title.setText(option_record.option_name);

        // ids of the checked boxes of this option
        final ArrayList<String> arrayList = new ArrayList<String>();
        // arrayList is shared by all boxes of this option and stored under its key, so the key
        // holds the ids currently ticked. Example: price 10, ticking +1.5 and +2 gives 13.5;
        // unticking +1.5 gives 12.
        for(int i=0; i<option_record.childs.size(); i++){
            // counter copies i so each listener reads its own child's price.
            int counter = i;
            CheckBox checkBox = new CheckBox(ctx);
            checkBox.setText(Html.fromHtml((AppHelper.isAr(ctx) ? option_record.childs.get(i).option_value_name_ar : option_record.childs.get(i).option_value_name_en) +"  <font color='red'>"+"( + "+option_record.childs.get(i).retail_price+" )"+"</font>"));
            checkBox.setId(Integer.parseInt(option_record.childs.get(i).id));
            ll_checkbox_options.addView(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    String key = "checkbox-" + option_record.product_id + "-" + option_record.option_id;   //add option key

                    Log.d("DEBUGAPI", "checkbox-productid-optionid  >>> " + key);

                    String checkbox_v = "" + String.valueOf(checkBox.getId());
                    Log.d("DEBUGAPI", "checkbox-value  >>> " + checkbox_v);

                    ////// for price calculation ///////////////////////////////////////////////////////////////////////////
                    String temp_price = price;
                    if (isChecked) {
                        added_price = added_price + (Float.parseFloat(option_record.childs.get(counter).retail_price));
                        price = String.valueOf(AppHelper.round(Float.parseFloat(option_record.childs.get(counter).retail_price) + Float.parseFloat(price),3));

                        arrayList.add(checkbox_v);
                        hashMap_options_per_option.put(key, arrayList);
                        Log.d("DEBUGAPI", "arrayList  >>> " + String.valueOf(Arrays.asList(arrayList)));

                        Log.d("DEBUGAPI", "counter  >>> " + counter);
                    } else {
                        added_price = added_price - (Float.parseFloat(option_record.childs.get(counter).retail_price));
                        price = String.valueOf(AppHelper.round(Float.parseFloat(price) - Float.parseFloat(option_record.childs.get(counter).retail_price),3 ));

                        // remove(Object) drops that id string; the list is put back under the same
                        // key even when empty, which the validation reads as nothing ticked.
                        arrayList.remove(checkbox_v);
                        hashMap_options_per_option.put(key, arrayList);
                        Log.d("DEBUGAPI", "arrayList  >>> " + String.valueOf(Arrays.asList(arrayList)));

                        Log.d("DEBUGAPI", "counter  >>> " + counter);
                    }

                    Log.d("DEBUGAPI", "added_price  >>> " + AppHelper.round(added_price,3));

                    if (Float.parseFloat(price) != Float.parseFloat(temp_price)) {
                        switchNewPriceDisplay();
                        AppHelper.setTextWithCurrency(ctx, tv_checkbox_price, price);
                        tv_checkbox_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0, 0, 0); //new icon
                        AppHelper.yoyo(Techniques.FadeInRight, 300, 0, tv_checkbox_price);
                    }

                    setPrice(price, old_price);
                }
            });
        }

    }

    ArrayList<SectionDataModel.SectionItem> subset = new ArrayList<SectionDataModel.SectionItem>();

    /**
     * Builds a spinner for a select option; row 0 is a disabled title row, and row n maps to the
     * child at index n - 1.
     */
    private void add_selection_options_card(int options_record_position, Option option_record) {
        View view_specs_selection_group = View.inflate(ctx, R.layout.selection_options_item, null);
        ll_options_container.addView(view_specs_selection_group);

        setMargins(view_specs_selection_group, 0, AppHelper.dpToPx(10), 0, 0);

        Spinner sp_selection = view_specs_selection_group.findViewById(R.id.sp_selection);
        TextView tv_selection_title = view_specs_selection_group.findViewById(R.id.tv_selection_title);
        tv_selection_price = view_specs_selection_group.findViewById(R.id.tv_selection_price);

        tv_selection_title.setText(option_record.option_name);

        // price of the previously selected item, replaced on each selection
        float[] last_added_amount = {0};
        // The listener is set before the adapter; a selection event for row 0 changes nothing.
        sp_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the title row
                if(position>0) {
                    String temp_price = price;
                    // Same replacement as the radio card: price plus the new extra minus the
                    // previous one. Example: 10 with +4 gives 14; switching to +1 gives 11.
                    price = String.valueOf(AppHelper.round((Float.parseFloat(option_record.childs.get(position-1).retail_price)+Float.parseFloat(price)) - last_added_amount[0],3));

                    added_price = added_price+(Float.parseFloat(option_record.childs.get(position-1).retail_price))-last_added_amount[0];

                    last_added_amount[0] = Float.parseFloat(option_record.childs.get(position-1).retail_price);

                    if(Float.parseFloat(price)!=Float.parseFloat(temp_price)){
                        switchNewPriceDisplay();
                        AppHelper.setTextWithCurrency(ctx,tv_selection_price, price);
                        tv_selection_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0,0,0); //new icon
                        AppHelper.yoyo(Techniques.FadeInRight, 300,0,tv_selection_price);
                    }

                    setPrice(price, old_price);

                    String key = "select-" + option_record.product_id + "-" + option_record.option_id;   //add option key

                    Log.d("DEBUGAPI", "select-productid-optionid  >>> " + key);

                    String select_v = "" + option_record.childs.get(position-1).id;
                    Log.d("DEBUGAPI", "select-value  >>> " + select_v );

                    ArrayList<String> opt_ArrayList = new ArrayList<>();
                    opt_ArrayList.add(select_v);

                    // for API
                    hashMap_options_per_option.put(key, opt_ArrayList);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One extra slot for the title row; index 0 stays null because getCustomView draws the
        // option name there.
        String[] arr_options = new String[option_record.getChilds().size() + 1];
        int temp_cnt = 1;
        for(Option.Child child: option_record.getChilds()){
            arr_options[temp_cnt] = (AppHelper.isAr(ctx) ? child.option_value_name_ar : child.option_value_name_en)+"  <font color='red'>"+"( + "+child.retail_price+" )"+"</font>";
            temp_cnt++;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx,R.layout.custom_spinner_layout_closed, R.id.title, arr_options) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @Nullable
            public View getCustomView(int position, View convertView, ViewGroup parent) {

                if (arr_options.length > position) {
                    // Row 0 shows the option name in the input colour with the sorting icon; other
                    // rows render their HTML label with the icon hidden.
                    if (position == 0) {
                        View v = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView title = v.findViewById(R.id.title);
                        title.setText(option_record.option_name);
                        title.setTextColor(ctx.getResources().getColor(R.color.input_foreground));

                        ImageView icon = v.findViewById(R.id.icon);
                        if (arr_options.length > position) {
                            icon.setImageResource(R.drawable.ic_sorting);
                        }
                        return v;
                    } else {
                        View v = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView title = v.findViewById(R.id.title);
                        title.setText(Html.fromHtml(arr_options[position]));

                        ImageView icon = v.findViewById(R.id.icon);
                        if (arr_options.length > position) {
                            Glide.with(ProductDetails.this.v).load(R.drawable.ic_sorting).into(icon);
                        }
                        icon.setVisibility(View.GONE);
                        return v;
                    }
                }
                return null;
            }

            @Override
            public boolean isEnabled(int position) {
                // The title row cannot be picked from the dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        // Setting the adapter shows row 0, the title row, until the user picks.
        sp_selection.setAdapter(dataAdapter);
    }

    /**
     * Held so onDestroyView can cancel it.
     */
    CountDownTimer countDownTimer;

    /**
     * Counts down to the start of the given day: the date is read as yyyy-MM-dd at midnight in the
     * device's time zone, and its distance from now is the run time, ticking once a second.
     */
    private void setupCountDownTimer(String countDown_datetime) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date dDate = null;
        try {
            dDate = sdf.parse(countDown_datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        long leftTime = dDate.getTime() - currentDate.getTime();


        // A date already past gives zero or negative time, so no tick runs and the countdown card
        // is never made visible here.
        countDownTimer = new CountDownTimer(leftTime, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                String[] countdown = getCountDown(millisUntilFinished);
                String day = countdown[0];
                String hrs = countdown[1];
                String min = countdown[2];
                String sec = countdown[3];

                // set tv
                tv_day.setText(day);
                tv_hrs.setText(hrs);
                tv_min.setText(min);
                tv_sec.setText(sec);

                //display card contents
                ll_countDown.setVisibility(View.VISIBLE);
            }

            // Nothing happens at the end; the last numbers shown stay on screen.
            public void onFinish() {

            }

        }.start();
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds as unpadded strings. Example:
     * 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, giving ["1","1","1","1"]; 5,000 ms
     * gives ["0","0","0","5"].
     */
    public String[] getCountDown(long leftTime) {
        long secondInMiliseconds = 1000;
        long minuteInMiliseconds = secondInMiliseconds * 60;
        long hourInMiliseconds = minuteInMiliseconds * 60;
        long dayInMiliseconds = hourInMiliseconds * 24;

        // Each step keeps the remainder for the next unit; leftover milliseconds below one second
        // are dropped.
        long elapsedDays = leftTime / dayInMiliseconds;
        leftTime = leftTime % dayInMiliseconds;

        long elapsedHours = leftTime / hourInMiliseconds;
        leftTime = leftTime % hourInMiliseconds;

        long elapsedMinutes = leftTime / minuteInMiliseconds;
        leftTime = leftTime % minuteInMiliseconds;

        long elapsedSeconds = leftTime / secondInMiliseconds;
        String[] countdown = new String[4];

        // add days
        countdown[0] = String.valueOf(elapsedDays);

        // add hours
        countdown[1] = String.valueOf(elapsedHours);

        // add minutes
        countdown[2] = String.valueOf(elapsedMinutes);

        // add seconds
        countdown[3] = String.valueOf(elapsedSeconds);
        return countdown;
    }

}
