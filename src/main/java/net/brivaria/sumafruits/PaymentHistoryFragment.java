package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's payment attempts from userPayments, listed through PaymentHistoryAdapter.
 */
public class PaymentHistoryFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;
    SweetAlertDialog sweetAlertDialog;

    RecyclerView recyclerView;
    TextView tv_no_records;
    private PaymentHistoryAdapter adapter;
    private List<PaymentDataModel> data_list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        int[] ids = {R.id.fl_country, R.id.fl_drawer, R.id.fl_filter, R.id.fl_search, R.id.fl_share, R.id.fl_shoppingcart, R.id.fl_add};
        for (int id : ids) {
            getActivity().findViewById(id).setVisibility(View.GONE);
        }
        getActivity().findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ll_menu_root).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.account_list_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // The list outlives the view on the back stack, so a recreated view starts empty.
        data_list.clear();
        tv_no_records = v.findViewById(R.id.tv_no_records);
        recyclerView = v.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        adapter = new PaymentHistoryAdapter(ctx, data_list);
        recyclerView.setAdapter(adapter);

        TextView toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_payment_history));

        call_api_userPayments();
        return v;
    }

    private void call_api_userPayments() {
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        StringRequest sr = new StringRequest(Request.Method.GET, "https://shop.example/api/userPayments", response -> {
            sweetAlertDialog.dismiss();
            Log.d("DEBUGAPI", "userPayments API >>> " + response);
            try {
                JSONArray jData = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject jObj = jData.getJSONObject(i);
                    data_list.add(new PaymentDataModel(jObj.getString("trackid"), jObj.getString("payment_id"),
                            jObj.getString("presult"), jObj.getString("amount"), jObj.getString("created_at")));
                }
                adapter.notifyDataSetChanged();
                tv_no_records.setVisibility(data_list.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject errObj = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                        AppHelper.showErrorAlertDialog(ctx, errObj.get("data").toString());
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + api_token);
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        sr.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(sr);
    }
}
