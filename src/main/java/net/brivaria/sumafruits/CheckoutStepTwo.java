package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second checkout step. It shows the order summary handed over by CheckoutStepOne, with the totals
 * for the area chosen there, and the checkout note, and places the guest cart's order as cash on
 * delivery or online payment. Cash ends on Home with the order number; online payment opens
 * PaymentFragment with the returned payurl.
 */
public class CheckoutStepTwo extends Fragment {
    // The Bundle keys from CheckoutStepOne that go into the placeOrder body as they are.
    static final String[] ORDER_KEYS = {"name", "email", "mobile", "country", "state", "area", "block", "street",
            "avenue", "floor", "house", "landmark", "latitude", "longitude", "delivery_date", "delivery_time"};
    static final String[] ADDRESS_KEYS = {"block", "street", "avenue", "house", "floor", "landmark"};

    Context ctx;
    View v;
    Bundle args;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    RadioGroup rg_pay_mode;
    TextView toolbarTextView;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.fl_drawer).setVisibility(View.GONE);
        toolbarTextView.setText(ctx.getString(R.string.checkout2_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.checkout_step_2_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        args = getArguments() != null ? getArguments() : new Bundle();

        ((TextView) v.findViewById(R.id.tv_contact)).setText(arg("name") + "\n" + arg("mobile") + "\n" + arg("email"));

        String[] labels = ctx.getResources().getStringArray(R.array.checkout2_address_labels);
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < ADDRESS_KEYS.length; i++) {
            if (!AppHelper.isEmptyString(arg(ADDRESS_KEYS[i]))) {
                address.append(address.length() > 0 ? (AppHelper.isAr(ctx) ? "، " : ", ") : "")
                        .append(labels[i]).append(" ").append(arg(ADDRESS_KEYS[i]));
            }
        }
        ((TextView) v.findViewById(R.id.tv_address)).setText(address);

        // delivery_time is the slot id. The title is taken from delivery_times, the current
        // language's list, because the title-to-id map keeps titles of earlier languages too.
        String slot = arg("delivery_time");
        if (ShoppingCart.delivery_times != null) {
            for (String title : ShoppingCart.delivery_times) {
                if (slot.equals(ShoppingCart.hashMap_delivery_times.get(title))) {
                    slot = title;
                    break;
                }
            }
        }
        ((TextView) v.findViewById(R.id.tv_delivery)).setText(arg("delivery_date") + " " + slot);

        AppHelper.setTextWithCurrency(ctx, v.findViewById(R.id.tv_total_val), arg("cart_total"));
        try {
            call_api_getTempOrders();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView tv_checkout_note = v.findViewById(R.id.tv_checkout_note);
        tv_checkout_note.setText(sharedPrefs.getString("CHECKOUT_NOTE", ""));
        tv_checkout_note.setVisibility(AppHelper.isEmptyString(sharedPrefs.getString("CHECKOUT_NOTE", "")) ? View.GONE : View.VISIBLE);

        rg_pay_mode = v.findViewById(R.id.rg_pay_mode);
        Button btn_place_order = v.findViewById(R.id.btn_place_order);
        btn_place_order.setOnClickListener(view -> {
            try {
                call_api_placeOrder();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.checkout2_title));
        return v;
    }

    private String arg(String key) {
        String value = args.getString(key);
        return value == null ? "" : value;
    }

    /**
     * Asks the cart's totals for the area chosen in step one, the area placeOrder charges. A
     * free-delivery coupon takes off the delivery charge, as in ShoppingCart.
     */
    private void call_api_getTempOrders() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        params.put("area_id", arg("area"));
        AppHelper.request(ctx, Request.Method.POST, "https://fruitshop.example/api/getTempOrders", params.toString(), null, response -> {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                float delivery = Float.parseFloat(data.getString("delivery_charges")), grandtotal = Float.parseFloat(data.getString("grandtotal"));
                boolean free = sharedPrefs.getString("COUPON_FREE", "").equalsIgnoreCase("1");
                float discount = free ? delivery : Float.parseFloat(data.getString("coupon_discount"));
                AppHelper.setTextWithCurrency(ctx, v.findViewById(R.id.tv_delivery_charges_val), String.valueOf(AppHelper.round(delivery, 3)));
                AppHelper.setTextWithCurrency(ctx, v.findViewById(R.id.tv_discount_val), String.valueOf(AppHelper.round(discount, 3)));
                AppHelper.setTextWithCurrency(ctx, v.findViewById(R.id.tv_grandtotal_val), String.valueOf(AppHelper.round(free ? grandtotal - delivery : grandtotal, 3)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, null);
    }

    /**
     * POSTs the order for the guest cart (temp_uniqueid) with the stored coupon code. The server
     * empties the cart, so the badge count and coupon preferences are reset on success.
     */
    private void call_api_placeOrder() throws JSONException {
        final String pay_mode = rg_pay_mode.getCheckedRadioButtonId() == R.id.rb_online ? "online" : "cod";

        JSONObject params = new JSONObject();
        for (String key : ORDER_KEYS) {
            params.put(key, arg(key));
        }
        params.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        params.put("coupon_code", sharedPrefs.getString("COUPON_CODE", ""));
        params.put("pay_mode", pay_mode);

        // A signed-in user's order is placed under the user's token; a guest sends none.
        String api_token = sharedPrefs.getInt("LOGGED_IN_STATUS", 0) == 1 ? sharedPrefs.getString("API_TOKEN", "") : null;
        AppHelper.request(ctx, Request.Method.POST, "https://fruitshop.example/api/placeOrder", params.toString(), api_token, response -> {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                String order_id = data.getString("order_id");
                String payurl = data.getString("payurl");

                editor.putString("ITEMS_IN_CART", "0");
                editor.putString("COUPON_CODE", "");
                editor.putString("COUPON_DISCOUNT", "");
                editor.putString("COUPON_FREE", "");
                editor.commit();
                ((AppCompatActivity) ctx).findViewById(R.id.fl_cart_count).setVisibility(View.GONE);

                if (pay_mode.equals("online")) {
                    Bundle b = new Bundle();
                    b.putString("payurl", payurl);
                    AppHelper.goToScreen(ctx, new PaymentFragment(), b);
                } else {
                    AppHelper.goToScreen(ctx, new Home(), null);
                    new SweetAlertDialog(ctx, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(ctx.getString(R.string.checkout2_order_placed))
                            .setContentText(ctx.getString(R.string.checkout2_order_number) + " " + order_id)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, null);
    }
}
