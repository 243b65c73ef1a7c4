package net.brivaria.sumafruits;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared parts of the form screens (filter, inquiry, review, forgot/change password): the toolbar
 * with title and back button only, and a JSON POST shown with AppHelper's progress and error dialogs.
 */
class FormScreens {
    static void showToolbar(Activity activity, String title) {
        TextView toolbarTextView = activity.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(title);
        toolbarTextView.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.tv_product_details_title).setVisibility(View.GONE);
        activity.findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
        for (int id : new int[]{R.id.fl_drawer, R.id.fl_shoppingcart, R.id.fl_share, R.id.fl_filter, R.id.fl_search})
            activity.findViewById(id).setVisibility(View.GONE);
    }

    /**
     * POSTs body as JSON (with the bearer token when api_token is not null) and hands the "data" of
     * a success to onData; an error body's "data" is shown in the error dialog.
     */
    static void post(Context ctx, String url, JSONObject body, String api_token, Response.Listener<Object> onData) {
        AppHelper.request(ctx, Request.Method.POST, url, body.toString(), api_token, response -> {
            try {
                onData.onResponse(new JSONObject(response).get("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, null);
    }
}
