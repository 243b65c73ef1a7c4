/*
 * Shows the signed-in user's saved addresses in a vertical list loaded from a server, and opens
 * the add-address screen from either of two buttons. onCreateView reads the bearer token from
 * shared preferences, creates a serializer for a local JSON file, and calls initViews, which wires
 * the buttons, builds the list and starts the request. The response appends to data_list, which
 * the adapter shares, then writes the whole list to the file. The toolbar belongs to the host
 * activity, so this screen sets its controls on resume, when it becomes visible while resumed, and
 * when the back stack returns to it.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class AddressBookFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initViews, setupRecyclerView and the request callbacks
     * find their children through it, so none of them can run before inflation.
     */
    View v;

    Context ctx;
    FragmentManager fragmentManager;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    String language;
    String context;

    /**
     * Read once per onCreateView; if no token is stored it is null, and the string concatenation
     * in getHeaders then sends the text "Bearer null".
     */
    String api_token;

    /**
     * The adapter holds this same list object, so appending here and calling notify is how rows
     * appear. The fragment instance outlives its view on the back stack, which is why
     * setupRecyclerView clears the list before each new fetch.
     */
    private List<AddressDataModel> data_list = new ArrayList<>();
    String json_url;
    String title;
    String content;

    private AddressBookAdapter adapter;

    private RecyclerView recyclerView;

    TextView tv_content;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * These live in the activity's layout, not in v, and are shared with other screens; onResume
     * looks them up again each time.
     */
    FrameLayout fl_search, fl_add, fl_drawer, fl_share, fl_shoppingcart, fl_filter, fl_back, fl_country;

    TextView toolbarTextView;

    LinearLayout ll_menu_root;

    ProgressBar progressBar;
    ProgressDialog pd;
    SweetAlertDialog sweetAlertDialog;

    LinearLayout ll_no_address_view;
    RelativeLayout rl_add_address;
    Button btn_add_address;
    /**
     * Receives the full parsed list after a successful fetch; it is created in onCreateView before
     * the request is queued.
     */
    private JSONSerializer mSerializer;
    /**
     * Kept as a field so onDestroyView can remove the exact instance that initViews registered.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * onResume returns early while the hint is false, so this reruns it once the fragment is
     * shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // refresh the toolbar when the fragment becomes visible while already resumed
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resumed but hidden fragment leaves the shared toolbar alone, so it does not override
        // whichever screen is visible.
        if(!getUserVisibleHint()) {
            return;
        }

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

        // Relies on toolbarTextView and ctx set in onCreateView, which always runs before
        // onResume.
        toggleToolbarCtrlsVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The add button is shared with other screens, so it is hidden when this one pauses;
        // toggleToolbarCtrlsVisibility shows it again on the next resume.
        fl_add.setVisibility(View.GONE);

    }

    // initViews adds the back-stack listener again with each new view.
    @Override
    public void onDestroyView() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.addressbook_screen, container, false);

        ctx = getActivity();
        // Same preferences file that BannerListingAdapter opens.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // Captured for goToScreen, which uses it inside click listeners.
        fragmentManager = getFragmentManager();

        api_token = sharedPrefs.getString("API_TOKEN", null);


        mSerializer = new JSONSerializer("AddressList.json", ctx);
        // Also starts the network request, through setupRecyclerView.
        initViews();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.address_book));

        return v;
    }

    /**
     * Configures the shared toolbar for this screen: back and add shown, drawer, cart, share,
     * filter and search hidden, menu row visible, title set.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);

        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.VISIBLE);

        ll_menu_root.setVisibility(View.VISIBLE);

        toolbarTextView.setText(ctx.getString(R.string.address_book));
    }


    /**
     * Runs once per created view: wires both add buttons, builds the list and request, then
     * registers the back-stack listener.
     */
    private void initViews() {
        ll_no_address_view = v.findViewById(R.id.ll_no_address_view);
        rl_add_address = v.findViewById(R.id.rl_add_address);
        btn_add_address = v.findViewById(R.id.btn_add_address);
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScreen(new AddAddressFragment(), null);
            }
        });

        // Looked up here as well as in onResume because the click listener must be attached before
        // the first resume.
        fl_add = getActivity().findViewById(R.id.fl_add);
        fl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToScreen(new AddAddressFragment(), null);
            }
        });

        setupRecyclerView();

        // A pop that makes this fragment current again does not rerun onResume's toolbar setup by
        // itself, so this listener restores the toolbar controls.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The manager can be null once the fragment is detached. With a count of zero
                // nothing is checked, and the toolbar is reset only when the fragment now in the
                // container is this one.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_container);
                    if (fragment instanceof AddressBookFragment) {
                        // update your actionbar
                        Log.d("DEBUGAPI", "onBackStackChanged one>>>>");

                        toggleToolbarCtrlsVisibility();

                    }
                }
            }
        });


    }


    /**
     * Uses replace, so this fragment's view is destroyed; going back recreates it through
     * onCreateView, which registers a new listener and fetches again.
     */
    private void goToScreen(Fragment fragment, Bundle args) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (args != null) {
            fragment.setArguments(args);
        }

        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
        // same way as going forward.
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.content_container, fragment).addToBackStack(null).commit();

    }

    /**
     * Clears the shared list first; otherwise each recreated view would append a second copy of
     * the addresses to the old rows.
     */
    private void setupRecyclerView() {
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_addressList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AddressBookAdapter(getActivity(), data_list, new AddressBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AddressDataModel addressDataModel) {

            }
        });
        recyclerView.setAdapter(adapter);


        try {
            call_api_userAddress();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void call_api_userAddress() throws JSONException {
        ProgressBar progressBar;
        // This local spinner is hidden on both success and error, but stays visible if the
        // response fails to parse.
        progressBar = v.findViewById(R.id.spin_kit);

        final String requestBody = new JSONObject().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://store.example/api/userAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);

                        Log.d("DEBUGAPI", "userAddress API >>> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Throws if "data" is missing or is not an array; the catch at the end
                            // then leaves the list empty without showing the empty view.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty array leaves the list empty, saves nothing and shows the
                            // empty-address view.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Each element needs all 17 keys read below; getString throws on a
                                // missing one, so parsing stops at that element, earlier addresses
                                // stay in the list, and nothing is saved.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    AddressDataModel addressDataModel = null;
                                    String id = jsonObject.getString("id");
                                    String country_id = jsonObject.getString("country_id");
                                    String state_id = jsonObject.getString("state_id");
                                    String area_id = jsonObject.getString("area_id");
                                    String country_name = jsonObject.getString("country_name");
                                    String state_name = jsonObject.getString("state_name");
                                    String area_name = jsonObject.getString("area_name");
                                    String block = jsonObject.getString("block");
                                    String street = jsonObject.getString("street");
                                    String avenue = jsonObject.getString("avenue");
                                    String house = jsonObject.getString("house");
                                    String floor = jsonObject.getString("floor");
                                    String title = jsonObject.getString("title");
                                    String is_default = jsonObject.getString("is_default");
                                    String landmark = jsonObject.getString("landmark");
                                    String latitude = jsonObject.getString("latitude");
                                    String longitude = jsonObject.getString("longitude");
                                    addressDataModel = new AddressDataModel(id, country_id, state_id, area_id,
                                            country_name, state_name, area_name, block, street, avenue,
                                            house, floor, title, is_default,landmark,latitude, longitude);

                                    data_list.add(addressDataModel);
                                    // Called once per appended address, so a response of 5
                                    // addresses refreshes the list 5 times.
                                    adapter.notifyDataSetChanged();
                                }


                                //SAVE THE LIST OF ITEM HERE
                                try {
                                    // Runs only after every element has parsed; a save failure is
                                    // logged and the list stays on screen.
                                    mSerializer.save(data_list);
                                } catch (Exception e) {
                                    Log.e("Error Saving Notes", "", e);

                                }


                            } else {
                                ll_no_address_view.setVisibility(View.VISIBLE);
                                rl_add_address.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e("VOLLEY", error.toString());
                        progressBar.setVisibility(View.GONE);
                        // An error response whose body parses as JSON shows the empty view and its
                        // "data" string, and leaves the saved addresses as they are. A failure with
                        // no response just hides the spinner.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    //get bytedata from error object and parse
                                    byte[] errRes = error.networkResponse.data;
                                    String errString;
                                    try {
                                        errString = new String(errRes, "UTF-8");
                                        JSONObject errObj = new JSONObject(errString);

                                        ll_no_address_view.setVisibility(View.VISIBLE);
                                        rl_add_address.setVisibility(View.VISIBLE);
                                        AppHelper.showErrorAlertDialog(ctx, errObj.getString("data"));


                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built fresh on each call, so the current token and device language are read when
                // Volley sends the request.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + api_token);

                // Get the system language
                String current_language = ctx.getResources().getConfiguration().locale.getDisplayName();

                if (current_language.contains("Arabic") || current_language.contains("العربية")) {
                    //Arabic
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // With caching off, each new view fetches fresh data instead of a stored response.
        stringRequest.setShouldCache(false);  //to not cache the data
        // Queued on the shared queue from MySingleton; the callbacks run later, after onCreateView
        // has returned.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


}
