/*
 * Shows one server page by slug. onCreateView reads the slug from the arguments, binds the views
 * and starts call_api_getPage. The response callback stores the page title, puts it on the
 * activity's shared toolbar title and renders the HTML body. onResume then puts the stored title
 * back and shows the back button in place of the drawer and search buttons.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content page ("about-us" or "terms-conditions", from the "context" argument) fetched in the
 * UI language: its title goes to the toolbar and its HTML content to tv_content.
 */
public class AboutFragment extends Fragment {
    Context ctx;
    View v;
    /**
     * title starts empty, so the toolbar reads blank until the response stores the page title
     * here.
     */
    String context, title = "";
    TextView tv_content;
    TextView toolbarTextView;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.fl_drawer).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fl_search).setVisibility(View.GONE);
        // Puts back the title from the last response, since the toolbar TextView is shared with
        // other screens.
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
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(title);

        call_api_getPage();
        return v;
    }

    private void call_api_getPage() {
        // No body and no token, so no Authorization header is sent; the error callback is null, so
        // a failure only shows the error body's "data".
        AppHelper.request(ctx, Request.Method.GET, "https://shop.example/api/getPage?slug=" + context, null, null, response -> {
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                // Kept in the field, not a local, so onResume can show it again.
                title = data.getString("title");
                String content = data.getString("content");
                toolbarTextView.setText(title);
                // The two-argument fromHtml exists only from API 24 (N); LEGACY mode there renders
                // like the one-argument form used below it.
                tv_content.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(content));
            } catch (JSONException e) {
                // A malformed answer leaves the title and content as they were.
                e.printStackTrace();
            }
        }, null);
    }
}
