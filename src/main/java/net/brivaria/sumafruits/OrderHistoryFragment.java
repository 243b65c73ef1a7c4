/*
 * Lists the signed-in user's orders. onCreateView reads the API token from preferences, then
 * builds the recycler over data_list, registers a back-stack listener and requests the first page
 * at offset 0. Each non-empty page is appended to the list, and then the next offset is requested;
 * the chain stops at the first empty page or the first error. The toolbar controls are set in
 * onResume and again whenever the back stack returns to this fragment.
 */
package net.brivaria.sumafruits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {
    FragmentManager fragmentManager;
    SweetAlertDialog sweetAlertDialog;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    Context ctx;

    View v;


    TextView tv_content;

    String api_token;

    /**
     * Holds the offset of the request in flight and is then advanced by the rows received. The
     * callbacks compare it with 0 to decide whether to show dialogs.
     */
    int currentIndex;

    private RecyclerView recyclerView;
    private OrderHistoryAdapter adapter;


    ProgressDialog pd;

    /**
     * Owned here and shared by reference with the adapter, so appends show up after
     * notifyDataSetChanged.
     */
    private List<OrderDataModel> data_list = new ArrayList<>();


    FrameLayout fl_search, fl_add, fl_shoppingcart, fl_back,fl_country,fl_filter,fl_drawer,fl_share;

    LinearLayout ll_menu_root;

    private EndlessRecyclerViewScrollListener scrollListener;
    FragmentManager.OnBackStackChangedListener backStackListener;

    String json_url,content,title,context,language;

    TextView toolbarTextView;

    /**
     * When the fragment becomes visible while it is already resumed, as in a pager, onResume runs
     * again to reset the toolbar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Hidden pages leave the shared toolbar alone.
        if (!getUserVisibleHint()) {
            return;
        }

        // These controls live in the activity's layout, so they are looked up again on every
        // resume.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_add = getActivity().findViewById(R.id.fl_add);


        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);

        toggleToolbarCtrlsVisibility();

    }


    // initViews adds the back-stack listener again with each new view.
    @Override
    public void onDestroyView() {
        // Removes the same listener instance that initViews stored; a different instance would not
        // be removed.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.order_history_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Read once per view creation; the token is used in the Authorization header of every page
        // request.
        api_token = sharedPrefs.getString("API_TOKEN", null);


        // Must run after v is inflated, because setupRecyclerView finds the recycler inside v.
        initViews();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.myorders));
        return v;
    }

    /**
     * Hides the drawer, cart, share, filter, search and add controls and shows back and the menu.
     * It depends on the fields assigned in onResume and on toolbarTextView from onCreateView.
     */
    private void toggleToolbarCtrlsVisibility(){
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.GONE);

        ll_menu_root.setVisibility(View.VISIBLE);

        toolbarTextView.setText(ctx.getString(R.string.myorders));

    }

    private void initViews() {

        setupRecyclerView();

        // Kept in a field so onDestroyView can unregister it. The toolbar is restored only when
        // the content container's current fragment is an order history screen.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    Fragment fr = getFragmentManager().findFragmentById(R.id.content_container);

                    if(fr != null && fr instanceof OrderHistoryFragment) {
                        Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                        toggleToolbarCtrlsVisibility();

                    }
                }
            }
        });



        try {

            // Offset "0" marks the first page, which shows the loading dialog.
            call_api_userOrders("0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Replaces the content container instead of stacking on top of it, and adds a back stack entry
     * so back restores this screen.
     */
    private void goToScreen(Fragment nextFragment, Bundle b) {
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        if (b != null) {
            nextFragment.setArguments(b);
        }
        transaction.setCustomAnimations(android.R.anim.slide_in_left
                , android.R.anim.slide_out_right
                , android.R.anim.slide_in_left
                , android.R.anim.slide_out_right);


        transaction.replace(R.id.content_container, nextFragment).addToBackStack(null).commit();

    }


    private void setupRecyclerView() {

        recyclerView = v.findViewById(R.id.rv_orderList);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The click callback is empty; rows open their details through the adapter's own button.
        adapter = new OrderHistoryAdapter(getActivity(), data_list, new OrderHistoryAdapter.OnOrderClickListener() {
            @Override
            public void onItemClick(View view, int position, CategoryProduct article) {

            }
        });


        recyclerView.setAdapter(adapter);


    }


    /**
     * The offset string is parsed to an int, so a non-numeric value would throw
     * NumberFormatException; every call here passes digits.
     */
    private void call_api_userOrders(String offset) throws JSONException {

        currentIndex = Integer.parseInt(offset);

        // Only the first page shows a loading dialog; later pages load silently.
        if(currentIndex==0){

           sweetAlertDialog  = AppHelper.showLoadingProgress(ctx);

        }else{
            // do pagination get data from new offset

            Log.d("DEBUGAPI", "second case >>>");

        }

        String MyURL = "https://shop.example/api/userOrders?offset=" + offset;

        Log.d("DEBUGAPI","offset >>>"+ offset);

        // The body is the text of an empty JSON object, sent by getBody below.
        final String requestBody = new JSONObject().toString();

        StringRequest sr = new StringRequest(Request.Method.GET, MyURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog exists only for the first page, so it is dismissed only then.
                if(currentIndex==0){

                   sweetAlertDialog.dismiss();

                }

                Log.d("DEBUGAPI", "userOrders API >>> "+response);

                JSONObject JRoot = null;
                try {
                    JRoot = new JSONObject(response);

                    JSONArray JData = JRoot.getJSONArray("data");

                    if(JData != null && JData.length() > 0) {

                        // For example, if the first page returns 10 rows, currentIndex becomes 10
                        // and the next request uses offset=10; a further 3 rows give offset 13.
                        currentIndex = currentIndex + JData.length();

                        for (int i = 0; i < JData.length(); i++) {

                            JSONObject jObj = JData.getJSONObject(i);

                            String id = jObj.getString("id");
                            String order_id = jObj.getString("order_id");
                            String orders_name = jObj.getString("name");
                            String mobile = jObj.getString("mobile");
                            String order_status = jObj.getString("order_status");
                            String total_amount = jObj.getString("total_amount");
                            String is_paid = jObj.getString("is_paid");
                            String pay_mode = jObj.getString("pay_mode");
                            String created_at = jObj.getString("created_at");

                            OrderDataModel od = new OrderDataModel(id, order_id, orders_name, mobile, order_status,total_amount,is_paid,pay_mode,created_at);
                            data_list.add(od);

                            adapter.notifyDataSetChanged();

                        }
                        // The next page is requested only after this page has been appended, so
                        // pages arrive in order and loading continues until the server returns an
                        // empty data array.
                        call_api_userOrders(String.valueOf(currentIndex));

                    }else{

                        // currentIndex is not advanced on an empty page, so 0 here means the very
                        // first page was empty. An empty later page just ends the chain.
                        if(currentIndex==0) {

                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE);
                            sweetAlertDialog.setTitleText("").setContentText(ctx.getString(R.string.no_records_found))
                                    .show();
                        }

                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("VOLLEY", e.toString());
                sweetAlertDialog.dismiss();

                // The server's error body is parsed as JSON, and its data string is shown only for
                // a first-page failure; later failures are just logged. No further page is
                // requested after an error.
                if (e != null && e.networkResponse != null && e.networkResponse.data != null) {
                    String jsonError = null;
                    JSONObject errorObj = null;
                    try {
                        jsonError = new String(e.networkResponse.data, "UTF-8") ;

                        errorObj = new JSONObject(jsonError);

                        if(currentIndex==0) {

                            AppHelper.showBasicMessageAlertDialog(ctx, errorObj.getString("data"));
                        }


                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }

            }
        }){


            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Returns the UTF-8 bytes of the empty JSON object.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();


                // Bearer authentication with the token read in onCreateView.
                headers.put("Authorization", "Bearer " + api_token);


                // Asks the server for Arabic text when the locale's display name mentions Arabic
                // in English or Arabic, and for English otherwise.
                if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
                    headers.put("X-Localization", "ar");
                else
                    headers.put("X-Localization", "en");

                return headers;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };

        // Caching is off so each visit fetches the current order list.
        sr.setShouldCache(false);

        // The request is queued on the app-wide Volley queue, which delivers callbacks on the main
        // thread.
        MySingleton.getInstance(getActivity()).addToRequestque(sr);



    }

}
