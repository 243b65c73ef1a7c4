/*
 * Runs a live product search inside a screen that the hosting activity's toolbar wraps. onResume
 * hides the drawer, cart and search icons and shows the back button and the search bar; onPause
 * switches them back, leaving the search icon hidden. Each text change in the activity's
 * SearchView empties the list and cancels any request still pending. When the text has at least
 * two characters, it posts the text as JSON and fills the shared list with a summary row followed
 * by one row per result. The static search_keywords is shared with SearchResultAdapter, which
 * reads it to colour the summary row.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * A simple {@link Fragment} subclass.
 */

public class SearchFragment extends Fragment {
    /**
     * Inflated layout; initViews and setupRecyclerView look up the spinner and the list in it, so
     * it must be assigned before initViews runs.
     */
    View v;
    Context ctx;
    /**
     * Static, so it outlives a single fragment instance. It is written on every text change and
     * read by the request body, the summary row and SearchResultAdapter.
     */
    public static String search_keywords = "";

    FragmentManager fragmentManager;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    FrameLayout  fl_back, fl_search, fl_drawer, fl_shoppingcart;
    LinearLayout ll_search ;
    ProgressBar pb_spinner;
    SearchView searchView;
    AutoCompleteTextView searchView_actv;

    /**
     * Holds the "context" argument from the bundle and stays "" when the fragment has no
     * arguments.
     */
    String context = "";

    /**
     * The same list instance is handed to the adapter, so the response handler here and the
     * adapter's clear() both change one list. The adapter must be notified after each change.
     */
    private List<CategoryProduct> data_list = new ArrayList<>();
    private SearchResultAdapter adapter_searchView;
    private RecyclerView recyclerView;
    /**
     * Most recent quick-search request, kept so the next text change can cancel it.
     */
    private StringRequest stringRequest;

    @Override
    public void onResume() {
        super.onResume();
        fl_back       = getActivity().findViewById(R.id.fl_back);
        fl_search     = getActivity().findViewById(R.id.fl_search);
        fl_drawer     = getActivity().findViewById(R.id.fl_drawer);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);

        ll_search      = getActivity().findViewById(R.id.ll_search);

        toggleToolbarCtrlsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.search_screen, container, false);

        ctx = getActivity();
        sharedPrefs  = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor       = sharedPrefs.edit();

        // Used only by goToScreen to replace this screen in the content container.
        fragmentManager = getFragmentManager();

        if(getArguments() != null) {
            context = getArguments().getString("context");
        }

        initViews();

        return v;
    }

    /**
     * Puts the toolbar into search mode for as long as this screen is showing.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);

        fl_back.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // The SearchView lives in the activity's toolbar, while the spinner lives in this
        // fragment's layout.
        searchView   = getActivity().findViewById(R.id.searchView);
        pb_spinner   = v.findViewById(R.id.pb_spinner);

        setupSearchView();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The field survives view recreation, for example on return from the back stack, so old
        // rows are dropped before the adapter is attached.
        data_list.clear();

        recyclerView = v.findViewById(R.id.rv_searchResults);
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearlayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The callback passed here has an empty body; tapping a product row opens its details
        // through the listener set in the adapter's bind method.
        adapter_searchView = new SearchResultAdapter(getActivity(), data_list, new SearchResultAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position, CategoryProduct model) {

            }
        });
        recyclerView.setAdapter(adapter_searchView);
    }

    private void setupSearchView() {
        searchView.setIconified(false); // Do not iconify the widget; expand it by default

        // The query text field sits inside the SearchView's nested layouts
        LinearLayout ll  = (LinearLayout) searchView.getChildAt(0);
        // The indexes 0, 2, 1 and 0 follow the SearchView's internal child order. A different
        // widget layout would make these casts fail.
        LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
        LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);

        searchView_actv = (AutoCompleteTextView) ll3.getChildAt(0);
        searchView_actv.setTextSize(14);

        // The text colour is applied through the framework's search_src_text id rather than
        // through the nested lookup above.
        final EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.darkgray));

        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter_searchView.clear();
                editText.setText("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search_keywords = newText;
                adapter_searchView.clear();
                // The pending request is cancelled, so an older answer cannot fill the list after
                // newer text or a cleared field.
                if(stringRequest != null) stringRequest.cancel();
                // Hidden here because the cancelled request will no longer reach either listener
                // to hide it.
                pb_spinner.setVisibility(View.GONE);
                if(!AppHelper.isEmptyString(newText)) {
                    if(newText.length() >= 2) {
                        try {
                            call_api_getQuickSearchResults();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.VISIBLE);
        fl_back.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
    }

    /**
     * Arguments are attached only when a bundle is given. The replacement is added to the back
     * stack, so Back returns to this search.
     */
    private void goToScreen(Fragment screen, Bundle bundle) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(bundle != null) {
            screen.setArguments(bundle);
        }
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_container, screen).addToBackStack(null).commit();
    }

    /**
     * Posts {"sq": search_keywords}. On success, the shared list is rebuilt with the summary row
     * at index 0, the slot the adapter draws differently.
     */
    private void call_api_getQuickSearchResults() throws JSONException {
        // Hidden again in both the success and the error listener, or when the text changes.
        pb_spinner.setVisibility(View.VISIBLE);

        JSONObject jsonBody = new JSONObject();
            Log.d("DEBUGAPI", "sq  >>> " + search_keywords);
            jsonBody.put("sq", search_keywords);

        // Made final so that the anonymous getBody override can capture it.
        final String requestBody = jsonBody.toString();

        stringRequest = new StringRequest(Request.Method.POST, "https://store.example/api/QuickSearchResults", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pb_spinner.setVisibility(View.GONE);
                Log.d("DEBUGAPI", "QuickSearchResults API >>> " + response);

                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray_data = jsonObject.getJSONArray("data");

                    // Emptied first so that a response replaces the rows instead of appending to
                    // them.
                    data_list.clear();
                    // The row has an empty id. Its title is the string resource followed by the
                    // keywords, with "xxx" replaced by the result count; for 3 results for "ap",
                    // "xxx" becomes "3" and the text ends in " ap".
                    CategoryProduct summary_row = new CategoryProduct("", (ctx.getString(R.string.found_xxx_products_matching) + " " + search_keywords).replace("xxx", String.valueOf(jsonArray_data.length())));
                    data_list.add(summary_row);
                    adapter_searchView.notifyDataSetChanged();

                    if(jsonArray_data != null) {
                        if(jsonArray_data.length() > 0) {
                            for (int i = 0; i < jsonArray_data.length(); i++) {
                                JSONObject result_record = jsonArray_data.getJSONObject(i);

                                // getString throws if a key is missing. That ends the loop, but
                                // the rows already added stay visible because each add is
                                // notified.
                                String id             =    result_record.getString("id");
                                String title          =    result_record.getString("title");
                                String image          =    result_record.getString("image");
                                String retail_price   =    result_record.getString("retail_price");
                                String old_price      =    result_record.getString("old_price");

                                CategoryProduct result_row = new CategoryProduct(id, title, image, retail_price, old_price);
                                data_list.add(result_row);

                                adapter_searchView.notifyDataSetChanged();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());

                pb_spinner.setVisibility(View.GONE);

                // The server's message is shown only when an error response carries a body. It is
                // decoded as UTF-8, parsed as JSON, and its "data" value goes to an alert; errors
                // with no response body are only logged.
                if(error != null && error.networkResponse != null && error.networkResponse.data != null) try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    JSONObject data = new JSONObject(responseBody);
                    AppHelper.showErrorAlertDialog(ctx, data.get("data").toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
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
                    // Encodes the captured JSON text as UTF-8; it returns null if encoding fails.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends "ar" when the locale's display name contains "Arabic" or the other listed
                // name, and "en" otherwise. The display name is rendered in the default locale's
                // language.
                Map<String, String> headers = new HashMap<>();
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }
        };

        // Adding request to request queue
        stringRequest.setShouldCache(false); // Do not cache search responses
        // The request is stored in stringRequest before it is queued, so a later text change can
        // cancel it.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

}
