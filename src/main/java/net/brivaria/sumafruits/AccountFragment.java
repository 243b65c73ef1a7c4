package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;

/**
 * Base of the signed-in user's screens (account lists, order details, new address): only the back
 * button in the activity's toolbar, the user's token, and requests sent with it.
 */
abstract class AccountFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;

    @Override
    public void onResume() {
        super.onResume();
        // Only the back button stays in the activity's toolbar.
        int[] ids = {R.id.fl_country, R.id.fl_drawer, R.id.fl_filter, R.id.fl_search, R.id.fl_share, R.id.fl_shoppingcart, R.id.fl_add};
        for (int id : ids) {
            getActivity().findViewById(id).setVisibility(View.GONE);
        }
        getActivity().findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ll_menu_root).setVisibility(View.VISIBLE);
    }

    /** Inflates the screen's layout into v and reads the user's token. */
    View inflate(LayoutInflater inflater, int layout, ViewGroup container) {
        v = inflater.inflate(layout, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);
        return v;
    }

    /**
     * Sends https://shop.example/api/ + api (body as JSON when not null) with the bearer token and the
     * language, behind the progress dialog. On a failure onError runs (when given), then the error
     * body's "data" is shown in the error dialog.
     */
    void call_api(int method, String api, String body, Response.Listener<String> onResponse, Runnable onError) {
        AppHelper.request(ctx, method, "https://shop.example/api/" + api, body, api_token, onResponse, onError);
    }
}
