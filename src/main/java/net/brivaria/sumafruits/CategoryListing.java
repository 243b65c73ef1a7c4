/*
 * Shows products as a two-column grid or one-column list, loaded page by page from one of three
 * POST endpoints picked by the "context" and "filter_api" arguments. Each loader runs in browse
 * mode (0) or search mode (1). Each successful response appends its products to data_list,
 * refreshes Product's static catalogue data and requests the next page at offset currentIndex
 * until totalItems is reached. Typing in the activity's search bar cancels pending requests and,
 * after a pause, starts a search chain; empty text restores the browse list kept in
 * master_data_list. Filter choices arrive through FilterFragment's static fields, which a
 * back-stack listener reads before restarting the browse load.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its list and starts the first load in onCreateView, so every new view reloads from offset
 * 0. onResume and onPause only switch toolbar controls that belong to the host activity, not to
 * this fragment's layout.
 */
public class CategoryListing extends Fragment {

    /***** Variable Declarations *****/

    View rootView;
    /**
     * The host activity, captured in onCreateView. Every later use (resources, dialogs, adapter,
     * request headers) relies on it staying attached while responses arrive.
     */
    Context ctx;

    /**
     * Opened under the app package name in private mode. In this class only the API_TOKEN entry is
     * read from it.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    private RecyclerView recyclerView;
    SweetAlertDialog sweetAlertDialog;

    FragmentManager fragmentManager;

    /**
     * These frame layouts sit in the activity's toolbar and content area, not in rootView. Most
     * are looked up again in onResume, so each resume works on the activity's current views.
     */
    FrameLayout fl_content_container;
    FrameLayout fl_drawer;
    FrameLayout fl_search;
    FrameLayout fl_shoppingcart;
    FrameLayout fl_close_left;
    FrameLayout fl_back;
    FrameLayout fl_share;

    TextView toolbarTextView;
    TextView tv_product_details_title;
    TextView tv_products_count;

    ImageView iv_grid;
    ImageView iv_list;
    ProgressBar pb_spinner;

    SearchView searchView;
    AutoCompleteTextView searchView_actv;
    LinearLayout ll_search;

    /**
     * Shared with CategoryListingAdapter. The grid and list buttons switch its span count between
     * 2 and 1.
     */
    GridLayoutManager mLayoutManager;
    private CategoryListingAdapter adapter;
    /**
     * The list the adapter is built with. Depending on what ran last, it holds browse pages,
     * search pages or a copy of master_data_list.
     */
    private List<Product> data_list;
    /**
     * Holds only products from browse-mode (mode 0) responses. A finished search can therefore be
     * undone by copying this list back into data_list, with no network call.
     */
    private List<Product> master_data_list =  new ArrayList<>();
    /**
     * Only the most recent page's request is held here, because each chained page overwrites the
     * field. The section and category loaders share it, while the offers loader uses
     * offersRequest.
     */
    StringRequest productRequest;
    StringRequest offersRequest;
    FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * 0 means a grid with two columns and 1 means a list with one column. The icon click handlers
     * act only when this state actually changes.
     */
    int flag_toggle_grid_list = 0;
    /**
     * Top margin for the content container. initViews turns these 50 dp into pixels, and
     * showAppBar applies the result.
     */
    final int sizeInDP = 50;
    int marginInPx = 0;

    Button btn_sortBy;

    /**
     * These are filled from the fragment arguments. context and filter_api pick the endpoint in
     * setupRecyclerViewDataFlow, secid is sent as secid or catid, and section_title becomes the
     * toolbar title.
     */
    String context = "";
    String secid = "";
    String section_title = "";
    String api_token = "";
    /**
     * Never reassigned in this class, so it stays "0", and both the first load and every filter
     * reload start at the first page. The loaders' offset parameters shadow this field.
     */
    String offset = "0";
    /**
     * Static, so every instance shares it. Mode 1 request bodies send it as "sq". It is set on
     * each keystroke, before the debounced search builds its request, so the request reads the
     * latest text.
     */
    public static String search_keywords = "";
    /**
     * Offset of the next page. Each loader sets it from its offset argument, and each non-empty
     * response adds the page length. Inside a response, a value of 0 marks the first page of a
     * chain.
     */
    int currentIndex = 0;

    /**
     * Filter values copied from FilterFragment's static fields. They go only into browse-mode
     * bodies, and only when not empty, so an empty value leaves that filter out of the request.
     */
    String product_sort_by = "";
    String product_per_page = "";
    String filter_by_color = "";
    String filter_by_size = "";
    String rangeprice = "";
    String filter_api = "";

    /**
     * 0 shows the normal toolbar (drawer, search icon, cart) and 1 shows the search bar with its
     * close button. toggleToolbarCtrlsVisibility applies this flag.
     */
    int flag_internal_context = 0;


    /***** Lifecycle and UI thread Methods *****/

    @Override
    public void onResume() {
        // The controls belong to the activity, so they are found again on each resume before their
        // visibility is set. toolbarTextView and ll_search were assigned in onCreateView, which
        // runs before the first onResume.
        super.onResume();

        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_close_left = getActivity().findViewById(R.id.fl_close_left);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        tv_product_details_title = getActivity().findViewById(R.id.tv_product_details_title);

        toggleToolbarCtrlsVisibility();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.category_listing_screen, container, false);

        ctx = this.getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        api_token = sharedPrefs.getString("API_TOKEN",null);

        // Bundle.getString yields null for a missing key, so any of these fields can end up null
        // here.
        if(getArguments() != null) {
            context =  getArguments().getString("context");
            secid =  getArguments().getString("secid");
            section_title =  getArguments().getString("section_title");
            filter_api =  getArguments().getString("filter_api");
            Log.d("DEBUGAPI","filter_api  >>> " + filter_api);
            Log.d("DEBUGAPI","context  >>> " + context);
            Log.d("DEBUGAPI","secid  >>> " + secid);
            Log.d("DEBUGAPI","section_title  >>> " + section_title);
        }

