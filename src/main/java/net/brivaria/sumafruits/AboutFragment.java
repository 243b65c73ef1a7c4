package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content page ("about-us" or "terms-conditions", from the "context" argument) fetched in the
 * UI language: its title goes to the toolbar and its HTML content to tv_content.
 */
public class AboutFragment extends Fragment {
    Context ctx;
    View v;
    String context, title = "";
    TextView tv_content;
    TextView toolbarTextView;
    SweetAlertDialog sweetAlertDialog;

    @Override
    public void onResume() {
        super.onResume();
        ((FrameLayout) getActivity().findViewById(R.id.fl_drawer)).setVisibility(View.GONE);
        ((FrameLayout) getActivity().findViewById(R.id.fl_back)).setVisibility(View.VISIBLE);
        ((FrameLayout) getActivity().findViewById(R.id.fl_search)).setVisibility(View.GONE);
        toolbarTextView.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.about_screen, container, false);
        ctx = getActivity();
        if (getArguments() != null) {
            context = getArguments().getString("context");
        }
        tv_content = v.findViewById(R.id.tv_content);
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(title);

        call_api_getPage();
        return v;
    }

    private void call_api_getPage() {
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        StringRequest sr = new StringRequest(Request.Method.GET, "https://shop.example/api/getPage?slug=" + context, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "getPage API >>> " + response);
                sweetAlertDialog.dismiss();
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    title = data.getString("title");
                    String content = data.getString("content");
                    toolbarTextView.setText(title);
                    tv_content.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(content));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("VOLLEY", e.toString());
                sweetAlertDialog.dismiss();
                if (e.networkResponse != null && e.networkResponse.data != null) {
                    try {
                        JSONObject errorObj = new JSONObject(new String(e.networkResponse.data, "UTF-8"));
                        AppHelper.showErrorAlertDialog(ctx, errorObj.getString("data"));
                    } catch (UnsupportedEncodingException | JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        sr.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(sr);
    }
}
