/*
 * Binds a list of Product records into grid cards that show a title, prices, a caption tag, an
 * image, an optional countdown, a quantity stepper, an action button and a wishlist icon.
 * onCreateViewHolder loads the shared preferences, the editor and the stored API token that the
 * later network calls and the cart badge use, so those calls depend on a holder having been
 * created first. Quantity taps write into each Product's newQty, and the add-to-cart request sends
 * that value. A successful add-to-cart response whose data is an object stores the cart totals in
 * preferences and refreshes the activity's cart badge. A wishlist tap hides the icon at once; a
 * failed save clears the flag on matching products and rebinds every card.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cards read their state from the Product objects and also write back to them: newQty from the
 * stepper, the wishlist flag and isTimerSet from the countdown.
 */
public class CategoryListingAdapter extends RecyclerView.Adapter<CategoryListingAdapter.MyViewHolder> {

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * The caller's own list, stored by reference, so clear() also empties it for the caller, and
     * the handlers' newQty writes are seen by anyone else holding it.
     */
    private final List<Product> list;
    private final Context mContext;
    Configuration config;
    Locale locale;
    String languageToLoad;
    /**
     * Replaced in onCreateViewHolder by the stored token, or by null when no token is stored, and
     * sent as the bearer header of the wishlist request.
     */
    String api_token="";
    private OnCategoryProductClickListener listener;
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String USER_ID = "USER_ID";
    String user_id, device_id;
    private String notification;
    /**
     * Both stay null until the first onCreateViewHolder; call_api_addtocart and
     * toggle_CartCount_Visibility use them without checking.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Set again on each holder creation and on each countdown setup, so the countdown always
     * measures from the current time.
     */
    private Date today;
    /**
     * Its span count is read at bind time to pick the image height, so a span change takes effect
     * on the next bind.
     */
    private final GridLayoutManager gridLayoutManager;
    /**
     * Holds the loading dialog of the latest add-to-cart call; each response or error dismisses
     * whichever dialog the field holds at that moment.
     */
    SweetAlertDialog sweetAlertDialog;