        // initViews also sends the first page request. Volley delivers its response later on the
        // main thread, after toolbarTextView below has been set.
        initViews();

        // toolbar_title belongs to the activity. toggleToolbarCtrlsVisibility sets this title
        // again on each resume in the normal state.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(section_title);


        return rootView;
    }

    /**
     * Flag 0 hides the search bar, close, share, back and detail title, shows drawer, search and
     * cart, and resets the title to section_title. Flag 1 swaps drawer, cart and search for the
     * search bar and close button, and leaves share, back and the detail title as they were.
     */
    private void toggleToolbarCtrlsVisibility() {
        if(flag_internal_context == 0) {
            ll_search.setVisibility(View.GONE);
            fl_close_left.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_back.setVisibility(View.GONE);
            tv_product_details_title.setVisibility(View.GONE);

            fl_drawer.setVisibility(View.VISIBLE);
            fl_search.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
            toolbarTextView.setText(section_title);
        } else {
            fl_drawer.setVisibility(View.GONE);
            fl_shoppingcart.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);

            fl_close_left.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        // Resets the toolbar to the normal state before another screen covers this one. Unlike
        // flag 0 in toggleToolbarCtrlsVisibility, it also hides the search icon; onResume shows it
        // again.
        flag_internal_context = 0;
        ll_search.setVisibility(View.GONE);
        fl_close_left.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);

        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.VISIBLE);
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        // The next onCreateView adds the back-stack listener again.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }


    /**
     * Views found through getActivity() belong to the activity's toolbar or content area. The rest
     * come from this fragment's own layout.
     */
    private void initViews() {
        fl_content_container = getActivity().findViewById(R.id.content_container);
        pb_spinner = rootView.findViewById(R.id.pb_spinner);
        ll_search = getActivity().findViewById(R.id.ll_search);
        searchView = getActivity().findViewById(R.id.searchView);
        iv_grid = rootView.findViewById(R.id.iv_grid);
        iv_list = rootView.findViewById(R.id.iv_list);
        btn_sortBy = rootView.findViewById(R.id.btn_sortBy);
        tv_products_count = rootView.findViewById(R.id.tv_products_count);


        // Builds the adapter and already sends the first browse request, so the click handlers
        // below are attached while that request is in flight.
        setupGridRecyclerView();
        // Sets FilterFragment's static MAX_PRICE back to 0 each time this view is built.
        FilterFragment.MAX_PRICE = 0;
        // For example, at a display density of 2.0 the 50 dp become 100 px, and at 3.0 they become
        // 150 px.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources().getDisplayMetrics());
        iv_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("DEBUGAPI","GRID STATE CLICKED!!!");
                // Acts only while the list layout is showing. It swaps both icons, returns to two
                // columns and rebinds every item with notifyDataSetChanged.
                if(flag_toggle_grid_list == 1) {
                    iv_list.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_list));
                    iv_grid.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_grid));
                    flag_toggle_grid_list = 0;
                    mLayoutManager.setSpanCount(2);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        iv_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the grid handler. From grid state it selects the list icon, drops to
                // one column and rebinds all items.
                if(flag_toggle_grid_list == 0) {
                    iv_list.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_list_selected));
                    iv_grid.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_grid_notselected));
                    flag_toggle_grid_list = 1;
                    mLayoutManager.setSpanCount(1);
                    adapter.notifyDataSetChanged();

                }
            }
        });


        // Reassigned here because onResume, which also sets it, has not yet run when onCreateView
        // calls initViews.
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap calls setupSearchView again, which sets its listeners again. Each
                // setter replaces the previous listener, so they do not pile up.
                flag_internal_context = 1;
                toggleToolbarCtrlsVisibility();
                setupSearchView();
            }
        });

        fl_close_left = getActivity().findViewById(R.id.fl_close_left);
        fl_close_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the normal toolbar, whose toggle resets the title to section_title. If
                // the shown list differs in size from master_data_list, a search result is on
                // screen and the title says so instead. For example, 40 browse products and 3
                // found gives the search-results title, while 40 and 40 keeps the section title.
                flag_internal_context = 0;
                toggleToolbarCtrlsVisibility();
                if(master_data_list.size() != data_list.size()) {
                    toolbarTextView.setText(ctx.getResources().getString(R.string.search_results));
                }
            }
        });

        // Opens FilterFragment with this fragment's context. The chosen values do not come back
        // through this call; they arrive through FilterFragment's static fields, which the
        // back-stack listener reads once this fragment is on top again.
        btn_sortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("context",context);
                Log.d("DEBUGAPI","context  >>> " + context);
                AppHelper.openScreenUp(ctx,new FilterFragment(),bundle);
            }
        });

        // Registered once per created view; onDestroyView removes it.
        setupOnBackStackChangedListener();


    }


    /**
     * Expands the search view and styles its text. The suggestion field is reached by child index
     * (0, then 2, then 1, then 0), so this method depends on SearchView's internal view tree
     * having exactly that shape.
     */
    private void setupSearchView() {

        searchView.setIconified(false);
        LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
        LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
        searchView_actv = (AutoCompleteTextView) linearLayout3.getChildAt(0);
        searchView_actv.setTextSize(14);
        // Picking a suggestion clears the shown items and puts its text into the query. That text
        // change reaches onQueryTextChange, which restarts the debounced search for the new text.
        searchView_actv.setOnItemClickListener((parent, view, position, id) -> {
            adapter.clear();
            searchView.setQuery(parent.getItemAtPosition(position).toString(), true);
        });

        // The query text field, found by its AppCompat id, gets the dark gray text color.
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setTextColor( getResources().getColor(R.color.darkgray) );



        // Close button inside the search view, found by the search_close_btn id. The listener set
        // below takes the place of the view's own clear action.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Emptying the text also passes through onQueryTextChange. The count set to 0 here
                // is then overwritten when the browse list is copied back from master_data_list,
                // with its size shown.
                adapter.clear();
                editText.setText("");
                editText.requestFocus();
                setProductTotalCountText(0);
                resetAdapterDataSetToMaster();

            }
        });



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submission to SearchView's default handling. Loading is
            // driven only by text changes.
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Stored in the static field that the search-mode request body reads when the
                // debounced run builds it.
                search_keywords = newText;
                // Drops the runnable posted for the previous keystroke, so only the last keystroke
                // in a burst of typing can start a search.
                handler.removeCallbacks(input_finish_checker);
                data_list.clear();
                adapter.clear();
                // Cancels the pending request of any endpoint so its pages are not appended to
                // the list that was just cleared for the new text. A browse load cut short this
                // way leaves master_data_list incomplete, so it is emptied and loaded again when
                // the text is cleared.
                if(productRequest != null) productRequest.cancel();
                if(offersRequest != null) offersRequest.cancel();
                // init == 1 means a browse chain that showed the loading dialog had not finished.
                // Resetting it lets the next browse load from offset 0 show the dialog again.
                if(init == 1) {
                    init = 0;
                    master_data_list.clear();
                }

                // The count label reads 0 while the list is empty. The first search response
                // replaces it with the server's totalItems.
                setProductTotalCountText(0);
                // Empty text restores the full listing from master_data_list with no network call,
                // or loads it again when a search emptied it.
                if(AppHelper.isEmptyString(newText)) {
                    pb_spinner.setVisibility(View.GONE);
                    if(master_data_list.isEmpty()) setupRecyclerViewDataFlow("0",0); else resetAdapterDataSetToMaster();
                } else {
                    // The spinner stays visible until the first search page answers or a request
                    // fails. last_text_edit records this keystroke for input_finish_checker, which
                    // is posted to run after delay.
                    pb_spinner.setVisibility(View.VISIBLE);
                    if(newText.length() > 0){
                        last_text_edit = System.currentTimeMillis();
                        handler.postDelayed(input_finish_checker, delay);
                    }
                }
                return true;
            }
        });


    }


    /**
     * With delay at 1000 ms and this 500 ms margin, input_finish_checker searches only if at least
     * 500 ms have passed since the last edit. Each post is delayed by a full second, so the check
     * passes whenever the run was not removed first.
     */
    final int MAGIC_THRESHOLD = 500;
    long delay = 1000; // 1 seconds after user stops typing
    long last_text_edit = 0;
    /**
     * Created along with the fragment, so it posts to the Looper of the thread that constructs the
     * fragment; the debounced search runs there.
     */
    Handler handler =  new Handler();

    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // Example: a last edit at 10,000 ms gives a run near 11,000 ms. That exceeds 10,000 +
            // 1000 - 500 = 10,500, so the search starts.
            if (System.currentTimeMillis() > (last_text_edit + delay - MAGIC_THRESHOLD)) {
                Log.d("DEBUGAPI","input_finish_checker  >>> " + input_finish_checker);
                // Runs in search mode from the first page. The loader picks the search endpoint
                // and sends search_keywords as the query.
                setupRecyclerViewDataFlow("0",1);
            }
        }


    };


    /**
     * Runs on every back-stack change, but acts only when the back stack is not empty and this
     * fragment is the one in content_container, for example after FilterFragment is popped. It
     * then restores the toolbar and top margin, and applies FilterFragment's values if
     * Filter_State is 1.
     */
    private void setupOnBackStackChangedListener() {

        getFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {

                        // The listener can fire after this fragment is detached, when
                        // getFragmentManager() returns null.
                        if (getFragmentManager() == null) {
                            return;
                        }
                        // This is a count, not an index; with zero entries the listener does
                        // nothing.
                        int lastBackStackIndex = getFragmentManager().getBackStackEntryCount();
                        if (lastBackStackIndex > 0) {
                            Fragment fragment = getFragmentManager().findFragmentById(R.id.content_container);
                            if(fragment != null) {
                                if (fragment == CategoryListing.this) {
                                    Log.d("DEBUGAPI","onBackStackChanged one>>>>");
                                    toggleToolbarCtrlsVisibility();
                                    showAppBar();
                                    if(FilterFragment.Filter_State == 1) {
                                        Log.d("DEBUGAPI","FilterFragment.FilterState 1>>>>");
                                        // The values are copied into fields because the loaders
                                        // read these fields, not FilterFragment, when building
                                        // each page's body.
                                        product_sort_by = FilterFragment.Filter_Sort;
                                        filter_by_color = FilterFragment.Filter_By_Color;
                                        filter_by_size = FilterFragment.Filter_By_Size;
                                        rangeprice = FilterFragment.Filter_By_RangePrice;
                                        // Both lists are emptied, so filtered pages replace the
                                        // old listing rather than extend it. Emptying
                                        // master_data_list means that clearing a later search
                                        // shows the filtered listing.
                                        data_list.clear();
                                        master_data_list.clear();
                                        adapter.notifyDataSetChanged();

                                        setProductTotalCountText(0);


                                        // The endpoint here follows FilterFragment.Filter_Context
                                        // rather than this fragment's own context field. Otherwise
                                        // the routing matches setupRecyclerViewDataFlow.
                                        if(FilterFragment.Filter_Context != null && FilterFragment.Filter_Context.equalsIgnoreCase("MenuFragment")) {
                                            Log.d("DEBUGAPI","FilterFragment.FilterState MenuFragment>>>>");
                                            if(!AppHelper.isEmptyString(filter_api) && filter_api.equalsIgnoreCase("offers")) {
                                                try {
                                                    // offset is the field, which is always "0", so the
                                                    // filtered load starts from the first page in browse
                                                    // mode.
                                                    call_api_getOffers(offset,0);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    call_api_getProducts(offset,0);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            try {
                                                call_api_getSectionsProducts(offset,0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }


    private void showAppBar() {
        // Shifts the content container down by marginInPx so it sits below the app bar.
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
    }

    /**
     * Only views whose layout params are MarginLayoutParams get the margins; other views are left
     * untouched. requestLayout makes the new margins take effect.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Creates a fresh data_list for a new adapter each time the view is built, wires the
     * two-column layout manager and sends the first browse request.
     */
    private void setupGridRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        data_list = new ArrayList<>();
        // A view built again loads the listing again, so the master copy starts empty too.
        master_data_list.clear();
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        adapter = new CategoryListingAdapter(ctx,data_list,mLayoutManager);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        setupRecyclerViewDataFlow(offset,0);

    }



    /**
     * Routes a load. Context "MenuFragment" (any case) with filter_api "offers" goes to
     * call_api_getOffers. "MenuFragment" with any other filter_api goes to call_api_getProducts.
     * Any other context goes to call_api_getSectionsProducts. A JSONException while building the
     * request body is only printed, and no request is sent.
     */
    private void setupRecyclerViewDataFlow(String offset, int mode) {

        if(!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("MenuFragment")) {

          if(!AppHelper.isEmptyString(filter_api) && filter_api.equalsIgnoreCase("offers")) {
                try {
                    call_api_getOffers(offset,mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    call_api_getProducts(offset,mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                call_api_getSectionsProducts(offset,mode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set to 1 by the first browse call that shows the loading dialog. It stays 1 until that chain
     * ends or fails, or a text change resets it, and while it is 1 later calls at offset 0 open no
     * further dialog.
     */
    int init = 0;

    /**
     * Sends one page request and, from its response, the next, so one call loads the whole result
     * set page by page. Mode 0 posts secid, offset and any non-empty filters to the section
     * products endpoint; mode 1 posts sq and offset to the search endpoint. The offset is sent as
     * the string it arrived as.
     */
    private void call_api_getSectionsProducts(String offset, int mode) throws JSONException {

        // Every caller passes "0" or String.valueOf of a count, so this string is always numeric.
        currentIndex = Integer.parseInt(offset);

        // The blocking dialog appears only for the first browse page. Search pages use pb_spinner,
        // and later pages show nothing new.
        if(currentIndex == 0 && mode == 0 && init == 0) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
            init = 1;
        }

        // All three loaders send mode 1 to the same search endpoint with the same body, so search
        // results do not depend on which browse endpoint is in use.
        String json_url = mode == 0 ? "https://store.example/api/getSectionsProducts" : "https://store.example/api/searchResults";
        Log.d("DEBUGAPI","json_url  >>> " + json_url);
        JSONObject jsonBody = new JSONObject();
        if(mode == 0) {
            Log.d("DEBUGAPI","secid  >>> " + secid);
            jsonBody.put("secid", secid);
            jsonBody.put("offset", offset);
            if(!AppHelper.isEmptyString(product_sort_by)) { jsonBody.put("product_sort_by",product_sort_by); Log.d("DEBUGAPI","product_sort_by  >>> " + product_sort_by); }
            if(!AppHelper.isEmptyString(filter_by_color)) { jsonBody.put("filter_by_color",filter_by_color); Log.d("DEBUGAPI","filter_by_color  >>> " + filter_by_color); }
            if(!AppHelper.isEmptyString(filter_by_size))  { jsonBody.put("filter_by_size",filter_by_size); Log.d("DEBUGAPI","filter_by_size  >>> " + filter_by_size); }
            if(!AppHelper.isEmptyString(rangeprice)) { jsonBody.put("rangeprice",rangeprice); Log.d("DEBUGAPI","rangeprice  >>> " + rangeprice); }
        } else {
            jsonBody.put("sq",search_keywords);
            jsonBody.put("offset", offset);
        }
        Log.d("DEBUGAPI","jsonBody  >>> " + jsonBody);
        final String requestBody = jsonBody.toString();
        // Volley delivers both callbacks on the main thread, so touching views and lists here
        // needs no extra synchronisation.
        productRequest =  new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // When no other load has started since, currentIndex still equals the offset this
                // request was sent with, so 0 identifies the first page. Browse mode then closes
                // the dialog, and search mode hides the spinner.
                if(currentIndex == 0 && mode == 0) {
                    sweetAlertDialog.dismiss();
                } else if(currentIndex == 0 && mode == 1) {
                    pb_spinner.setVisibility(View.GONE);
                }

                if(mode == 0) { Log.d("DEBUGAPI","getSectionsProducts API >>> " + response); } else { Log.d("DEBUGAPI","searchResults API >>> " + response); }

                Log.d("DEBUGAPI","getSectionsProducts API >>> " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject data = jObj.getJSONObject("data");
                    JSONArray productLists = data.getJSONArray("productLists");
                    JSONArray productCategoriesLists = data.getJSONArray("productCategoriesLists");
                    JSONArray prodColors = data.getJSONArray("prodColors");
                    JSONArray prodSizes = data.getJSONArray("prodSizes");
                    // "cattags" may come as an object or an array. The object branch keeps only
                    // string values, and the array branch reads every element as a string.
                    Object cat = data.get("cattags");
                    JSONObject catsTagsJson = null;
                    JSONArray catsTagsJsonArray = null;
                    if(data != null && cat instanceof JSONObject) {
                        catsTagsJson = (JSONObject) cat;
                    } else {
                        catsTagsJsonArray = (JSONArray) cat;
                    }



                    // The price ranges go to a static Product field. The count label shows the
                    // server's totalItems, not how many products have arrived so far.
                    String retailPriceRanges = data.getString("retailPriceRanges");
                    String totalItems = data.getString("totalItems");
                    Product.retailPriceRanges = retailPriceRanges;
                    tv_products_count.setText(totalItems + " " + ctx.getResources().getString(R.string.products));

                    // An empty page appends nothing and leaves currentIndex and the static
                    // catalogue lists as they were.
                    if(productLists != null && productLists.length() > 0) {


                        // Advances by the page size. Example: with totalItems 45 and pages of 20,
                        // the offsets are 0, 20 and 40. After the third page currentIndex is 45,
                        // which is not below 45, so the chain ends and init goes back to 0.
                        currentIndex = currentIndex + productLists.length();

                        for(int i = 0 ; i < productLists.length();i++) {

                            JSONObject productObj = productLists.getJSONObject(i);


                            String _id = productObj.getString("id");
                            String _title = productObj.getString("title");
                            String _is_attribute = productObj.getString("is_attribute");
                            String _is_stock = productObj.getString("is_stock");
                            String _caption_title = productObj.getString("caption_title");
                            String _caption_color = productObj.getString("caption_color");
                            String _sku_no = productObj.getString("sku_no");
                            String _quantity = productObj.getString("quantity");
                            String _item_code = productObj.getString("item_code");
                            String _retail_price = productObj.getString("retail_price");
                            String _old_price = productObj.getString("old_price");
                            String _image = productObj.getString("image");
                            String _rolloverImage = productObj.getString("rolloverImage");
                            String _is_wish_item = productObj.getString("is_wish_item");
                            String _countdown_date = "";
                            // Only countdown_date may be absent, and it then defaults to an empty
                            // string. Any other missing key throws, which ends parsing of this
                            // page, keeps the page's earlier products in the list and requests no
                            // further page.
                            if(productObj.has("countdown_date")) _countdown_date = productObj.getString("countdown_date");

                            Product newProduct =  new Product(_id,_title,_is_attribute,_is_stock,_caption_title,_caption_color,_sku_no,_quantity,_item_code,_retail_price,_old_price,_image,_rolloverImage,_is_wish_item,_countdown_date);
                            // Search results go only to data_list, so master_data_list keeps just
                            // the browse listing.
                            if(mode == 0) master_data_list.add(newProduct);
                            data_list.add(newProduct);
                            adapter.notifyDataSetChanged();

                        }

                        // Product.prodCategories, prodSizes, prodColors and prodTags are emptied
                        // on every non-empty page before the Category, Size, Color and Tag
                        // constructors run. The objects these calls create are not stored by this
                        // code.
                        Product.prodCategories.clear();
                        if(productCategoriesLists != null && productCategoriesLists.length() > 0) {
                            for(int j = 0 ; j < productCategoriesLists.length(); j++) {
                                JSONObject catObj = productCategoriesLists.getJSONObject(j);

                                String id = catObj.getString("id");
                                String name_en = catObj.getString("name_en");
                                String name_ar = catObj.getString("name_ar");

                                new Product.Category(id,name_en,name_ar);

                            }
                        }


                        Product.prodSizes.clear();
                        if(prodSizes != null && prodSizes.length() > 0) {
                            for(int k = 0 ; k < prodSizes.length(); k++) {
                                JSONObject sizeObj = prodSizes.getJSONObject(k);

                                String id = sizeObj.getString("id");
                                String pid = sizeObj.getString("pid");
                                String size_id = sizeObj.getString("size_id");
                                String product_id = sizeObj.getString("product_id");
                                String is_active = sizeObj.getString("is_active");
                                String title_en = sizeObj.getString("title_en");


                                // The section products response is parsed with a six-argument Size
                                // constructor: id, pid, size_id, product_id, is_active, title_en.
                                // The offers and products loaders also read category_id and call a
                                // seven-argument form in a different order.
                                new Product.Size(id,pid,size_id,product_id,is_active,title_en);

                            }
                        }


                        Product.prodColors.clear();
                        if(prodColors != null && prodColors.length() > 0) {
                            for(int l = 0 ; l < prodColors.length(); l++) {
                                JSONObject colorObj = prodColors.getJSONObject(l);

                                String id = colorObj.getString("id");
                                String color_name_en = colorObj.getString("color_name_en");
                                String color_name_ar = colorObj.getString("color_name_ar");
                                String color_code = colorObj.getString("color_code");
                                String colorImage = colorObj.getString("colorImage");

                                new Product.Color(id,color_name_en,color_name_ar,color_code,colorImage);

                            }
                        }

                        Product.prodTags.clear();
                        // A JSONObject takes priority; the array is read only when cattags was not
                        // an object.
                        if(catsTagsJson != null) {
                            Iterator key = catsTagsJson.keys();
                            while (key.hasNext()) {
                                String keyStr = (String) key.next();

                                if(catsTagsJson.get(keyStr) instanceof String) {

                                    String keyvalue = catsTagsJson.getString(keyStr);

                                    new Product.Tag(keyvalue);

                                }
                            }
                        } else {
                            if(catsTagsJsonArray != null && catsTagsJsonArray.length() > 0) {
                                for(int l = 0 ; l < catsTagsJsonArray.length(); l++) {
                                    // getString turns a non-string element into its string form,
                                    // so numbers in the array become tags too.
                                    String keyvalue = catsTagsJsonArray.getString(l);


                                    new Product.Tag(keyvalue);

                                }
                            }
                        }

                    }

                    // Filter_State goes back to 0 so the back-stack listener does not apply the
                    // same filter again and restart the load. Chains the next page at offset
                    // currentIndex. If the first page has no products, currentIndex stays 0 and
                    // the chain stops.
                    FilterFragment.Filter_State = 0;
                    if(currentIndex > 0 && Integer.parseInt(totalItems) > currentIndex){
                        call_api_getSectionsProducts(String.valueOf(currentIndex),mode);
                    } else {
                        // The chain has finished, or its first page was empty, so the next browse
                        // load from offset 0 may show the dialog again.
                        init = 0;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed page, the dialog and spinner are closed and init is reset. If the
                // server sent a body, it is parsed as JSON and its "data" string is shown in an
                // error dialog; decoding or parsing failures are only printed. No next page is
                // requested from here.
                Log.e("VOLLEY", error.toString());

                sweetAlertDialog.dismiss();
                pb_spinner.setVisibility(View.GONE);
                init = 0;
                if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject msg = new JSONObject(responseBody);
                        new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error...")
                                .setContentText(msg.getString("data"))
                                .show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON, matching the bytes that getBody returns.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                // Sends "ar" when the device locale's display name contains either of the two
                // words checked, and "en" otherwise. The header is worked out again for each page
                // request.
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية") ) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

        };
        // Turns off Volley's response cache for this request, so every page and search is fetched
        // from the network.
        productRequest.setShouldCache(false);
        // Queued on the request queue obtained from MySingleton for the activity. The callbacks
        // above run later, once the response or error is delivered.
        MySingleton.getInstance(getActivity()).addToRequestque(productRequest);

    }

    /**
     * Runs the same page chain as call_api_getSectionsProducts, but for offers. Mode 0 posts catid
     * 0 with offset and filters instead of secid, and mode 1 is the shared search request.
     * Products and the static catalogue data are parsed the same way, except sizes.
     */
    private void call_api_getOffers(String offset, int mode) throws JSONException {

        Log.d("DEBUGAPI","inside call_api_getOffers  >>> ");
        Log.d("DEBUGAPI","------------------------------- >>> ");

        currentIndex = Integer.parseInt(offset);

        if(currentIndex == 0 && mode == 0 && init == 0) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
            init = 1;
        }

        String json_url = mode == 0 ? "https://store.example/api/getOffers" : "https://store.example/api/searchResults";
        Log.d("DEBUGAPI","json_url  >>> " + json_url);
        JSONObject jsonBody = new JSONObject();
        if(mode == 0) {
            Log.d("DEBUGAPI","catid  >>> " + 0);
            // catid is fixed at 0 here and sent as a number, while the products loader sends secid
            // as catid.
            jsonBody.put("catid", 0);
            jsonBody.put("offset", offset);
            if(!AppHelper.isEmptyString(product_sort_by)) { jsonBody.put("product_sort_by",product_sort_by);  Log.d("DEBUGAPI","product_sort_by  >>> " + product_sort_by); }
            if(!AppHelper.isEmptyString(filter_by_color)) { jsonBody.put("filter_by_color",filter_by_color);  Log.d("DEBUGAPI","filter_by_color  >>> " + filter_by_color); }
            if(!AppHelper.isEmptyString(filter_by_size))  { jsonBody.put("filter_by_size",filter_by_size);  Log.d("DEBUGAPI","filter_by_size  >>> " + filter_by_size); }
            if(!AppHelper.isEmptyString(rangeprice)) { jsonBody.put("rangeprice",rangeprice);  Log.d("DEBUGAPI","rangeprice  >>> " + rangeprice); }
        } else {
            jsonBody.put("sq", search_keywords);
            jsonBody.put("offset", offset);
        }

        final String requestBody = jsonBody.toString();
        Log.d("DEBUGAPI","jsonBody  >>> " + jsonBody);
        // Kept in a field so the text-change listener can cancel it.
        offersRequest =  new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(currentIndex == 0 && mode == 0) {
                    sweetAlertDialog.dismiss();
                } else if(currentIndex == 0 && mode == 1) {
                    pb_spinner.setVisibility(View.GONE);
                }

                if(mode == 0) { Log.d("DEBUGAPI","getOffers API >>> " + response); } else { Log.d("DEBUGAPI","searchResults API >>> " + response); }


                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject data = jObj.getJSONObject("data");
                    JSONArray productLists = data.getJSONArray("productLists");
                    JSONArray productCategoriesLists = data.getJSONArray("productCategoriesLists");
                    JSONArray prodSizes = data.getJSONArray("prodSizes");
                    JSONArray prodColors = data.getJSONArray("prodColors");
                    Object cat = data.get("cattags");
                    JSONObject catsTagsJson = null;
                    JSONArray catsTagsJsonArray = null;
                    if(data != null && cat instanceof JSONObject) {
                        catsTagsJson = (JSONObject) cat;
                    } else {
                        catsTagsJsonArray = (JSONArray) cat;
                    }


                    String retailPriceRanges = data.getString("retailPriceRanges");
                    String totalItems = data.getString("totalItems");
                    Product.retailPriceRanges = retailPriceRanges;
                    tv_products_count.setText(totalItems + " " + ctx.getResources().getString(R.string.products));

                    if(productLists != null && productLists.length() > 0) {

                        currentIndex = currentIndex + productLists.length();

                        for(int i = 0 ; i < productLists.length();i++) {

                            JSONObject productObj = productLists.getJSONObject(i);

                            String _id = productObj.getString("id");
                            String _title = productObj.getString("title");
                            String _is_attribute = productObj.getString("is_attribute");
                            String _is_stock = productObj.getString("is_stock");
                            String _caption_title = productObj.getString("caption_title");
                            String _caption_color = productObj.getString("caption_color");
                            String _sku_no = productObj.getString("sku_no");
                            String _quantity = productObj.getString("quantity");
                            String _item_code = productObj.getString("item_code");
                            String _retail_price = productObj.getString("retail_price");
                            String _old_price = productObj.getString("old_price");
                            String _image = productObj.getString("image");
                            String _rolloverImage = productObj.getString("rolloverImage");
                            String _is_wish_item = productObj.getString("is_wish_item");
                            String _countdown_date = "";
                            if(productObj.has("countdown_date")) _countdown_date = productObj.getString("countdown_date");

                            Product newProduct =  new Product(_id,_title,_is_attribute,_is_stock,_caption_title,_caption_color,_sku_no,_quantity,_item_code,_retail_price,_old_price,_image,_rolloverImage,_is_wish_item,_countdown_date);
                            if(mode == 0) master_data_list.add(newProduct);
                            data_list.add(newProduct);
                            adapter.notifyDataSetChanged();

                        }

                        Product.prodCategories.clear();
                        if(productCategoriesLists != null && productCategoriesLists.length() > 0) {
                            for(int j = 0 ; j < productCategoriesLists.length(); j++) {
                                JSONObject catObj = productCategoriesLists.getJSONObject(j);

                                String id = catObj.getString("id");
                                String name_en = catObj.getString("name_en");
                                String name_ar = catObj.getString("name_ar");

                                new Product.Category(id,name_en,name_ar);

                            }
                        }


                        Product.prodSizes.clear();
                        if(prodSizes != null && prodSizes.length() > 0) {
                            for(int k = 0 ; k < prodSizes.length(); k++) {
                                JSONObject sizeObj = prodSizes.getJSONObject(k);

                                String product_id = sizeObj.getString("product_id");
                                String category_id = sizeObj.getString("category_id");
                                String pid = sizeObj.getString("pid");
                                String size_id = sizeObj.getString("size_id");
                                String id = sizeObj.getString("id");
                                String is_active = sizeObj.getString("is_active");
                                String title_en = sizeObj.getString("title_en");


                                // Seven-argument Size form, matching this response's size objects,
                                // which carry category_id.
                                new Product.Size(product_id,category_id,pid,size_id,id,is_active,title_en);

                            }
                        }


                        Product.prodColors.clear();
                        if(prodColors != null && prodColors.length() > 0) {
                            for(int l = 0 ; l < prodColors.length(); l++) {
                                JSONObject colorObj = prodColors.getJSONObject(l);

                                String id = colorObj.getString("id");
                                String color_name_en = colorObj.getString("color_name_en");
                                String color_name_ar = colorObj.getString("color_name_ar");
                                String color_code = colorObj.getString("color_code");
                                String colorImage = colorObj.getString("colorImage");

                                new Product.Color(id,color_name_en,color_name_ar,color_code,colorImage);

                            }
                        }

                        Product.prodTags.clear();
                        if(catsTagsJson != null) {
                            Iterator key = catsTagsJson.keys();
                            while (key.hasNext()) {
                                String keyStr = (String) key.next();

                                if(catsTagsJson.get(keyStr) instanceof String) {

                                    String keyvalue = catsTagsJson.getString(keyStr);

                                    new Product.Tag(keyvalue);

                                }
                            }
                        } else {
                            if(catsTagsJsonArray != null && catsTagsJsonArray.length() > 0) {
                                for(int l = 0 ; l < catsTagsJsonArray.length(); l++) {
                                    String keyvalue = catsTagsJsonArray.getString(l);


                                    new Product.Tag(keyvalue);

                                }
                            }
                        }

                    }


                    // Same end-of-chain rule as the section loader: Filter_State is cleared, then
                    // the chain continues at currentIndex while it is below totalItems.
                    FilterFragment.Filter_State = 0;
                    if(currentIndex > 0 && Integer.parseInt(totalItems) > currentIndex){
                        call_api_getOffers(String.valueOf(currentIndex),mode);
                    } else {
                        init = 0;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());

                sweetAlertDialog.dismiss();
                pb_spinner.setVisibility(View.GONE);
                init = 0;
                if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject msg = new JSONObject(responseBody);
                        new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error...")
                                .setContentText(msg.getString("data"))
                                .show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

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
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية") ) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

        };
        offersRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(offersRequest);

    }


    /**
     * Page chain for a category's products. Mode 0 posts secid as catid, with offset and filters,
     * to the products endpoint; mode 1 is the shared search request. Parsing matches
     * call_api_getOffers, including the seven-argument Size form. The request is stored in
     * productRequest, the same field the section loader uses.
     */
    private void call_api_getProducts(String offset, int mode) throws JSONException {


        Log.d("DEBUGAPI","inside call_api_getProducts  >>> ");
        Log.d("DEBUGAPI","------------------------------- >>> ");


        currentIndex = Integer.parseInt(offset);

        if(currentIndex == 0 && mode == 0 && init == 0) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
            init = 1;
        }

        String json_url = mode == 0 ? "https://store.example/api/getProducts" : "https://store.example/api/searchResults";
        Log.d("DEBUGAPI","json_url  >>> " + json_url);
        JSONObject jsonBody = new JSONObject();
        if(mode == 0) {
            Log.d("DEBUGAPI","catid  >>> " + secid);
            // secid is sent under the key catid here, as a string, while the section loader sends
            // it as secid.
            jsonBody.put("catid", secid);
            jsonBody.put("offset", offset);
            if(!AppHelper.isEmptyString(product_sort_by)) { jsonBody.put("product_sort_by",product_sort_by); Log.d("DEBUGAPI","product_sort_by  >>> " + product_sort_by); }
            if(!AppHelper.isEmptyString(filter_by_color)) { jsonBody.put("filter_by_color",filter_by_color); Log.d("DEBUGAPI","filter_by_color  >>> " + filter_by_color); }
            if(!AppHelper.isEmptyString(filter_by_size))  { jsonBody.put("filter_by_size",filter_by_size); Log.d("DEBUGAPI","filter_by_size  >>> " + filter_by_size); }
            if(!AppHelper.isEmptyString(rangeprice)) { jsonBody.put("rangeprice",rangeprice); Log.d("DEBUGAPI","rangeprice  >>> " + rangeprice); }
        } else {
            jsonBody.put("sq",search_keywords);
            jsonBody.put("offset", offset);
        }

        Log.d("DEBUGAPI","jsonBody  >>> " + jsonBody);
        final String requestBody = jsonBody.toString();
        productRequest =  new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(currentIndex == 0 && mode == 0) {
                    sweetAlertDialog.dismiss();
                } else if(currentIndex == 0 && mode == 1) {
                    pb_spinner.setVisibility(View.GONE);
                }

                if(mode == 0) { Log.d("DEBUGAPI","getProducts API >>> " + response); } else { Log.d("DEBUGAPI","searchResults API >>> " + response); }



                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject data = jObj.getJSONObject("data");
                    JSONArray productLists = data.getJSONArray("productLists");
                    JSONArray productCategoriesLists = data.getJSONArray("productCategoriesLists");
                    JSONArray prodSizes = data.getJSONArray("prodSizes");
                    JSONArray prodColors = data.getJSONArray("prodColors");
                    Object cat = data.get("cattags");
                    JSONObject catsTagsJson = null;
                    JSONArray catsTagsJsonArray = null;
                    if(data != null && cat instanceof JSONObject) {
                        catsTagsJson = (JSONObject) cat;
                    } else {
                        catsTagsJsonArray = (JSONArray) cat;
                    }

                    String retailPriceRanges = data.getString("retailPriceRanges");
                    String totalItems = data.getString("totalItems");
                    Product.retailPriceRanges = retailPriceRanges;
                    tv_products_count.setText(totalItems + " " + ctx.getResources().getString(R.string.products));

                    if(productLists != null && productLists.length() > 0) {

                        currentIndex = currentIndex + productLists.length();

                        for(int i = 0 ; i < productLists.length();i++) {

                            JSONObject productObj = productLists.getJSONObject(i);

                            String _id = productObj.getString("id");
                            String _title = productObj.getString("title");
                            String _is_attribute = productObj.getString("is_attribute");
                            String _is_stock = productObj.getString("is_stock");
                            String _caption_title = productObj.getString("caption_title");
                            String _caption_color = productObj.getString("caption_color");
                            String _sku_no = productObj.getString("sku_no");
                            String _quantity = productObj.getString("quantity");
                            String _item_code = productObj.getString("item_code");
                            String _retail_price = productObj.getString("retail_price");
                            String _old_price = productObj.getString("old_price");
                            String _image = productObj.getString("image");
                            String _rolloverImage = productObj.getString("rolloverImage");
                            String _is_wish_item = productObj.getString("is_wish_item");
                            String _countdown_date = "";
                            if(productObj.has("countdown_date")) _countdown_date = productObj.getString("countdown_date");

                            Product newProduct =  new Product(_id,_title,_is_attribute,_is_stock,_caption_title,_caption_color,_sku_no,_quantity,_item_code,_retail_price,_old_price,_image,_rolloverImage,_is_wish_item,_countdown_date);
                            if(mode == 0) master_data_list.add(newProduct);
                            data_list.add(newProduct);
                            adapter.notifyDataSetChanged();

                        }

                        Product.prodCategories.clear();
                        if(productCategoriesLists != null && productCategoriesLists.length() > 0) {
                            for(int j = 0 ; j < productCategoriesLists.length(); j++) {
                                JSONObject catObj = productCategoriesLists.getJSONObject(j);

                                String id = catObj.getString("id");
                                String name_en = catObj.getString("name_en");
                                String name_ar = catObj.getString("name_ar");

                                new Product.Category(id,name_en,name_ar);

                            }
                        }


                        Product.prodSizes.clear();
                        if(prodSizes != null && prodSizes.length() > 0) {
                            for(int k = 0 ; k < prodSizes.length(); k++) {
                                JSONObject sizeObj = prodSizes.getJSONObject(k);

                                String product_id = sizeObj.getString("product_id");
                                String category_id = sizeObj.getString("category_id");
                                String pid = sizeObj.getString("pid");
                                String size_id = sizeObj.getString("size_id");
                                String id = sizeObj.getString("id");
                                String is_active = sizeObj.getString("is_active");
                                String title_en = sizeObj.getString("title_en");


                                new Product.Size(product_id,category_id,pid,size_id,id,is_active,title_en);

                            }
                        }


                        Product.prodColors.clear();
                        if(prodColors != null && prodColors.length() > 0) {
                            for(int l = 0 ; l < prodColors.length(); l++) {
                                JSONObject colorObj = prodColors.getJSONObject(l);

                                String id = colorObj.getString("id");
                                String color_name_en = colorObj.getString("color_name_en");
                                String color_name_ar = colorObj.getString("color_name_ar");
                                String color_code = colorObj.getString("color_code");
                                String colorImage = colorObj.getString("colorImage");

                                new Product.Color(id,color_name_en,color_name_ar,color_code,colorImage);

                            }
                        }

                        Product.prodTags.clear();
                        if(catsTagsJson != null) {
                            Iterator key = catsTagsJson.keys();
                            while (key.hasNext()) {
                                String keyStr = (String) key.next();

                                if(catsTagsJson.get(keyStr) instanceof String) {

                                    String keyvalue = catsTagsJson.getString(keyStr);

                                    new Product.Tag(keyvalue);

                                }
                            }
                        } else {
                            if(catsTagsJsonArray != null && catsTagsJsonArray.length() > 0) {
                                for(int l = 0 ; l < catsTagsJsonArray.length(); l++) {
                                    String keyvalue = catsTagsJsonArray.getString(l);


                                    new Product.Tag(keyvalue);

                                }
                            }
                        }

                    }


                    FilterFragment.Filter_State = 0;
                    if(currentIndex > 0 && Integer.parseInt(totalItems) > currentIndex){
                        call_api_getProducts(String.valueOf(currentIndex),mode);
                    } else {
                        init = 0;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());

                sweetAlertDialog.dismiss();
                pb_spinner.setVisibility(View.GONE);
                init = 0;
                if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject msg = new JSONObject(responseBody);
                        new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error...")
                                .setContentText(msg.getString("data"))
                                .show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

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
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية") ) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

        };
        productRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(productRequest);

    }

    /**
     * Shows the browse listing again without a network call. data_list becomes a copy of
     * master_data_list, and the count label shows how many products are loaded. That number can be
     * below totalItems while a browse chain is still running; for example, 40 of 45 loaded shows
     * "40".
     */
    private void resetAdapterDataSetToMaster() {
        data_list.clear();
        adapter.clear();
        data_list.addAll(master_data_list);
        adapter.notifyDataSetChanged();

        setProductTotalCountText(data_list.size());
    }

    /**
     * Formats the count, a space, then the localized "products" string; for example, 0 gives "0"
     * followed by that word.
     */
    private void setProductTotalCountText(int count) {
        tv_products_count.setText(count + " " + ctx.getResources().getString(R.string.products));
    }


}
