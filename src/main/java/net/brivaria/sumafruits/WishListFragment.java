package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;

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
 * The signed-in user's wish list from userWishList. A row opens ProductDetails with context
 * "wishlist" and the product's id.
 */
public class WishListFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;
    SweetAlertDialog sweetAlertDialog;

    RecyclerView recyclerView;
    TextView tv_no_records;
    private RowAdapter adapter;
    private List<JSONObject> data_list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        int[] ids = {R.id.fl_country, R.id.fl_drawer, R.id.fl_filter, R.id.fl_search, R.id.fl_share, R.id.fl_shoppingcart, R.id.fl_add};
        for (int id : ids) {
            getActivity().findViewById(id).setVisibility(View.GONE);
        }
        getActivity().findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ll_menu_root).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(ctx.getString(R.string.title_wishlist));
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
        adapter = new RowAdapter(ctx, data_list);
        recyclerView.setAdapter(adapter);

        TextView toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_wishlist));

        // ProductDetails is added on top of this list, so this screen is not resumed on its return:
        // the toolbar is set again when a pop leaves this list on top.
        getFragmentManager().addOnBackStackChangedListener(() -> {
            if (getFragmentManager() != null && getFragmentManager().findFragmentById(R.id.content_container) == this) {
                onResume();
            }
        });

        call_api_userWishList();
        return v;
    }

    private void call_api_userWishList() {
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        StringRequest sr = new StringRequest(Request.Method.GET, "https://shop.example/api/userWishList", response -> {
            sweetAlertDialog.dismiss();
            Log.d("DEBUGAPI", "userWishList API >>> " + response);
            try {
                JSONArray jData = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jData.length(); i++) {
                    data_list.add(jData.getJSONObject(i));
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

    /** Rows of wishlist_item: image, title and price. */
    private static class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {
        private final Context ctx;
        private final List<JSONObject> list;

        RowAdapter(Context ctx, List<JSONObject> list) {
            this.ctx = ctx;
            this.list = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            JSONObject item = list.get(position);
            Glide.with(holder.itemView).load(item.optString("image")).into(holder.iv_image);
            holder.tv_title.setText(item.optString("title"));
            AppHelper.setTextWithCurrency(ctx, holder.tv_price, item.optString("retail_price"));
            holder.itemView.setOnClickListener(view -> {
                Bundle b = new Bundle();
                b.putString("context", "wishlist");
                b.putString("id", item.optString("id"));
                AppHelper.openScreen(ctx, new ProductDetails(), b);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            ImageView iv_image;
            TextView tv_title, tv_price;

            Holder(View view) {
                super(view);
                iv_image = view.findViewById(R.id.iv_image);
                tv_title = view.findViewById(R.id.tv_title);
                tv_price = view.findViewById(R.id.tv_price);
            }
        }
    }
}