    /**
     * Keeps references only; nothing is read from preferences until a holder is created.
     */
    public CategoryListingAdapter(Context context, List<Product> products, GridLayoutManager gridLayoutManager) {
        mContext = context;
        list = products;
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setListener(OnCategoryProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_product_item, parent, false);

        // Loaded here rather than in the constructor; every later holder creation reloads the same
        // preferences and token.
        sharedPrefs = mContext.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        api_token= sharedPrefs.getString("API_TOKEN",null);

        //Date
        today = new Date();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The same object is captured by the click listeners below, so their edits change the
        // element in the list.
        final Product record = list.get(position);

        holder.tv_product_title.setText(record.getTitle());
        String caption_title = record.getCaption_title();
        //ToDO set this to layout as setSelected
        holder.tv_product_title.setSelected(true);

        //if there is a countdown_date then
        if (!AppHelper.isEmptyString(list.get(position).countdown_date)) {
            // The countdown row is shown only when the product has a non-empty countdown date;
            // otherwise it is hidden.
            holder.ll_countDown.setVisibility(View.VISIBLE);

            // Starts a ticking timer that writes into this holder's views, and the holder is then
            // marked non-recyclable so its view is not reused for another product while the timer
            // runs.
            setupCountDownTimer(holder, record.countdown_date, record);

            //Prevents re-cycle recyclerview calls onBindViewHolder to update data
            holder.setIsRecyclable(false);

        } else {
            holder.ll_countDown.setVisibility(View.GONE);
        }

        final String retail_price = record.getRetail_price();
        final String old_price = record.getOld_price();
        // quantity must be a decimal integer string; Integer.parseInt throws on anything else,
        // including an empty string.
        int quantity = Integer.parseInt(record.getQuantity());
        String caption_color = record.getCaption_color();

        // tv_offer_price shows the retail price and tv_price shows the old price, both with
        // currency formatting from AppHelper.
        AppHelper.setTextWithCurrency(mContext, holder.tv_offer_price, retail_price);
        AppHelper.setTextWithCurrency(mContext, holder.tv_price, old_price);

        // Out of stock wins over the caption: quantity "0" with a caption and color set still
        // shows the out-of-stock tag.
        if (quantity == 0) {
            holder.tv_tag.setText(mContext.getString(R.string.out_of_stock));
            holder.tv_tag.setBackgroundColor(mContext.getResources().getColor(R.color.tag_outofstock));

        } else if (!AppHelper.isEmptyString(caption_title) && !AppHelper.isEmptyString(caption_color)) {

            holder.tv_tag.setText(caption_title);
            // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on any other string.
            holder.tv_tag.setBackgroundColor(Color.parseColor(caption_color));

        } else {

            // Cleared explicitly because a reused view would otherwise keep the previous product's
            // tag text and color.
            holder.tv_tag.setText("");
            holder.tv_tag.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
        // The test is a string comparison, so "0" hides the old price while "0.00" still shows it.
        if (AppHelper.isEmptyString(old_price)  || old_price.equalsIgnoreCase("0") )
        {
            holder.tv_price.setVisibility(View.GONE);
        } else {
            holder.tv_price.setVisibility(View.VISIBLE);
        }
        if (!AppHelper.isEmptyString(old_price) || !AppHelper.isEmptyString(retail_price)) {
            // The strike-through flag is OR'ed into the existing flags, so it is added whenever
            // either price is non-empty.
            holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (gridLayoutManager.getSpanCount() == 1) {
            // One span gives full-width cards whose image keeps its natural height; with more
            // spans every image gets a fixed 170 dp converted to pixels, so grid rows line up.
            holder.iv_product.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.iv_product.getLayoutParams().height = AppHelper.dpToPx(170);
        }

        // Glide is scoped to the card view, so the load follows that view's lifecycle.
        Glide.with(holder.v).load(record.getImage()).into(holder.iv_product);

        //Buttons
        if (record.is_attribute.equalsIgnoreCase("1") &&
                Integer.parseInt(record.is_stock) > 0) {
            // The label follows the same four cases as setupClickHandler: attribute product in
            // stock gets details, any product with no stock gets inquiry, and a plain product in
            // stock gets add to cart. If is_attribute is neither "0" nor "1", or the stock is
            // negative, no branch matches and the button keeps the label of an earlier bind.
            holder.btn_action.setText(mContext.getString(R.string.view_details));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
            holder.btn_action.setTextColor(mContext.getResources().getColor(R.color.btnTextFontColor));

        } else if (record.is_attribute.equalsIgnoreCase("1") &&
                Integer.parseInt(record.is_stock) == 0) {
            holder.btn_action.setText(mContext.getString(R.string.post_inquiry));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            holder.btn_action.setTextColor(mContext.getResources().getColor(R.color.white));

        } else if (record.is_attribute.equalsIgnoreCase("0") &&
                Integer.parseInt(record.is_stock) == 0) {
            holder.btn_action.setText(mContext.getString(R.string.post_inquiry));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            holder.btn_action.setTextColor(mContext.getResources().getColor(R.color.white));

        } else if (record.is_attribute.equalsIgnoreCase("0") &&
                Integer.parseInt(record.is_stock) > 0) {
            holder.btn_action.setText(mContext.getString(R.string.add_to_cart));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.btn_action.setTextColor(mContext.getResources().getColor(R.color.btnTextFontColor));
        }

        //ToDO clean this up later
        setupClickHandler(holder.btn_action, record);


        // With is_stock "0" the field is forced to "0"; otherwise it shows the product's stored
        // newQty, so the stepper value survives rebinding.
        if (!record.is_stock.equalsIgnoreCase("0")) {

            holder.et_qty.setText(String.valueOf(record.newQty));
        } else {
            holder.et_qty.setText("0");
        }

        // The position is captured at bind time, and the handlers use it to index list when they
        // store newQty.
        setupDecreaseBtnHandler(holder.btn_decrease, holder.et_qty, holder.getAdapterPosition());

        // The increase handler gets is_stock as a string captured now, while the decrease handler
        // reads is_stock from the list when it is tapped.
        setupIncreaseBtnHandler(holder.btn_increase, holder.et_qty, record.is_stock, holder.getAdapterPosition());

        // Tapping anywhere on the card opens the detail screen for every product, whatever the
        // action button shows.
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProductDetails fragment = new ProductDetails();
                Bundle bundle=new Bundle();
                bundle.putString("context","ProductDetails");
                // product_id and id both carry the same product id.
                bundle.putString("product_id",record.getId());
                bundle.putString("id",record.getId());
                bundle.putString("title",record.getTitle());
                bundle.putString("is_attribute",record.getIs_attribute());
                bundle.putString("is_stock",record.getIs_stock());
                bundle.putString("sku_no",record.getSku_no());
                bundle.putString("item_code",record.getItem_code());
                bundle.putString("details_en",record.getDetails_en());
                bundle.putString("details_ar",record.getDetails_ar());
                bundle.putString("retail_price",record.getRetail_price());
                bundle.putString("old_price",record.getOld_price());
                bundle.putString("quantity",record.getQuantity());
                bundle.putString("image",record.getImage());
                bundle.putString("rollover_image",record.getRollover_image());
                bundle.putString("countdown_datetime",record.getCountdown_datetime());
                bundle.putString("countdown_price",record.getCountdown_price());
                bundle.putString("caption",record.getCaption_title());
                bundle.putString("caption_color",record.getCaption_color());
                bundle.putString("is_wish_item",record.getIs_wish_item());
                fragment.setArguments(bundle);
                // The bundle is set as the fragment's arguments and is also passed to
                // AppHelper.openScreen.
                AppHelper.openScreen(mContext,fragment,bundle);

            }
        });

