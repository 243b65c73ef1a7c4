/*
 * Shows one order fetched from the orderDetails endpoint. onCreateView reads the arguments and
 * binds the views. It then either fetches the given order_id at once or waits for the track
 * button, which fetches the typed number. call_api_orderDetails hands the response's data object
 * to showOrder. showOrder fills the header fields, rebuilds one row per item and only then reveals
 * the details panel.
 */
package net.brivaria.sumafruits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order's details. Opened with "order_id" from the order history, or with context
 * "track_order" from the menu, where the user first types the order number.
 */
public class OrderDetailsFragment extends AccountFragment {

    /**
     * context holds the "context" argument string, not an Android Context; it decides tracking
     * mode and the toolbar title.
     */
    String order_id, context;
    TextView toolbarTextView;

    LinearLayout ll_track, ll_details, ll_items;
    EditText et_order_number;
    Button btn_track;
    TextView tv_order_number, tv_order_date, tv_order_status, tv_pay_mode, tv_address,
            tv_total, tv_delivery_charges, tv_coupon_discount, tv_grandtotal;

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so returning to this screen resets a title another
        // screen may have changed.
        setTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.order_details_screen, container);
        // Without arguments both fields stay null, which equalsIgnoreCase treats as not tracking.
        if (getArguments() != null) {
            order_id = getArguments().getString("order_id");
            context = getArguments().getString("context");
        }

        ll_track = v.findViewById(R.id.ll_track);
        ll_details = v.findViewById(R.id.ll_details);
        ll_items = v.findViewById(R.id.ll_items);
        et_order_number = v.findViewById(R.id.et_order_number);
        btn_track = v.findViewById(R.id.btn_track);
        tv_order_number = v.findViewById(R.id.tv_order_number);
        tv_order_date = v.findViewById(R.id.tv_order_date);
        tv_order_status = v.findViewById(R.id.tv_order_status);
        tv_pay_mode = v.findViewById(R.id.tv_pay_mode);
        tv_address = v.findViewById(R.id.tv_address);
        tv_total = v.findViewById(R.id.tv_total);
        tv_delivery_charges = v.findViewById(R.id.tv_delivery_charges);
        tv_coupon_discount = v.findViewById(R.id.tv_coupon_discount);
        tv_grandtotal = v.findViewById(R.id.tv_grandtotal);

        // toolbarTextView must be set before setTitle runs, here and in every later onResume.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        setTitle();

        if ("track_order".equalsIgnoreCase(context)) {
            // Tracking: the number is asked for first; the details show below once found.
            ll_track.setVisibility(View.VISIBLE);
            btn_track.setOnClickListener(view -> {
                // An empty number only marks the field with an error; no request is sent until
                // something is typed.
                if (AppHelper.isEmpty(et_order_number)) {
                    et_order_number.setError(ctx.getString(R.string.please_enter_order_number));
                } else {
                    AppHelper.hideKeyboard(getActivity());
                    // The number is trimmed; each tap sends a new request, and showOrder replaces
                    // the previous result.
                    call_api_orderDetails(et_order_number.getText().toString().trim());
                }
            });
        } else {
            call_api_orderDetails(order_id);
        }
        return v;
    }

    private void setTitle() {
        toolbarTextView.setText(ctx.getString("track_order".equalsIgnoreCase(context) ? R.string.title_track_order : R.string.title_order_details));
    }

    private void call_api_orderDetails(String number) {
        // A JSONException from parsing or from showOrder is only logged: fields set before the
        // failing key keep their new text, and the panel keeps its visibility. The second callback
        // hides the details panel so an earlier result is not left showing.
        call_api(Request.Method.GET, "orderDetails?order_id=" + number, null, response -> {
            try {
                showOrder(new JSONObject(response).getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, () -> ll_details.setVisibility(View.GONE));
    }

    private void showOrder(JSONObject data) throws JSONException {
        tv_order_number.setText(data.getString("order_id"));
        tv_order_date.setText(data.getString("created_at"));
        tv_order_status.setText(AppHelper.capitalize(data.getString("order_status")));
        tv_pay_mode.setText(data.getString("pay_mode"));
        tv_address.setText(data.getString("address"));

        // Clears the rows of a previous lookup so repeated tracking does not stack items.
        ll_items.removeAllViews();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Passing ll_items as parent with attachToRoot false applies its layout params;
            // addView below attaches the row.
            View row = LayoutInflater.from(ctx).inflate(R.layout.order_details_item, ll_items, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(item.getString("title"));
            ((TextView) row.findViewById(R.id.tv_attributes)).setText(item.getString("attribute_txt"));
            ((TextView) row.findViewById(R.id.tv_quantity)).setText(ctx.getString(R.string.lbl_qty) + " " + item.getString("quantity"));
            AppHelper.setTextWithCurrency(ctx, row.findViewById(R.id.tv_price), item.getString("subtotal"));
            ll_items.addView(row);
        }

        AppHelper.setTextWithCurrency(ctx, tv_total, data.getString("total"));
        AppHelper.setTextWithCurrency(ctx, tv_delivery_charges, data.getString("delivery_charges"));
        AppHelper.setTextWithCurrency(ctx, tv_coupon_discount, data.getString("coupon_discount"));
        AppHelper.setTextWithCurrency(ctx, tv_grandtotal, data.getString("grandtotal"));
        // Shown only after every field and row is set, so a failed parse on the first lookup keeps
        // the panel hidden.
        ll_details.setVisibility(View.VISIBLE);
    }
}
