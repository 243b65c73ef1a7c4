package net.brivaria.sumafruits;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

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
     * a success to onData; an error body's string "data" is shown in the error dialog.
     */
    static void post(Context ctx, String url, JSONObject body, String api_token, Response.Listener<Object> onData) {
        SweetAlertDialog sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        final String requestBody = body.toString();
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            sweetAlertDialog.dismiss();
            try {
                onData.onResponse(new JSONObject(response).get("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            sweetAlertDialog.dismiss();
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    Object data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).get("data");
                    if (data instanceof String)
                        AppHelper.showErrorAlertDialog(ctx, (String) data);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (api_token != null)
                    headers.put("Authorization", "Bearer " + api_token);
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        // no retry, so a POST is never sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        request.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(request);
    }
}