        //Wish Item Hide or un-hide
        if (record.getIs_saved_to_wishlist() !=1 && !record.getIs_wish_item().equalsIgnoreCase("1") ) {
            // The heart shows only when the product is neither flagged locally as saved nor marked
            // by the server as a wish item.
            holder.iv_fav.setVisibility(View.VISIBLE);
            holder.ll_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The local flag and the hidden icon are set before the request. The error
                    // path reverts the flag and rebinds, so the icon shows again.
                    record.setIs_saved_to_wishlist(1);
                    holder.iv_fav.setVisibility(View.GONE);
                    AppHelper.showSnackBar((AppCompatActivity) mContext, mContext.getString(R.string.item_is_added_to_your_wishlist));

                    try {
                        // A JSONException here can only come from building the request body; the
                        // request is queued and its result arrives later.
                        call_api_saveWishItem(record.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            holder.iv_fav.setVisibility(View.GONE);
            // The listener is removed so a reused view cannot fire an earlier product's wishlist
            // save.
            holder.ll_fav.setOnClickListener(null);
        }
    }

    /**
     * An empty field becomes 1 when there is stock; otherwise the value goes up by one while it
     * stays below is_stock, which sets the ceiling. Example with is_stock "3": "2" becomes "3",
     * and a further tap leaves "3" because 3 < 3 is false.
     */
    private void setupIncreaseBtnHandler(Button increase, EditText qty, String is_stock, int adapterPosition) {

        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field text must be empty or a decimal integer, and is_stock must be a
                // decimal integer, because both are parsed.
                if (qty.getText().toString().equals("") && Integer.parseInt(is_stock) > 0) {

                    qty.setText("1");
                    // The new value is written both to the visible field and to newQty, which the
                    // add-to-cart request sends.
                    list.get(adapterPosition).newQty = 1;

                } else if (Integer.parseInt(qty.getText().toString()) < Integer.parseInt(is_stock)) {

                    int increasedQty = (Integer.parseInt(qty.getText().toString()) + 1);
                    qty.setText(String.valueOf(increasedQty));
                    list.get(adapterPosition).newQty = increasedQty;
                }
            }
        });
    }

    /**
     * Values above 1 go down by one; at 1 or when the field is empty, the value resets to 1 if the
     * product has stock, so the floor is 1. Example: "2" becomes "1", and "1" stays "1". With
     * is_stock "0" and field "0" neither branch changes anything.
     */
    private void setupDecreaseBtnHandler(Button decrease, EditText qty, int adapterPosition) {

        decrease.setOnClickListener(v -> {
            if (!qty.getText().toString().equals("") && Integer.parseInt(qty.getText().toString()) > 1) {
                int decreasedQty = (Integer.parseInt(qty.getText().toString()) - 1);
                qty.setText(String.valueOf(decreasedQty));
                list.get(adapterPosition).newQty = decreasedQty;
            } else if (Integer.parseInt(list.get(adapterPosition).is_stock) > 0) {
                qty.setText("1");
                list.get(adapterPosition).newQty = 1;
            }
        });
    }

    /**
     * Chooses the action from the same four cases as the label: detail screen, inquiry screen, or
     * an add-to-cart request with no navigation.
     */
    private void setupClickHandler(Button btn, final Product record) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays null only when none of the four cases matches.
                Fragment fragment = null;
                boolean adding_to_cart = false;

                if (record.is_attribute.equalsIgnoreCase("1") &&
                        Integer.parseInt(record.is_stock) > 0) {

                    fragment = new ProductDetails();

                } else if (record.is_attribute.equalsIgnoreCase("1") &&
                        Integer.parseInt(record.is_stock) == 0) {

                    fragment = new PostInquiryFragment();

                } else if (record.is_attribute.equalsIgnoreCase("0") &&
                        Integer.parseInt(record.is_stock) == 0) {

                    fragment = new PostInquiryFragment();

                } else if (record.is_attribute.equalsIgnoreCase("0") &&
                        Integer.parseInt(record.is_stock) > 0) {

                    // This flag keeps the add-to-cart case from navigating after the request is
                    // queued.
                    adding_to_cart = true;

                    try {
                        call_api_addtocart(record);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The bundle is built in every case but used only when a screen is opened.
                Bundle bundle = new Bundle();
                bundle.putString("context", "ProductDetails");
                bundle.putString("id", record.getId());
                bundle.putString("product_id", record.getId()); // sending to productdetails

                bundle.putString("title", record.getTitle());
                bundle.putString("is_attribute", record.getIs_attribute());
                bundle.putString("is_stock", record.getIs_stock());
                bundle.putString("sku_no", record.getSku_no());
                bundle.putString("item_code", record.getItem_code());
                bundle.putString("details_en", record.getDetails_en());
                bundle.putString("details_ar", record.getDetails_ar());
                bundle.putString("retail_price", record.getRetail_price());
                bundle.putString("old_price", record.getOld_price());
                bundle.putString("quantity", record.getQuantity());
                bundle.putString("image", record.getImage());
                bundle.putString("rollover_image", record.getRollover_image());
                bundle.putString("countdown_datetime", record.getCountdown_datetime());
                bundle.putString("countdown_price", record.getCountdown_price());
                bundle.putString("caption", record.getCaption_title());
                bundle.putString("caption_color", record.getCaption_color());
                bundle.putString("is_wish_item", record.getIs_wish_item());

                if (!adding_to_cart) {
                    fragment.setArguments(bundle);
                    // Opened with AppHelper.openScreenUp, while the card tap uses
                    // AppHelper.openScreen.
                    AppHelper.openScreenUp(mContext,fragment,bundle);

                }
            }
        });
    }

    /**
     * Adds the fragment over content_container instead of replacing it, with slide animations, and
     * puts it on the back stack so Back returns to the listing; arguments are set only when a
     * bundle is given.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {

        // mContext must be an AppCompatActivity for this cast to succeed.
        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (bundle != null) fragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        fragmentTransaction.add(R.id.content_container, fragment).addToBackStack(null).commit();

    }

    public void switchScreen(CategoryProduct screen) {
        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Posts {"product_id": id} as JSON with the stored bearer token. The success path only parses
     * and logs the response, because the icon was already hidden by the click handler.
     */
    private void call_api_saveWishItem(String product_id) throws JSONException {

        String json_url = "https://shop.example/api/saveWishItem";

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("product_id", product_id);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("DEBUGAPI", "saveWishItem API" + response);

                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.get("data") instanceof String) {
                        String reResponse = (String) responseObject.get("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Clears the flag on every product with this id, duplicates included, then rebinds
                // all cards so the heart shows again.
                for (Product product : list) if (product.getId().equals(product_id)) product.setIs_saved_to_wishlist(0);
                notifyDataSetChanged();
                // With no network response, as on a timeout or with no connection, the flag is
                // still reverted but no dialog is shown.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            JSONObject jsonObjectErrors = new JSONObject(body);
                            // data.toString() means an object value under data is shown as its
                            // JSON text; a body without a data key throws and is only logged.
                            AppHelper.showErrorAlertDialog(mContext, jsonObjectErrors.get("data").toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+api_token);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Zero retries with a 20 s timeout means one attempt only, failing after 20 s with no
        // answer.
        final int socketTimeout = 20000; //20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        // Caching is off so every tap reaches the server.
        stringRequest.setShouldCache(false);
        // Queued on the app's shared request queue from MySingleton.
        MySingleton.getInstance(mContext).addToRequestque(stringRequest);
    }

    /**
     * Empties the caller's list too, because list is the same object.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows a loading dialog, then posts the product id, a price, newQty and a temporary unique
     * id; only body and content type are overridden, so no Authorization header is added here.
     */
    private void call_api_addtocart(Product product) throws JSONException {

        sweetAlertDialog = AppHelper.showLoadingProgress(mContext);

        String json_url =  "https://shop.example/api/addtocart";
        Log.d("DEBUGAPI", "json_url" + "  >>> " + json_url);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("product_id", product.id);

        String price = "";
        // The retail price is used when it is positive, else the old price, else an empty string.
        // Example: retail "0" and old "12.5" send "12.5". A non-empty price that is not a number
        // makes Float.parseFloat throw.
        if (!AppHelper.isEmptyString(product.retail_price) && Float.parseFloat(product.retail_price) > 0)
            price = product.retail_price;
        else if (!AppHelper.isEmptyString(product.old_price) && Float.parseFloat(product.old_price) > 0)
            price = product.old_price;
        else price = "";
        jsonBody.put("price", price);
        // The value sent is the stepper's newQty, not the EditText text, so typed digits count
        // only after a stepper tap stores them.
        jsonBody.put("quantity", product.newQty);

        // Obtained through AppHelper from the preferences loaded in onCreateViewHolder.
        String temp_uniqueid = AppHelper.obtainTempUniqueId(sharedPrefs);
        jsonBody.put("temp_uniqueid", temp_uniqueid);

        Log.d("DEBUGAPI", "jsonBody" + "  >>> " + jsonBody);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("DEBUGAPI", "addtocart API" + " >>> " + response);
                // Dismissed before parsing so the dialog closes even when the body cannot be
                // parsed.
                sweetAlertDialog.dismiss();
                //{"status":1,"data":{"cart_items":[{"id":1,"quantity":2,"productId":11,"product_id":11}],
                // "cart_text":"Items in cart","message":"Item has been added to cart","total_amount":
                // "7262","items_in_cart":"5","cart_total":0}}

                try {
                    JSONObject responseObject = new JSONObject(response);

                    // Only object data updates the cart; getString throws when any of the four
                    // keys is missing, and the catch then skips the preference writes, the badge
                    // and the snackbar.
                    if (!(responseObject.get("data") instanceof String) &&
                            responseObject.get("data") instanceof JSONObject) {
                        JSONObject dataObject = (JSONObject) responseObject.get("data");
                        String total_amount = dataObject.getString("total_amount");
                        String items_in_cart = dataObject.getString("items_in_cart");
                        String cart_text = dataObject.getString("cart_text");
                        String message = dataObject.getString("message");

                        editor.putString("TOTAL_AMOUNT", total_amount);
                        editor.putString("ITEMS_IN_CART", items_in_cart);
                        // commit writes synchronously, so toggle_CartCount_Visibility reads the
                        // new count right after.
                        editor.commit();

                        toggle_CartCount_Visibility();

                        AppHelper.showSnackBar((AppCompatActivity) mContext, mContext.getString(R.string.item_is_added_to_your_shopping_cart));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();

                // With no response body, as on a timeout, the dialog is dismissed and nothing else
                // is shown.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            JSONObject data = new JSONObject(responseBody);
                            Object dataObject = data.get("data");
                            String error_message = "";

                            // Object data joins the first entry of inquiry_message, inquiry_name
                            // and inquiry_email in that order, each followed by "<br>". Example:
                            // {"inquiry_name":["Name required"]} gives "Name required<br>". String
                            // data is shown as it is, and any other type gives an empty message.
                            if (dataObject != null && dataObject instanceof JSONObject) {
                                JSONObject details = (JSONObject) dataObject;
                                if (details.has("inquiry_message")) {
                                    JSONArray array = details.getJSONArray("inquiry_message");
                                    String message = array.getString(0);
                                    error_message += message + "<br>";
                                }
                                if (details.has("inquiry_name")) {
                                    JSONArray array = details.getJSONArray("inquiry_name");
                                    String name = array.getString(0);
                                    error_message += name + "<br>";
                                }
                                if (details.has("inquiry_email")) {
                                    JSONArray array = details.getJSONArray("inquiry_email");
                                    String email = array.getString(0);
                                    error_message += email + "<br>";
                                }
                            } else if (dataObject != null && dataObject instanceof String) {
                                error_message = (String) dataObject;
                            }

                            // A body without a data key throws at data.get and is only logged, so
                            // no dialog appears.
                            AppHelper.showErrorAlertDialog(mContext, error_message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        final int socketTimeout = 20000; //20 seconds
        // Same single-attempt 20 s policy as the wishlist request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(mContext).addToRequestque(stringRequest);

    }

    /**
     * Looks up the badge views in the hosting activity, so that activity's layout must contain
     * fl_cart_count and tv_cart_count.
     */
    private void toggle_CartCount_Visibility() {


        FrameLayout fl_cart_count = ((AppCompatActivity) mContext).findViewById(R.id.fl_cart_count);
        TextView tv_cart_count = ((AppCompatActivity) mContext).findViewById(R.id.tv_cart_count);

        // The count is compared as a string: exactly "0" hides the badge, and any other stored
        // value is shown as its text.
        String cart_count_str = sharedPrefs.getString("ITEMS_IN_CART", "0");
        if (cart_count_str.equalsIgnoreCase("0")){
            fl_cart_count.setVisibility(View.GONE);
        }else {
            fl_cart_count.setVisibility(View.VISIBLE);
            tv_cart_count.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
        }


    }

    /**
     * Parses the date, measures the time left to it and starts a per-holder CountDownTimer that
     * fills the day, hour, minute and second views once a second.
     */
    private void setupCountDownTimer(MyViewHolder holder, String countdown_date, Product record) {

        Date countdownDate;
        countdownDate = null;
        try {
            // The English locale keeps the digits and pattern parsing independent of the device
            // language.
            countdownDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(countdown_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // MILLIS runs from `today`, taken again at each bind so a card bound again counts from the
        // time left, to midnight at the start of the countdown date. The
        // date is parsed as yyyy-MM-dd in the default time zone. A date that is not after `today`
        // gives zero or a negative value, so CountDownTimer finishes at once without ticking, and
        // the empty onFinish leaves the digit views as they were.
        today = new Date();
        final long MILLIS = countdownDate.getTime() - today.getTime();

        // One timer per holder: a rebind cancels the one it started before.
        if (holder.countDownTimer != null) holder.countDownTimer.cancel();
        // Ticks every 1000 ms, so the seconds view updates once a second.
        holder.countDownTimer = new CountDownTimer(MILLIS, 1000) {

            public void onTick(long millisUntilFinished) {

                // Stops once the card has left the window, as when the listing is closed.
                if (!holder.v.isAttachedToWindow()) {
                    cancel();
                    return;
                }
                // Splits the remaining milliseconds into day, hour, minute and second strings.
                String[] countdown = getCountDown(millisUntilFinished);
                String day = countdown[0];
                String hours = countdown[1];
                String minutes = countdown[2];
                String seconds = countdown[3];

                holder.tv_day.setText(day);
                holder.tv_hrs.setText(hours);
                holder.tv_min.setText(minutes);
                holder.tv_sec.setText(seconds);

                // Set on every tick once the timer is running.
                record.isTimerSet = true;

            }

            public void onFinish() {
            }

        }.start();
    }

    /**
     * Divides down by day, hour, minute and second, keeping only the remainder each time. Example:
     * 90061000 ms is 1 day (86400000) with 3661000 left, 1 hour with 61000 left, 1 minute with
     * 1000 left and 1 second, giving ["1","1","1","1"]. The values are not zero-padded, so 5
     * seconds shows "5".
     */
    public String[] getCountDown(long millis) {

        // 24*60*60*1000 is 86400000, which fits in an int before the division by the long.
        long days = millis / (24 * 60 * 60 * 1000);
        millis %= 24L * 60L * 60L * 1000L;

        long hours = millis / (60 * 60 * 1000);

        millis %= 60 * 60 * 1000;
        long minutes = millis / (60 * 1000);

        millis %= 60 * 1000;
        long seconds = millis / 1000;

        String day = String.valueOf(days);
        String hour = String.valueOf(hours);
        String minute = String.valueOf(minutes);
        String second = String.valueOf(seconds);

        return new String[]{day, hour, minute, second};
    }

    /**
     * Inner class, so it can reach the adapter's fields; the views are looked up once per inflated
     * card.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_offer_price, tv_price, tv_product_title, tv_tag,
                tv_day, tv_hrs, tv_min, tv_sec;
        ImageView iv_product;
        ImageView iv_fav;
        LinearLayout ll_fav;
        LinearLayout ll_countDown;
        /**
         * The timer that this holder's latest bind started, kept so the next bind can cancel it.
         */
        CountDownTimer countDownTimer;
        Button btn_action, btn_decrease, btn_increase;
        EditText et_qty;
        /**
         * The card's root view, used for the card tap, as Glide's scope and for the timer's
         * attachment check.
         */
        View v;

        public MyViewHolder(View view) {
            super(view);
            btn_action = view.findViewById(R.id.btn_action);

            iv_product = view.findViewById(R.id.iv_product);

            tv_offer_price = view.findViewById(R.id.tv_offer_price);
            tv_price = view.findViewById(R.id.tv_price);
            tv_product_title = view.findViewById(R.id.tv_product_title);
            tv_tag = view.findViewById(R.id.tv_tag);

            tv_day = view.findViewById(R.id.tv_day);
            tv_hrs = view.findViewById(R.id.tv_hrs);
            tv_min = view.findViewById(R.id.tv_min);
            tv_sec = view.findViewById(R.id.tv_sec);

            ll_fav= view.findViewById(R.id.ll_fav);
            ll_countDown = view.findViewById(R.id.ll_countDown);
            iv_fav = view.findViewById(R.id.iv_fav);

            //Quantity stuff
            btn_decrease = view.findViewById(R.id.btn_decrease);
            btn_increase = view.findViewById(R.id.btn_increase);
            et_qty = view.findViewById(R.id.et_qty);

            this.v = view;
        }
    }
}
