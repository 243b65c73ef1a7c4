/*
 * Runs an auto-scrolling image slider where each page shows up to three products, taken from one
 * AutoImageSliderSectionItem's list at indexes 0, 1 and 2. onCreateViewHolder inflates a page and
 * loads the shared preferences, so it must run before any button click, since the cart code reads
 * those preferences. onBindViewHolder fills each slot with title, prices, tag, image, countdown
 * and quantity controls, and clears slots 2 and 3 when the list is shorter. Tapping a product
 * opens ProductDetails through goToScreen, while the action button either posts an add-to-cart
 * request or opens a details or inquiry screen, depending on the attribute and stock flags.
 * Countdown timers are kept as tags on the slot views so that a rebind cancels them first.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoImageSliderSectionAdapter extends SliderViewAdapter<AutoImageSliderSectionAdapterVH> {

    /**
     * Pages of the slider, one per entry. renewItems stores the caller's list reference itself, so
     * addItem and deleteItem later change that same list.
     */
    private List<AutoImageSliderSectionItem> mSliderItems = new ArrayList<>();
    /**
     * Used for resources and preferences, and cast to AppCompatActivity by goToScreen, the
     * snackbar call and toggle_CartCount_Visibility. Those paths throw ClassCastException unless
     * it is an AppCompatActivity.
     */
    private Context ctx;

    /**
     * Written by onCreateViewHolder and again by every setupCountDownTimer call. It is shared by
     * all holders, so it only ever holds the latest moment taken.
     */
    private Date today;
    /**
     * Null until the first onCreateViewHolder call. call_api_addtocart and
     * toggle_CartCount_Visibility rely on it, and on editor below, being set by then.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    /**
     * Loaded from "API_TOKEN" at each onCreateViewHolder. getString is given null as its default,
     * so this is null when the key is absent.
     */
    String api_token = "";

    /**
     * Screen name given by the caller. Only "home" (any case) lets the out-of-stock tag appear,
     * and the value is forwarded as "context" to ProductDetails from the slot clicks.
     */
    private String context;
    /**
     * Loading dialog opened by call_api_addtocart. Both response callbacks dismiss whatever dialog
     * this field refers to when they run.
     */
    SweetAlertDialog sweetAlertDialog;

    /**
     * Without a screen name, context is "", so the "home" check in onBindViewHolder fails and the
     * out-of-stock tag never shows.
     */
    public AutoImageSliderSectionAdapter(Context context) {
        this.ctx = context;
        this.context = "";
    }

    /**
     * A null name becomes "", so the equalsIgnoreCase calls on context during binding never meet
     * null.
     */
    public AutoImageSliderSectionAdapter(Context context, String screen_context) {
        this.ctx = context;
        this.context = (screen_context != null) ? screen_context : "";
    }

    /**
     * Replaces the whole page list and redraws the slider.
     */
    public void renewItems(List<AutoImageSliderSectionItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * Follows the List contract, so an index outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Unlike the two methods above, this does not call notifyDataSetChanged. The new page appears
     * only after a later notify, such as from renewItems or deleteItem.
     */
    public void addItem(AutoImageSliderSectionItem sliderItem) {
        this.mSliderItems.add(sliderItem);
    }

    @Override
    public AutoImageSliderSectionAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null root means the parent's layout params are not applied to the page
        // root. The preferences are reread on every holder creation.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.autoimageslider_section_item, null);

        // The reference time for countdowns. setupCountDownTimer takes it again at each bind, so a
        // countdown measures from the bind, not from the holder's creation.
        today = new Date();

        // The editor taken here is the one the add-to-cart response commits cart totals through.
        this.sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = this.sharedPrefs.edit();

        api_token = sharedPrefs.getString("API_TOKEN", null);
        return new AutoImageSliderSectionAdapterVH(itemView);
    }

    @Override
    public void onBindViewHolder(AutoImageSliderSectionAdapterVH viewHolder, int position) {

        // The item's list must hold at least one product, because slot 1 reads index 0
        // unconditionally. Slot 2 is filled when the list has two or more entries. Slot 3 is
        // filled when it has exactly three and cleared when it has fewer.
        AutoImageSliderSectionItem sliderItem = mSliderItems.get(position);

        //FIRST ITEM TYPE CASE
        cancelCountDownTimer(viewHolder.ll_countDown_1);
        // The timer cancel just above runs before the visibility choice, so a timer from an
        // earlier bind of this reused holder cannot keep writing into slot 1.
        if (AppHelper.isEmptyString(sliderItem.list.get(0).countdown_datetime)) {
            viewHolder.ll_countDown_1.setVisibility(View.GONE);
        } else {
            viewHolder.ll_countDown_1.setVisibility(View.VISIBLE);
            setupCountDownTimer(viewHolder, sliderItem.list.get(0).countdown_datetime, 1);
        }
        String title = sliderItem.list.get(0).getTitle();
        // is_stock must be an integer string. "5" gives 5, while null or text like "yes" throws
        // NumberFormatException and aborts the bind.
        int stock = Integer.parseInt(sliderItem.list.get(0).getIs_stock());
        String oldPrice = sliderItem.list.get(0).getOld_price();

        String caption = sliderItem.list.get(0).getCaption_title();
        String caption_color = sliderItem.list.get(0).getCaption_color();

        String newPrice = sliderItem.list.get(0).getRetail_price();

        viewHolder.tv_product_title_1.setText(title);
        // The text is set even for a price that is about to be hidden. Visibility is decided
        // separately below.
        viewHolder.tv_price_1.setText(oldPrice + " KD");
        viewHolder.tv_offer_1.setText(newPrice + " KD");

        // A price counts as missing only when empty or exactly "0". For example, "0" hides the
        // view, but "0.000" is treated as a real price and shown.
        Boolean oldPriceNotAvailable = AppHelper.isEmptyString(oldPrice) || oldPrice.equalsIgnoreCase("0");
        Boolean newPriceNotAvailable = AppHelper.isEmptyString(newPrice) || newPrice.equalsIgnoreCase("0");

        //Empty TextView Check
        if (oldPriceNotAvailable) {
            viewHolder.tv_price_1.setVisibility(View.GONE);
        } else {
            viewHolder.tv_price_1.setVisibility(View.VISIBLE);
        }

        if (newPriceNotAvailable) {
            viewHolder.tv_offer_1.setVisibility(View.GONE);
        } else {
            viewHolder.tv_offer_1.setVisibility(View.VISIBLE);
        }

        // The strike-through flag is cleared explicitly, not just left alone, because the holder
        // is reused and a previous bind may have set it. Example: old "2.500" and new "1.900"
        // gives a struck old price.
        if (oldPriceNotAvailable || newPriceNotAvailable) {
            viewHolder.tv_price_1.setPaintFlags(viewHolder.tv_price_1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.tv_price_1.setPaintFlags(viewHolder.tv_price_1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The offer text is dark gray only when it is the sole price, so it reads as a plain
        // price. When both prices exist it is red, marking a discount. With neither price it is
        // red but hidden.
        if (oldPriceNotAvailable && !newPriceNotAvailable) {
            viewHolder.tv_offer_1.setTextColor(ctx.getResources().getColor(R.color.darkgray));
        } else {
            viewHolder.tv_offer_1.setTextColor(ctx.getResources().getColor(R.color.red));
        }

        // Tag precedence: out of stock on the "home" screen wins. Otherwise the caption shows when
        // both its text and colour are present, and otherwise the tag is cleared. caption_color
        // must be a form Color.parseColor accepts, such as "#FF0000", or it throws
        // IllegalArgumentException.
        if ((stock == 0) && context.equalsIgnoreCase("home")) {
            viewHolder.tv_tag_1.setText(ctx.getString(R.string.out_of_stock));
            viewHolder.tv_tag_1.setBackgroundColor(ctx.getResources().getColor(R.color.tag_outofstock));
        } else {
            if (!AppHelper.isEmptyString(caption) && !AppHelper.isEmptyString(caption_color)) {
                viewHolder.tv_tag_1.setText(caption);
                viewHolder.tv_tag_1.setBackgroundColor(Color.parseColor(caption_color));
            } else {
                viewHolder.tv_tag_1.setText("");
                viewHolder.tv_tag_1.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            }
        }

        // Tying the load to itemView lets Glide follow the view's lifecycle. Loading into the same
        // ImageView on a rebind replaces the earlier request.
        Glide.with(viewHolder.itemView)
                .load(sliderItem.list.get(0).getImage())
                .into(viewHolder.iv_product_1);

        // The listener is replaced on every bind and captures this bind's sliderItem, so a tap
        // always opens the product now shown in slot 1.
        viewHolder.ll_product_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                Fragment fragment = new ProductDetails();
                bundle.putString("context", context);
                bundle.putString("id", sliderItem.list.get(0).getId());
                bundle.putString("image", sliderItem.list.get(0).getImage());
                bundle.putString("title", sliderItem.list.get(0).getTitle());
                bundle.putString("quantity", sliderItem.list.get(0).getIs_stock());
                bundle.putString("caption", sliderItem.list.get(0).getCaption_title());
                bundle.putString("caption_color", sliderItem.list.get(0).getCaption_color());
                bundle.putString("retail_price", sliderItem.list.get(0).getRetail_price());
                bundle.putString("old_price", sliderItem.list.get(0).getOld_price());
                fragment.setArguments(bundle);
                // The same bundle is passed to goToScreen, which sets it on the fragment again.
                goToScreen(fragment, bundle);
            }
        });

        // Slot 1 always has a product, so its action and quantity rows are always shown. The other
        // slots toggle theirs.
        viewHolder.ll_action.setVisibility(View.VISIBLE);
        viewHolder.ll_quantity.setVisibility(View.VISIBLE);
        setupClickHandler(viewHolder.btn_action, sliderItem.list.get(0));
        // An out-of-stock product always shows 0. Otherwise the field shows the record's newQty,
        // which persists across binds because the plus and minus handlers store it on the record
        // itself.
        if (!sliderItem.list.get(0).is_stock.equalsIgnoreCase("0")) {
            viewHolder.et_qty.setText(String.valueOf(sliderItem.list.get(0).newQty));
        } else {
            viewHolder.et_qty.setText("0");
        }
        // Both handlers write the chosen amount back to the record's newQty, which
        // call_api_addtocart sends as the quantity.
        setupDecreaseBtnHandler(viewHolder.btn_decrease, viewHolder.et_qty, sliderItem.list.get(0));
        setupIncreaseBtnHandler(viewHolder.btn_increase, viewHolder.et_qty, sliderItem.list.get(0).is_stock, sliderItem.list.get(0));


        // SECOND ITEM TYPE CASE
        cancelCountDownTimer(viewHolder.ll_countDown_2);
        // Slot 2 goes through the same steps as slot 1, with its own views.
        if (sliderItem.list.size() >= 2) {

            if (AppHelper.isEmptyString(sliderItem.list.get(1).countdown_datetime)) {
                viewHolder.ll_countDown_2.setVisibility(View.GONE);
            } else {
                viewHolder.ll_countDown_2.setVisibility(View.VISIBLE);
                setupCountDownTimer(viewHolder, sliderItem.list.get(1).countdown_datetime, 2);
            }

            // Second Product
            String title_2 = sliderItem.list.get(1).getTitle();
            String oldPrice_2 = sliderItem.list.get(1).getOld_price();
            String newPrice_2 = sliderItem.list.get(1).getRetail_price();

            String caption_2 = sliderItem.list.get(1).getCaption_title();
            String caption_color_2 = sliderItem.list.get(1).getCaption_color();

            // Same integer-string precondition as slot 1. A bad value throws here, after slot 1
            // has already been bound.
            int stock_2 = Integer.parseInt(sliderItem.list.get(1).getIs_stock());

            Boolean emptyOldPrice = AppHelper.isEmptyString(oldPrice_2) || oldPrice_2.equalsIgnoreCase("0");
            Boolean emptyNewPrice = AppHelper.isEmptyString(newPrice_2) || newPrice_2.equalsIgnoreCase("0");

            // The background is set again because the short-list branch below clears it to null.
            viewHolder.ll_product_2.setBackground(ctx.getResources().getDrawable(R.drawable.item_selector));
            viewHolder.tv_product_title_2.setText(title_2);
            viewHolder.tv_price_2.setText(oldPrice_2 + " KD");
            viewHolder.tv_offer_2.setText(newPrice_2 + " KD");

            //Empty TextView Check
            if (emptyOldPrice) {
                viewHolder.tv_price_2.setVisibility(View.GONE);
            } else {
                viewHolder.tv_price_2.setVisibility(View.VISIBLE);
            }

            if (emptyNewPrice) {
                viewHolder.tv_offer_2.setVisibility(View.GONE);
            } else {
                viewHolder.tv_offer_2.setVisibility(View.VISIBLE);
            }

            if (emptyOldPrice || emptyNewPrice) {
                viewHolder.tv_price_2.setPaintFlags(viewHolder.tv_price_2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.tv_price_2.setPaintFlags(viewHolder.tv_price_2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (emptyOldPrice && !emptyNewPrice) {
                viewHolder.tv_offer_2.setTextColor(ctx.getResources().getColor(R.color.darkgray));
            } else {
                viewHolder.tv_offer_2.setTextColor(ctx.getResources().getColor(R.color.red));
            }

            //SETUP IMAGE
            Glide.with(viewHolder.itemView)
                    .load(sliderItem.list.get(1).getImage())
                    .into(viewHolder.iv_product_2);

            // Same tag precedence as slot 1: out of stock on "home", then caption, then cleared.
            if ((stock_2 == 0) && context.equalsIgnoreCase("home")) {
                viewHolder.tv_tag_2.setText(ctx.getString(R.string.out_of_stock));
                viewHolder.tv_tag_2.setBackgroundColor(ctx.getResources().getColor(R.color.tag_outofstock));
            } else if (!AppHelper.isEmptyString(caption_2) && !AppHelper.isEmptyString(caption_color_2)) {
                viewHolder.tv_tag_2.setText(caption_2);
                viewHolder.tv_tag_2.setBackgroundColor(Color.parseColor(caption_color_2));
            } else {
                viewHolder.tv_tag_2.setText("");
                viewHolder.tv_tag_2.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            }

            viewHolder.ll_product_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Fragment fragment = new ProductDetails();
                    bundle.putString("context", context);
                    bundle.putString("id", sliderItem.list.get(1).getId());
                    bundle.putString("image", sliderItem.list.get(1).getImage());
                    bundle.putString("title", sliderItem.list.get(1).getTitle());
                    bundle.putString("quantity", sliderItem.list.get(1).getIs_stock());
                    bundle.putString("caption", sliderItem.list.get(1).getCaption_title());
                    bundle.putString("caption_color", sliderItem.list.get(1).getCaption_color());
                    bundle.putString("retail_price", sliderItem.list.get(1).getRetail_price());
                    bundle.putString("old_price", sliderItem.list.get(1).getOld_price());
                    fragment.setArguments(bundle);
                    goToScreen(fragment, bundle);
                }
            });

            // The action button for this record is rebound each time, so it never acts on an
            // earlier page's product.
            setupClickHandler(viewHolder.btn_action2, sliderItem.list.get(1));

            if (!sliderItem.list.get(1).is_stock.equalsIgnoreCase("0")) {
                viewHolder.et_qty2.setText(String.valueOf(sliderItem.list.get(1).newQty));
            } else {
                viewHolder.et_qty2.setText("0");
            }

            setupDecreaseBtnHandler(viewHolder.btn_decrease2, viewHolder.et_qty2, sliderItem.list.get(1));
            setupIncreaseBtnHandler(viewHolder.btn_increase2, viewHolder.et_qty2, sliderItem.list.get(1).is_stock, sliderItem.list.get(1));

            // Button Visibility
            viewHolder.ll_action2.setVisibility(View.VISIBLE);
            viewHolder.ll_quantity2.setVisibility(View.VISIBLE);
        } else if (sliderItem.list.size() < 2) {
            viewHolder.ll_product_2.setBackground(null);
            viewHolder.ll_product_2.setOnClickListener(null);
            viewHolder.tv_tag_2.setText("");
            viewHolder.tv_tag_2.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            viewHolder.ll_countDown_2.setVisibility(View.GONE);
            viewHolder.tv_product_title_2.setText("");
            viewHolder.tv_price_2.setText("");
            viewHolder.tv_offer_2.setText("");
            viewHolder.iv_product_2.setImageDrawable(null);
            viewHolder.pb_spinner2.setVisibility(View.GONE);

            // Button
            viewHolder.ll_action2.setVisibility(View.GONE);
            viewHolder.ll_quantity2.setVisibility(View.GONE);
        }

        // THIRD ITEM TYPE CASE
        cancelCountDownTimer(viewHolder.ll_countDown_3);
        // The third product exists only when the list has exactly three entries.
        if (sliderItem.list.size() == 3) {
            if (AppHelper.isEmptyString(sliderItem.list.get(2).countdown_datetime)) {
                viewHolder.ll_countDown_3.setVisibility(View.GONE);
            } else {
                viewHolder.ll_countDown_3.setVisibility(View.VISIBLE);
                setupCountDownTimer(viewHolder, sliderItem.list.get(2).countdown_datetime, 3);
            }

            String title_3 = sliderItem.list.get(2).getTitle();
            String oldPrice_3 = sliderItem.list.get(2).getOld_price();
            String newPrice_3 = sliderItem.list.get(2).getRetail_price();
            String caption_3 = sliderItem.list.get(2).getCaption_title();
            String caption_color_3 = sliderItem.list.get(2).getCaption_color();
            int stock_3 = Integer.parseInt(sliderItem.list.get(2).getIs_stock());

            Boolean oldPrice3NotAvailable = AppHelper.isEmptyString(oldPrice_3) || oldPrice_3.equalsIgnoreCase("0");
            Boolean newPrice3NotAvailable = AppHelper.isEmptyString(newPrice_3) || newPrice_3.equalsIgnoreCase("0");

            // The background is restored because the short-list branch below sets it to null.
            viewHolder.ll_product_3.setBackground(ctx.getResources().getDrawable(R.drawable.item_selector));
            viewHolder.tv_product_title_3.setText(title_3);
            viewHolder.tv_price_3.setText(oldPrice_3 + " KD");
            viewHolder.tv_offer_3.setText(newPrice_3 + " KD");

            //Empty TextView Check
            if (oldPrice3NotAvailable) {
                viewHolder.tv_price_3.setVisibility(View.GONE);
            } else {
                viewHolder.tv_price_3.setVisibility(View.VISIBLE);
            }

            if (newPrice3NotAvailable) {
                viewHolder.tv_offer_3.setVisibility(View.GONE);
            } else {
                viewHolder.tv_offer_3.setVisibility(View.VISIBLE);
            }

            if (oldPrice3NotAvailable || newPrice3NotAvailable) {
                viewHolder.tv_price_3.setPaintFlags(viewHolder.tv_price_3.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.tv_price_3.setPaintFlags(viewHolder.tv_price_3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (oldPrice3NotAvailable && !newPrice3NotAvailable) {
                viewHolder.tv_offer_3.setTextColor(ctx.getResources().getColor(R.color.darkgray));
            } else {
                viewHolder.tv_offer_3.setTextColor(ctx.getResources().getColor(R.color.red));
            }

            //SETUP IMAGE
            Glide.with(viewHolder.itemView)
                    .load(sliderItem.list.get(2).getImage())
                    .into(viewHolder.iv_product_3);

            // Same precedence as the other slots. A malformed caption_color throws
            // IllegalArgumentException from Color.parseColor.
            if ((stock_3 == 0) && context.equalsIgnoreCase("home")) {
                viewHolder.tv_tag_3.setText(ctx.getString(R.string.out_of_stock));
                viewHolder.tv_tag_3.setBackgroundColor(ctx.getResources().getColor(R.color.tag_outofstock));
            } else if (!AppHelper.isEmptyString(caption_3) && !AppHelper.isEmptyString(caption_color_3)) {
                viewHolder.tv_tag_3.setText(caption_3);
                viewHolder.tv_tag_3.setBackgroundColor(Color.parseColor(caption_color_3));
            } else {
                viewHolder.tv_tag_3.setText("");
                viewHolder.tv_tag_3.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            }

            viewHolder.ll_product_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Fragment fragment = new ProductDetails();
                    bundle.putString("context", context);
                    bundle.putString("id", sliderItem.list.get(2).getId());
                    bundle.putString("image", sliderItem.list.get(2).getImage());
                    bundle.putString("title", sliderItem.list.get(2).getTitle());
                    bundle.putString("quantity", sliderItem.list.get(2).getIs_stock());
                    bundle.putString("caption", sliderItem.list.get(2).getCaption_title());
                    bundle.putString("caption_color", sliderItem.list.get(2).getCaption_color());
                    bundle.putString("retail_price", sliderItem.list.get(2).getRetail_price());
                    bundle.putString("old_price", sliderItem.list.get(2).getOld_price());
                    fragment.setArguments(bundle);
                    goToScreen(fragment, bundle);
                }
            });

            // Button Visibility
            viewHolder.ll_action3.setVisibility(View.VISIBLE);
            viewHolder.ll_quantity3.setVisibility(View.VISIBLE);

            // Buttons and quantity are wired as in slots 1 and 2, so newQty on the third record
            // drives its cart quantity.
            setupClickHandler(viewHolder.btn_action3, sliderItem.list.get(2));

            if (!sliderItem.list.get(2).is_stock.equalsIgnoreCase("0")) {
                viewHolder.et_qty3.setText(String.valueOf(sliderItem.list.get(2).newQty));
            } else {
                viewHolder.et_qty3.setText("0");
            }

            setupDecreaseBtnHandler(viewHolder.btn_decrease3, viewHolder.et_qty3, sliderItem.list.get(2));
            setupIncreaseBtnHandler(viewHolder.btn_increase3, viewHolder.et_qty3, sliderItem.list.get(2).is_stock, sliderItem.list.get(2));

        } else if (sliderItem.list.size() < 3) {
            viewHolder.ll_product_3.setBackground(null);
            viewHolder.ll_product_3.setOnClickListener(null);
            viewHolder.tv_tag_3.setText("");
            viewHolder.tv_tag_3.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            viewHolder.ll_countDown_3.setVisibility(View.GONE);
            viewHolder.tv_product_title_3.setText("");
            viewHolder.tv_price_3.setText("");
            viewHolder.tv_offer_3.setText("");
            viewHolder.iv_product_3.setImageDrawable(null);
            viewHolder.pb_spinner3.setVisibility(View.GONE);

            // Button
            viewHolder.ll_action3.setVisibility(View.GONE);
            viewHolder.ll_quantity3.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the countdown that an earlier bind of this reused holder started in the slot.
     */
    private void cancelCountDownTimer(View ll_countDown) {
        // On a holder's first bind the tag is null, so instanceof fails and nothing is cancelled.
        // The tag is not cleared afterward; the next setupCountDownTimer for the slot overwrites
        // it.
        if (ll_countDown.getTag() instanceof CountDownTimer) ((CountDownTimer) ll_countDown.getTag()).cancel();
    }

    /**
     * Starts a countdown toward the given day for the product in slot 1, 2 or 3. An unparsable
     * value leaves the fields as they are.
     */
    private void setupCountDownTimer(AutoImageSliderSectionAdapterVH viewHolder, String countdown_datetime, int slot) {
        // The result is passed as a boxed Long into CountDownTimer, which unboxes it to long.
        Date cmpDate = null;
        Long difference;
        // Only the day is parsed. DateFormat.parse(String) reads from the start and ignores
        // trailing text, so a value with a time after the day still parses, and the target becomes
        // local midnight at the start of that day. Locale.ENGLISH keeps parsing independent of the
        // device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            cmpDate = simpleDateFormat.parse(countdown_datetime);
        } catch (ParseException e) {
            // The failure is only logged. The null check below then stops the method.
            e.printStackTrace();
        }

        // No timer for an unparsable date
        if (cmpDate == null) {
            return;
        }

        today = new Date();
        // Example: at 10:00 on the day before the target day, difference is 14 h, or 50,400,000
        // ms. Once the target midnight has passed, the difference is zero or negative, leaving no
        // remaining time to count.
        difference = cmpDate.getTime() - today.getTime();

        // Ticks once a second. A new timer is started on each bind of a product that has a
        // countdown; it is kept as its slot's tag so the next bind of the holder cancels it.
        CountDownTimer countDownTimer = new CountDownTimer(difference, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The four strings are whole days, hours, minutes and seconds left, not
                // zero-padded.
                String[] time_diff = getCountDown(millisUntilFinished);
                String day = time_diff[0];
                String hrs = time_diff[1];
                String min = time_diff[2];
                String sec = time_diff[3];

                //FIRST
                if (slot == 1) {
                    viewHolder.tv_day_1.setText(day);
                    viewHolder.tv_hrs_1.setText(hrs);
                    viewHolder.tv_min_1.setText(min);
                    viewHolder.tv_sec_1.setText(sec);
                }

                //SECOND
                if (slot == 2) {
                    viewHolder.tv_day_2.setText(day);
                    viewHolder.tv_hrs_2.setText(hrs);
                    viewHolder.tv_min_2.setText(min);
                    viewHolder.tv_sec_2.setText(sec);
                }

                //THIRD
                if (slot == 3) {
                    viewHolder.tv_day_3.setText(day);
                    viewHolder.tv_hrs_3.setText(hrs);
                    viewHolder.tv_min_3.setText(min);
                    viewHolder.tv_sec_3.setText(sec);
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
        (slot == 1 ? viewHolder.ll_countDown_1 : slot == 2 ? viewHolder.ll_countDown_2 : viewHolder.ll_countDown_3).setTag(countDownTimer);
    }

    @Override
    public int getCount() {
        // One slider page per entry in mSliderItems, whatever the size of each entry's product
        // list.
        return mSliderItems.size();
    }

    private void goToScreen(Fragment fragment, Bundle args) {
        // ctx must be an AppCompatActivity, or this cast throws ClassCastException.
        FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // With null args, the fragment keeps whatever arguments it already had.
        if (args != null) {
            fragment.setArguments(args);
        }

        // The same slide pair is used for enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add, not replace, keeps the current screen under the new one. The back-stack entry lets
        // Back remove the product screen and return to it.
        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    public String[] getCountDown(long millies) {

        // The divisors are int products that fit in int and are widened to long against millies.
        // Example: 90,061,000 ms is 1 day (86,400,000) plus 3,661,000. That is 1 hour (3,600,000)
        // plus 61,000, which is 1 minute plus 1,000, or 1 second. The result is {"1","1","1","1"}.
        long days = millies / (24 * 60 * 60 * 1000);
        long hours = (millies % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long mins = ((millies % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        long sec = (((millies % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

        return new String[]{String.valueOf(days), String.valueOf(hours), String.valueOf(mins), String.valueOf(sec)};
    }

    /**
     * The loading dialog is shown before the body is built and is dismissed only by the two Volley
     * callbacks. Volley delivers those on the main thread, so they can touch views and preferences
     * directly.
     */
    private void call_api_addtocart(SectionDataModel.SectionItem record) throws JSONException {

        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        String json_url;

        json_url = "https://shop.example/api/addtocart";

        Log.d("DEBUGAPI", "json_url  >>> " + json_url);

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("product_id", record.id);

        // Price choice: retail_price if it is non-empty and parses above 0, else old_price under
        // the same test, else "". Example: retail "0" and old "3.500" sends "3.500". A non-numeric
        // price throws NumberFormatException, which is not a JSONException and so is not caught by
        // the caller's try.
        jsonBody.put("price", (!AppHelper.isEmptyString(record.retail_price) && Float.parseFloat(record.retail_price) > 0) ? record.retail_price : (!AppHelper.isEmptyString(record.old_price) && Float.parseFloat(record.old_price) > 0) ? record.old_price : "");

        // newQty is the value the plus and minus handlers keep in step with the quantity field.
        jsonBody.put("quantity", record.newQty);
        // The temporary id comes from the same preferences file loaded in onCreateViewHolder.
        jsonBody.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));

        Log.d("DEBUGAPI", "jsonBody  >>> " + jsonBody);

        // Kept as a final local so the anonymous request class can return it from getBody.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("DEBUGAPI", "addtocart API >>> " + response);

                // Turn off circular progress bar
                sweetAlertDialog.dismiss();

                try {
                    JSONObject responseObj = new JSONObject(response);
                    Object data;
                    String totalAmount = "";
                    String no_of_items_in_cart = "";
                    String cart_text = "";
                    String message = "";

                    // Totals are stored only when "data" is a JSON object. A missing "data" key or
                    // any of the four inner keys throws JSONException, which is caught, so nothing
                    // is stored unless all four are present.
                    if (!(responseObj.get("data") instanceof String) && (responseObj.get("data") instanceof JSONObject)) {
                        data = responseObj.get("data");
                        JSONObject jsonObject = (JSONObject) data;
                        totalAmount = jsonObject.getString("total_amount");
                        no_of_items_in_cart = jsonObject.getString("items_in_cart");
                        cart_text = jsonObject.getString("cart_text");
                        message = jsonObject.getString("message");

                        // Both totals are stored as the server's strings.
                        // toggle_CartCount_Visibility reads ITEMS_IN_CART right after the commit.
                        editor.putString("TOTAL_AMOUNT", totalAmount);
                        editor.putString("ITEMS_IN_CART", no_of_items_in_cart);

                        editor.commit();

                        toggle_CartCount_Visibility();

                        // The confirmation snackbar needs ctx to be an AppCompatActivity, like the
                        // other casts.
                        AppHelper.showSnackBar((AppCompatActivity) ctx, ctx.getString(R.string.item_is_added_to_your_shopping_cart));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // Turn off circular progress
                sweetAlertDialog.dismiss();
                String errorMsg = "";

                // Only an error carrying a response body is parsed. Failures without one, such as
                // no connection, just dismiss the dialog and log.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        JSONObject responseObj = new JSONObject(errorResponse);

                        Object data = responseObj.get("data");

                        if (data != null && data instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) data;
                            // The first entry of each present array is appended in the order
                            // message, name, email, each followed by "<br>". Example: inquiry_name
                            // ["Name required"] alone gives "Name required<br>".
                            if (jsonObject.has("inquiry_message")) {
                                JSONArray msg = jsonObject.getJSONArray("inquiry_message");
                                errorMsg = errorMsg + msg.getString(0) + "<br>";
                            }
                            if (jsonObject.has("inquiry_name")) {
                                JSONArray name = jsonObject.getJSONArray("inquiry_name");
                                errorMsg = errorMsg + name.getString(0) + "<br>";
                            }
                            if (jsonObject.has("inquiry_email")) {
                                JSONArray email = jsonObject.getJSONArray("inquiry_email");
                                errorMsg = errorMsg + email.getString(0) + "<br>";
                            }
                        } else if (data != null && data instanceof String) {
                            // A plain string in "data" is shown as it is.
                            errorMsg = (String) data;
                        }

                        // The alert is shown even when errorMsg stays empty, for example when the
                        // data object has none of the three keys.
                        AppHelper.showErrorAlertDialog(ctx, errorMsg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The JSON body is sent as UTF-8 bytes, matching the charset declared in
                // getBodyContentType.
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The timeout is 20,000 ms with zero retries, so a timed-out POST is not resent, which
        // avoids adding the item twice. Caching is turned off so every request reaches the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);

        // The request goes onto the shared Volley queue held by MySingleton.
        MySingleton.getInstance(ctx).addToRequestque(stringRequest);
    }

    private void toggle_CartCount_Visibility() {
        // Both views are looked up in the activity's layout, so they must exist there when an
        // add-to-cart response arrives.
        FrameLayout frameLayout = ((AppCompatActivity) ctx).findViewById(R.id.fl_cart_count);

        TextView tvCartCount = ((AppCompatActivity) ctx).findViewById(R.id.tv_cart_count);

        // An absent key counts as "0", which hides the badge. Any other string is shown as the
        // count, unchanged.
        if (sharedPrefs.getString("ITEMS_IN_CART", "0").equalsIgnoreCase("0")) {
            frameLayout.setVisibility(View.GONE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            tvCartCount.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
        }
    }

    /**
     * Behaviour by flags: with is_attribute "1", stock above 0 opens ProductDetails and stock 0
     * opens PostInquiryFragment. With is_attribute "0", stock 0 opens PostInquiryFragment and
     * stock above 0 posts the item straight to the cart. is_stock is parsed as an integer each
     * time it is tested.
     */
    private void setupClickHandler(
            Button btnAddToCart, SectionDataModel.SectionItem record) {

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                boolean isAddToCart = false;
                if (record.is_attribute.equalsIgnoreCase("1") && Integer.parseInt(record.is_stock) > 0) {
                    //ATTRIBUTE SCREEN
                    fragment = new ProductDetails();

                } else if (record.is_attribute.equalsIgnoreCase("1") && Integer.parseInt(record.is_stock) == 0) {
                    fragment = new PostInquiryFragment();

                } else if (record.is_attribute.equalsIgnoreCase("0") && Integer.parseInt(record.is_stock) == 0) {
                    fragment = new PostInquiryFragment();
                } else if (record.is_attribute.equalsIgnoreCase("0") && Integer.parseInt(record.is_stock) > 0) {
                    isAddToCart = true;
                    //ADD TO CART
                    try {
                        call_api_addtocart(record);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The same bundle serves both screens. Here context is always "ProductDetails",
                // unlike the slot taps, which pass the adapter's screen name.
                Bundle bundle = new Bundle();
                bundle.putString("context", "ProductDetails");
                bundle.putString("id", record.getId());
                bundle.putString("product_id", record.getId());
                bundle.putString("title", record.getTitle());
                bundle.putString("is_attribute", record.getIs_attribute());
                bundle.putString("is_stock", record.getIs_stock());
                bundle.putString("retail_price", record.getRetail_price());
                bundle.putString("old_price", record.getOld_price());
                bundle.putString("quantity", record.getIs_stock());
                bundle.putString("image", record.getImage());
                bundle.putString("caption", record.getCaption_title());
                bundle.putString("caption_color", record.getCaption_color());
                bundle.putString("is_wish_item", record.getIs_wish_item());
                // The direct add-to-cart path opens no screen; only the request and its callbacks
                // run.
                if (!isAddToCart) {
                    fragment.setArguments(bundle);
                    AppHelper.openScreenUp(ctx, fragment, bundle);
                }
            }
        });

    }

    /**
     * stock is the record's is_stock string. An empty field becomes 1 when stock is above 0.
     * Otherwise the value rises by one while it is below stock. Example: stock 3 with field "2"
     * gives 3, and a further tap leaves it at 3. Non-numeric field text throws
     * NumberFormatException.
     */
    private void setupIncreaseBtnHandler(Button btnIncrease, EditText etQty, String stock, SectionDataModel.SectionItem record) {
        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty;
                if (etQty.getText().toString().equals("") && Integer.parseInt(stock) > 0) {
                    etQty.setText("1");
                    record.newQty = 1;
                } else {
                    if (Integer.parseInt(etQty.getText().toString()) < Integer.parseInt(stock)) {
                        qty = Integer.parseInt(etQty.getText().toString()) + 1;
                        etQty.setText(String.valueOf(qty));
                        record.newQty = qty;
                    }
                }
            }
        });
    }

    /**
     * Values above 1 drop by one, so "4" becomes "3". An empty field, or a value of 1 or less, is
     * reset to 1 when the record is in stock, so an in-stock quantity never goes below 1. For an
     * out-of-stock record the field is left as it is.
     */
    private void setupDecreaseBtnHandler(Button btnDecrease, EditText etQty, SectionDataModel.SectionItem record) {
        btnDecrease.setOnClickListener(v -> {
            int qty;
            if (!etQty.getText().toString().equals("") && Integer.parseInt(etQty.getText().toString()) > 1) {
                qty = Integer.parseInt(etQty.getText().toString()) - 1;
                etQty.setText(String.valueOf(qty));
                record.newQty = qty;
            } else {
                if (Integer.parseInt(record.is_stock) > 0) {
                    qty = 1;
                    etQty.setText("1");
                    record.newQty = qty;
                }

            }
        });
    }
}
