/*
 * Builds the navigation drawer's menu as one RecyclerView list. The list holds the strings of
 * R.array.menu with MainActivity's category names spliced in after the Categories header, plus six
 * trailing rows whose positions are computed from the list size. onCreateView reads login state
 * from shared preferences and finds views in both its own layout and the hosting MainActivity;
 * initUi then fills the list, sets the header name and picture, and attaches MenuAdapter. The
 * adapter never removes rows: it hides collapsed membership items and categories by sizing them to
 * zero. Header and dropdown clicks flip flags or open-state lists and rebind row ranges so that
 * onBindViewHolder recomputes visibility, while other row clicks close the drawer and open a
 * screen chosen by adapter position.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; the adapter also passes it to Glide when loading
     * category images.
     */
    View view;
    Context ctx;

    LinearLayout ll_menu_root,  ll_user_info_profile;
    /**
     * These come from the hosting activity's layout, not this fragment's; each navigation click
     * hides fl_country and shows drawer_button.
     */
    FrameLayout fl_back, fl_country, drawer_button;
    ImageView iv_shoppingcart, iv_dropdown;
    CircleImageView civ_menu_profile;
    TextView  tv_menu_name;
    RecyclerView recycler_menu;
    private MenuAdapter menuAdapter;
    /**
     * Raw strings of R.array.menu, refilled by initUi; setMenuItemStyle uses its length to map
     * trailing rows back to icon indexes.
     */
    static String[] menu_items = null;
    /**
     * The status and flag ints hold 0 or 1. flag_signedInMenu is read only when logged in: at 0
     * the category rows are collapsible, and otherwise they fall through to the plain visible
     * branch. flag_show_hidden_options is the Categories expand state. The pos_ fields after it
     * mark the trailing rows and are set from the list size in initUi.
     */
    int pos_selected = 0, logged_in_status = 0, have_account_status = 0, user_account_verified = 0 ,flag_signedInMenu = 0,
            flag_show_hidden_options = 0, pos_category_listing_end, pos_use_qr_code, pos_track_order, pos_notifications, pos_privacy_policy,pos_aboutus, pos_lang;
    String name, username, image;
    FragmentManager fragmentManager;
    SharedPreferences sharedPrefs;
    /**
     * Adapter data: the menu strings with the category names inserted at
     * pos_category_listing_start. Every entry becomes a row, including hidden ones.
     */
    ArrayList<String> arr_menu_items = new ArrayList<>();
    MainActivity home_activity;
    DrawerLayout drawerLayout;
    SharedPreferences.Editor editor;
    /**
     * Adapter positions of expanded main categories and of expanded second-level categories. A
     * position is added only when it is absent and is removed on the next toggle, so each appears
     * at most once.
     */
    ArrayList<Integer> main_categories_open_state = new ArrayList<>(),second_categories_open_state = new ArrayList<>();
    // Fixed positions of the static menu entries
    final int pos_home = 0,pos_search = 1,pos_membership = 2,pos_membership_start = pos_membership + 1,pos_profile = pos_membership_start,pos_wishlist = pos_profile + 1,pos_payment_history = pos_wishlist + 1,pos_order_history = pos_payment_history + 1,pos_address_book = pos_order_history + 1,
    pos_myreviews = pos_address_book + 1,pos_change_password = pos_myreviews + 1,pos_signout = pos_change_password + 1;
    /**
     * With the fixed positions above, home is row 0, search 1, Membership 2, its eight sub-items 3
     * to 10 (profile to sign-out), the Categories header 11, and the first category name 12.
     */
    int pos_category = pos_signout + 1, pos_category_listing_start = pos_category + 1, pos_signup;
    /**
     * 1 while the Membership sub-items are expanded; flipped by updateMembershipItemState.
     */
    int flag_show_membership_options = 0;
    /**
     * 18 drawables: entries 0 to 11 match rows home through the Categories header, and entries 12
     * to 17 serve the trailing rows through the index mapping in setMenuItemStyle.
     */
    static int[] icons = {R.drawable.ic_home_menu,R.drawable.ic_products_filter,
            R.drawable.ic_account_menu_gray,
            R.drawable.ic_profile,R.drawable.ic_wishlist_gray,R.drawable.ic_payment,R.drawable.ic_wishlist,R.drawable.ic_address,R.drawable.ic_reviews2,
            R.drawable.ic_privacypolicy,R.drawable.ic_logout, R.drawable.ic_categories2,
            R.drawable.ic_qrcode,R.drawable.ic_qrcode,R.drawable.ic_notification_menu,R.drawable.ic_privacypolicy,R.drawable.ic_aboutus,R.drawable.ic_settings};
    /**
     * Positions bound as visible second-level rows, and positions lying inside some third-level
     * range; the second list keeps third-level rows out of the second-level pass.
     */
    ArrayList<Integer> second_level_indexes  = new ArrayList<>(), third_level_indexes = new ArrayList<>();

    /**
     * Login state is read before initUi because initUi picks the header text and picture from it.
     * NAME, USERNAME, IMAGE and FLAG_SIGNEDINMENU are loaded only when LOGGED_IN_STATUS is 1 and
     * otherwise keep their field defaults.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view =  inflater.inflate(R.layout.menu_fragment, null);
        // The cast requires the host to be MainActivity, whose static category lists the adapter
        // reads throughout.
        home_activity = (MainActivity) getActivity();
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // The manager this fragment is attached through; goToScreen, the back button and sign-out
        // all use it.
        fragmentManager = getFragmentManager();

        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        if (logged_in_status == 1) {
            name = sharedPrefs.getString("NAME", null);
            username = sharedPrefs.getString("USERNAME", null);
            image = sharedPrefs.getString("IMAGE", null);
            flag_signedInMenu = sharedPrefs.getInt("FLAG_SIGNEDINMENU", 0);
        }
        have_account_status = sharedPrefs.getInt("HAVE_ACCOUNT_STATUS", 0);
        user_account_verified = sharedPrefs.getInt("USER_ACCOUNT_VERIFIED", 0);

        tv_menu_name = view.findViewById(R.id.tv_menu_name);
        civ_menu_profile = view.findViewById(R.id.civ_menu_profile);
        iv_dropdown = view.findViewById(R.id.iv_dropdown);
        ll_menu_root = view.findViewById(R.id.ll_menu_root);
        ll_user_info_profile = view.findViewById(R.id.ll_user_info_profile);

        // These ids are looked up in the activity's view tree, so they must exist there when
        // onCreateView runs; initUi calls setOnClickListener on fl_back and would fail on a null.
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        drawer_button = getActivity().findViewById(R.id.fl_drawer);
        iv_shoppingcart = getActivity().findViewById(R.id.iv_shoppingcart);

        initUi(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the row list and the header, then wires the adapter and the two header-area
     * listeners; it returns the root it was given.
     */
    private View initUi(View root) {

        menu_items = getResources().getStringArray(R.array.menu);
        Collections.addAll(arr_menu_items, menu_items);

        // Inserting at index 12 needs R.array.menu to hold at least 12 strings, or addAll throws
        // IndexOutOfBoundsException. Every string after the Categories header shifts down by the
        // category count.
        arr_menu_items.addAll( pos_category_listing_start ,MainActivity.arr_menu_categories);

        // The trailing six rows are counted back from the end. For example, 18 strings plus 5
        // categories give 23 rows: categories 12 to 16, QR code 17, track order 18, notifications
        // 19, privacy 20, about 21, language 22. pos_category_listing_end equals pos_use_qr_code,
        // so it is an exclusive bound. With no categories, QR code lands on 12 and the category
        // range is empty.
        pos_category_listing_end = arr_menu_items.size() -6;
        pos_use_qr_code = arr_menu_items.size()-6;
        pos_track_order = arr_menu_items.size()-5;
        pos_notifications = arr_menu_items.size()-4;
        pos_privacy_policy = arr_menu_items.size()-3;
        pos_aboutus = arr_menu_items.size()-2;
        pos_lang = arr_menu_items.size()-1;

        // A logged-in header shows the display name, falling back to the username when the name is
        // empty; a signed-out header shows the sign-in label.
        if (logged_in_status == 1)
        {
            if (!AppHelper.isEmptyString(name)) {
                tv_menu_name.setText(name);
            } else {
                tv_menu_name.setText(username);
            }

            if (!AppHelper.isEmptyString(image)){
                // Glide loads the stored image location; a placeholder drawable is used when none
                // is stored.
                Glide.with(root).load(image).into(civ_menu_profile);
            } else {
                Glide.with(root).load(R.drawable.profile_image_placeholder_2).into(civ_menu_profile);
            }
        }
        else
        {
            tv_menu_name.setText(ctx.getResources().getText(R.string.sign_in_caps));
        }



        recycler_menu = root.findViewById(R.id.recycler_menu);
        menuAdapter = new MenuAdapter();
        LinearLayoutManager menuManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler_menu.setLayoutManager(menuManager);
        recycler_menu.setAdapter(menuAdapter);

        // Pops the back stack of the manager holding this fragment.
        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });

        ll_user_info_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a signed-out user is sent to sign-in from the header; a tap while logged in
                // does nothing.
                if (logged_in_status != 1)
                {
                    drawerLayout.closeDrawer(Gravity.START);

                    Bundle args = new Bundle();
                    args.putString("context", "signin");
                    goToScreen( new SignInSignUpTabLayout(),args);
                }
            }
        });

        return root;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Replaces whatever is in content_container and records the change on the back stack, so Back
     * restores the previous screen.
     */
    private void goToScreen(Fragment fr, Bundle args) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        if (args != null) {
            fr.setArguments(args);
        }
        ft.replace(R.id.content_container, fr).addToBackStack(null).commit();
    }

    /**
     * Unlike goToScreen, this goes through the activity's support manager and adds on top, so the
     * current content fragment stays underneath the new one.
     */
    private void openScreen(Fragment fr, Bundle args) {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (args != null) {
            fr.setArguments(args);
        }
        ft.add(R.id.content_container, fr).addToBackStack(null).commit();
    }

    /**
     * Binds one row per entry of arr_menu_items. It keeps expand and collapse state in the
     * fragment's fields rather than in its own, so a rebind always redraws from that state.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.View_Holder> {

        /**
         * iv_dropdown here is the row's expand arrow, separate from the fragment field of the same
         * name.
         */
        class View_Holder extends RecyclerView.ViewHolder {
            ImageView imageView_icon, iv_dropdown;
            TextView txt_menuList;
            LinearLayout ly_menuList;
            View v_line;

            public View_Holder(View itemView) {
                super(itemView);
                imageView_icon = itemView.findViewById(R.id.imageView_icon);
                txt_menuList = itemView.findViewById(R.id.txt_menuList);
                ly_menuList = itemView.findViewById(R.id.ly_menuList);
                iv_dropdown = itemView.findViewById(R.id.iv_dropdown);
                v_line = itemView.findViewById(R.id.v_line);
            }
        }

        @Override
        public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row inflates against the parent without attaching, so the RecyclerView adds it
            // itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
            return new View_Holder(view);
        }

        /**
         * Binding runs in two passes over the same row. The first chain decides visibility, click
         * behaviour and padding; the second sets icon size, colour and background.
         * setMenuItemStyle resets the look of any row it touches, so the second pass must stay
         * after the first.
         */
        @Override
        public void onBindViewHolder(final View_Holder holder, final int position) {
            holder.txt_menuList.setText(arr_menu_items.get(position));

            // Rows 3 to 10 are the Membership sub-items; they stay collapsed until the Membership
            // header is expanded.
            if (position > pos_membership && position <= pos_signout) {

                holder.txt_menuList.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (flag_show_membership_options == 0) {
                    toggleMenuItemVisibility(holder.itemView, 0);
                } else {
                    toggleMenuItemVisibility(holder.itemView, 1);
                }

            } else if (position ==  pos_membership) {
                // The Membership header gets its own listener here, so the general listener at the
                // end skips this position.
                setMenuItemStyle(holder, position, "default");
                holder.ly_menuList.setOnClickListener(v -> {
                    if (logged_in_status == 1) {
                        updateMembershipItemState(holder);
                        // The second argument is a count, so rows 3 through 12 are rebound,
                        // covering profile through sign-out.
                        notifyItemRangeChanged(pos_membership_start , pos_category - 1);
                    } else {
                        drawerLayout.closeDrawer(Gravity.START);
                        Bundle args = new Bundle();
                        args.putString("context", "signin");
                        goToScreen( new SignInSignUpTabLayout(),args);
                    }
                });

            } else if (flag_signedInMenu == 0 && position > pos_category && position < pos_category_listing_end) {

                // While Categories is collapsed, every category row is hidden. When it is
                // expanded, main categories show with the primary colour, and deeper rows stay
                // hidden unless a loop below reopens them.
                if (flag_show_hidden_options == 0) {

                    toggleMenuItemVisibility(holder.itemView, 0);

                } else {

                    if (MainActivity.main_categories_start_index.contains(position)) {

                        toggleMenuItemVisibility(holder.itemView, 1);
                        holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));

                    } else if (MainActivity.has_third_level_cats.contains(position)) {

                        toggleMenuItemVisibility(holder.itemView, 0);

                    } else {

                        toggleMenuItemVisibility(holder.itemView, 0);
                    }

                    // Show second-level rows of the opened main categories
                    for (int c : MainActivity.main_categories_start_index) {

                        // For each expanded main category, its index in has_second_level_cats
                        // selects the matching entries in the second-level start and end lists,
                        // which hold inclusive row ranges.
                        if (main_categories_open_state.contains(c)) {
                            int y = MainActivity.has_second_level_cats.indexOf(c);
                            int second_categories_start_index = MainActivity.second_level_categories_start_index.get(y);
                            int second_categories_end_index = MainActivity.second_level_categories_end_index.get(y);
                            // Rows already recorded in third_level_indexes are skipped, so a
                            // third-level row appears only when its own second-level parent is
                            // expanded.
                            if (position >= second_categories_start_index && position <= second_categories_end_index && third_level_indexes.contains(position) == false) {
                                // Only rows bound while visible enter this list, and a position
                                // can be added more than once; the third-level loop and the
                                // dropdown's second case read it.
                                second_level_indexes.add(position);
                                holder.itemView.setVisibility(View.VISIBLE);
                                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light));
                            }

                        }

                    }

                    // Show third-level rows of the opened second-level categories
                    for (int c : second_level_indexes) {

                        // For each shown second-level row that is expanded, its index in
                        // has_third_level_cats selects the third-level row range.
                        if (second_categories_open_state.contains(c)) {
                            int y = MainActivity.has_third_level_cats.indexOf(c);
                            int start_index = MainActivity.third_level_categories_start_index.get(y);
                            int end_index = MainActivity.third_level_categories_end_index.get(y);

                            Log.d("DEBUGAPI", "first_case  >>> ");
                            Log.d("DEBUGAPI", "pointer  >>> " + y);
                            Log.d("DEBUGAPI", "start_index  >>> " + start_index);
                            Log.d("DEBUGAPI", "end_index  >>> " + end_index);
                            Log.d("DEBUGAPI", "third_level_indexes.contains(position)  >>> " + third_level_indexes.contains(position));
                            // Third-level rows are made visible here with a midgray background,
                            // marking a level deeper than the input_bg_light of second-level rows.
                            if (position >= start_index && position <= end_index) {
                                Log.d("DEBUGAPI", "condition approved  >>> " );
                                if (!third_level_indexes.contains(position)) third_level_indexes.add(position);
                                holder.itemView.setVisibility(View.VISIBLE);
                                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.midgray));
                            }

                        }

                    }

                    int[] expand_state = new int[1];
                    // The dropdown listener is attached only while Categories is expanded. It
                    // branches on whether this row is a main category or a shown second-level row
                    // that has children.
                    holder.iv_dropdown.setOnClickListener(v -> {

                            if (MainActivity.main_categories_start_index.contains(position)) {
                                int y = MainActivity.has_second_level_cats.indexOf(position);
                                int second_level_start = MainActivity.second_level_categories_start_index.get(y);
                                int second_level_end = MainActivity.second_level_categories_end_index.get(y);
                                // Before toggling, each row from second_level_start up to but not
                                // including second_level_end that lies inside any third-level
                                // range is recorded. The second-level pass then skips those rows.
                                for (int k = 0; k < MainActivity.third_level_categories_end_index.size(); k++) {
                                    int _start = MainActivity.third_level_categories_start_index.get(k);
                                    int _end = MainActivity.third_level_categories_end_index.get(k);
                                    Log.d("DEBUGAPI", "_start  >>> " + _start);
                                    Log.d("DEBUGAPI", "_end  >>> " + _end);

                                    for (int h = second_level_start; h < second_level_end; h++) {
                                        if (AppHelper.isBetween(h, _start, _end)) {
                                            Log.d("DEBUGAPI", "h  >>> " + h);
                                            third_level_indexes.add(h);
                                        }
                                    }
                                }


                                Log.d("DEBUGAPI", "!main_categories_open_state.contains(position)  >>> " + !main_categories_open_state.contains(position));
                                // An absent position means the category is collapsed, so it is
                                // opened; a present one is removed, which collapses it.
                                if (!main_categories_open_state.contains(position)) {
                                    expand_state[0] = 1;
                                    main_categories_open_state.add(position);
                                    notifyItemRangeChanged(second_level_start, second_level_end);
                                } else {
                                    expand_state[0] = 0;
                                    main_categories_open_state.remove(main_categories_open_state.indexOf(position));
                                    // Collapsing clears all second-level positions, not only this
                                    // category's; rows of other open categories are re-added as
                                    // they are rebound.
                                    second_level_indexes.clear();
                                    notifyItemRangeChanged(second_level_start, second_level_end);
                                }

                            } else if (second_level_indexes.contains(position) && MainActivity.has_third_level_cats.contains(position)){
                                // Requires both that the row was bound as a visible second-level
                                // row and that it has children.
                                int y = MainActivity.has_third_level_cats.indexOf(position);
                                int start_index = MainActivity.third_level_categories_start_index.get(y);
                                int end_index = MainActivity.third_level_categories_end_index.get(y);

                                Log.d("DEBUGAPI", "second_case  >>> ");
                                Log.d("DEBUGAPI", "pointer  >>> " + y);
                                Log.d("DEBUGAPI", "start_index  >>> " + start_index);
                                Log.d("DEBUGAPI", "end_index  >>> " + end_index);
                                Log.d("DEBUGAPI", "second_categories_open_state.contains(position)  >>> " + second_categories_open_state.contains(position));
                                if (!second_categories_open_state.contains(position)) {
                                    Log.d("DEBUGAPI", "first condition  >>> " );
                                    second_categories_open_state.add(position);
                                    notifyItemRangeChanged(start_index, end_index);
                                } else {
                                    Log.d("DEBUGAPI", "second condition  >>> " );
                                    second_categories_open_state.remove(second_categories_open_state.indexOf(position));
                                    notifyItemRangeChanged(start_index, end_index);
                                }
                            }

                    });
                }

                // Category rows get a left padding of 20 px in Arabic, 10 px there on API 22 or
                // lower, and 30 px otherwise, plus 20 px at the bottom to space the rows.
                if (AppHelper.isAr(ctx)) {
                    holder.itemView.setPadding(70 - 50, 0, 0, 20);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        holder.itemView.setPadding(60 - 50, 0, 0, 20);
                    }
                } else {
                    holder.itemView.setPadding(80 - 50, 0, 0, 20);
                }

            } else if (position == pos_category) {
                // The Categories header is always shown; its click listener is set here, so the
                // general listener skips this position.
                setMenuItemStyle(holder, position, "default");
                toggleMenuItemVisibility(holder.itemView, 1);
                if (AppHelper.isAr(ctx)) {
                    holder.itemView.setPadding(60 - 50, 0, 0, 0);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        holder.itemView.setPadding(60 - 50, 0, 0, 0);
                    }
                } else {
                    holder.itemView.setPadding(80 - 50, 0, 0, 0);
                }
                holder.ly_menuList.setOnClickListener(v -> {
                    // Flips the flag and restyles this header at once, then rebinds the category
                    // rows. Here the count argument is the category count, so exactly the category
                    // rows starting at 12 are refreshed.
                    updateCategoriesItemState(holder);

                    notifyItemRangeChanged(pos_category_listing_start, MainActivity.arr_menu_categories.size());
                    // itemCount minus the category count minus 2 equals the number of menu strings
                    // minus 2, whatever the category count. For example, 23 rows with 5 categories
                    // scroll to row 16.
                    recycler_menu.getLayoutManager().smoothScrollToPosition(recycler_menu, new RecyclerView.State(), recycler_menu.getAdapter().getItemCount() - MainActivity.arr_menu_categories.size() - 2);
                });
            } else {
                // Home, search, the trailing rows and, when flag_signedInMenu is nonzero, the
                // category rows are always visible.
                toggleMenuItemVisibility(holder.itemView, 1);
                setMenuItemStyle(holder, position, "default");
                holder.txt_menuList.requestLayout();
                if (AppHelper.isAr(ctx)) {
                    holder.itemView.setPadding(60 - 50, 0, 0, 0);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        holder.itemView.setPadding(60 - 50, 0, 0, 0);
                    }
                } else {
                    holder.itemView.setPadding(80 - 50, 0, 0, 0);
                }
            }

            // The second pass restyles rows after visibility is settled; category rows skip
            // setMenuItemStyle so their larger icon and fixed width survive.
            if (position == 0 || position == pos_membership) {
                setMenuItemStyle(holder, position, "default");

            } else if (position > pos_category && position < pos_category_listing_end) {

                // A category row gets a 120 dp text width and a 60 dp icon, against 20 dp for
                // ordinary rows.
                holder.txt_menuList.setSelected(true);
                holder.txt_menuList.setWidth(AppHelper.dpToPx(120));
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                holder.imageView_icon.getLayoutParams().width = AppHelper.dpToPx(60);
                holder.imageView_icon.getLayoutParams().height = AppHelper.dpToPx(60);
                // Category images are indexed from the first category row; with categories
                // starting at 12, row 14 loads image 2.
                Glide.with(view).
                        load(MainActivity.arr_categories_images.get(position - pos_category_listing_start)).
                        into(holder.imageView_icon);

                // Only main categories with second-level children show the expand arrow.
                if (MainActivity.main_categories_start_index.contains(position)) {

                    if (MainActivity.has_second_level_cats.contains(position)) {
                        holder.iv_dropdown.setVisibility(View.VISIBLE);
                        holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                    } else {
                        holder.iv_dropdown.setVisibility(View.GONE);
                    }

                    holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));

                } else if (MainActivity.has_third_level_cats.contains(position)) {

                    if (MainActivity.has_third_level_cats.contains(position)) {
                        holder.iv_dropdown.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_dropdown.setVisibility(View.GONE);
                    }

                } else {
                    holder.iv_dropdown.setVisibility(View.GONE);
                }

            }else if (position == pos_category) {
                setMenuItemStyle(holder, position, "default");
                // This repeats the look set by updateCategoriesItemState so that a rebound or
                // recycled header shows the current state, overriding the icons[11] just applied
                // by setMenuItemStyle.
                if (flag_show_hidden_options == 0) {
                    holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                    holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_categories2));
                } else {
                    holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.midgray));
                    holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_minus));
                }

            }else if (position == pos_membership) {
                setMenuItemStyle(holder, position, "default");

            } else if (position < pos_category){
                // For hidden Membership sub-items, setMenuItemStyle sets visibility back to
                // VISIBLE. The 0 by 0 layout params from toggleMenuItemVisibility stay in place,
                // so those rows still take no space.
                setMenuItemStyle(holder, position, "default");

            }else {
                setMenuItemStyle(holder, position, "default");
            }
            holder.imageView_icon.requestLayout();

            // The language rows are aligned by comparing their text and the current locale's
            // display name.
            if (holder.txt_menuList.getText().equals("العربية")
                    && getResources().getConfiguration().locale.getDisplayName().contains("English")
                    || getResources().getConfiguration().locale.getDisplayName().contains("الإنجليزية")) {
                holder.txt_menuList.setGravity(Gravity.LEFT);
            }
            if (holder.txt_menuList.getText().equals("English")
                    && getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                    || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                holder.txt_menuList.setGravity(Gravity.RIGHT);
            }


            // Both the Membership and Categories headers already set a listener on ly_menuList
            // above; setting this one on them too would replace theirs.
            if (position != pos_category && position != pos_membership) {
                holder.ly_menuList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current adapter position instead of the bound
                        // position, which can be out of date after range rebinds.
                        final int i = holder.getAdapterPosition();
                        pos_selected = i;
                        drawerLayout.closeDrawer(Gravity.START);

                        // Every navigation restores the activity's toolbar buttons and hides the
                        // soft keyboard before switching screens.
                        fl_country.setVisibility(View.GONE);
                        drawer_button.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The order of tests matters: the category range ends at
                        // pos_category_listing_end - 1, so the QR code row, which sits at
                        // pos_category_listing_end, falls through to its own branch.
                        if (i == pos_home) { // Home

                            goToScreen( new Home(),null);

                        } else if (i == pos_search) { // Search

                            AppHelper.openScreenUp(ctx, new SearchFragment(), null);

                        } else if (i == pos_category) {

                        } else if (i == pos_profile) { // profile

                            goToScreen( new EditProfileFragment(),null);

                        } else if (i == pos_wishlist) { // wishlist

                            goToScreen( new WishListFragment(),null);

                        } else if (i == pos_payment_history) { // payment_history

                            goToScreen( new PaymentHistoryFragment(),null);

                        } else if (i == pos_order_history) { // order_history

                            goToScreen( new OrderHistoryFragment(),null);

                        } else if (i == pos_address_book) { // address_book

                            goToScreen( new AddressBookFragment(),null);

                        } else if (i == pos_myreviews) { // my_reviews

                            goToScreen( new MyReviewsFragment(),null);

                        } else if (i == pos_change_password) { // change_password

                            goToScreen( new ChangePasswordFragment(),null);

                        } else if (i == pos_signout) { // SignOut

                            // commit() writes synchronously, so the new MenuFragment's
                            // onCreateView already reads LOGGED_IN_STATUS 0 and builds the
                            // signed-out menu. The two flags are reset and the token removed;
                            // NAME, USERNAME and IMAGE stay stored but are read only while logged in.
                            editor.putInt("LOGGED_IN_STATUS", 0);
                            editor.putInt("FLAG_SIGNEDINMENU", 0);
                            editor.remove("API_TOKEN");
                            editor.commit();
                            // Swaps in a fresh MenuFragment so the drawer rebuilds itself as the
                            // signed-out menu.
                            fragmentManager.beginTransaction().replace(R.id.menu_container, new MenuFragment()).commit();

                            goToScreen( new Home(),null);

                        } else if (i == pos_membership) { // Sign In

                            Bundle args = new Bundle();
                            args.putString("context", "signin");
                            goToScreen( new SignInSignUpTabLayout(),args);

                        } else if (AppHelper.isBetween(i, pos_category_listing_start ,pos_category_listing_end - 1)) { // Categories

                            ((LinearLayoutManager) recycler_menu.getLayoutManager()).scrollToPositionWithOffset(i, 0);

                            // hashMap_cats_ids is keyed by the row position, and the section title
                            // is the row's displayed text.
                            Bundle args = new Bundle();
                            args.putString("context", "MenuFragment");
                            args.putString("secid", MainActivity.hashMap_cats_ids.get(i));
                            args.putString("section_title", holder.txt_menuList.getText().toString());
                            AppHelper.openScreenUp(ctx, new CategoryListing(), args);

                        } else if (i == pos_use_qr_code) { //Use QR Code

                            // The QR scanner is added on top of the current content instead of
                            // replacing it.
                            openScreen( new QRScanner(),null);

                        } else if (i == pos_track_order) { //Track Your Order

                            Bundle args = new Bundle();
                            args.putString("context", "track_order");
                            AppHelper.openScreenUp(ctx, new OrderDetailsFragment(), args);

                        } else if (i == pos_signup) { // Sign Up

                            Bundle args = new Bundle();
                            args.putString("context", "signup");
                            goToScreen( new SignInSignUpTabLayout(),args);
                        }else if (i == pos_notifications) { // Notifications

                            goToScreen( new NotificationsFragment(), null);

                        } else if (i == pos_privacy_policy) { // Privacy Policy

                            Bundle args = new Bundle();
                            args.putString("context", "terms-conditions");
                            goToScreen( new AboutFragment(),args);

                        } else if (i == pos_aboutus) {  // About us
                            Bundle args = new Bundle();
                            args.putString("context", "about-us");
                            goToScreen( new AboutFragment(),args);

                        } else if (i == pos_lang) {  // Settings
                            AppHelper.goToScreen(ctx, new SettingsFragment(), null);
                        }
                    }
                });
            }

        }

        /**
         * Only the "default" style does anything; any other value leaves the row untouched. It
         * resets a possibly recycled row to plain form: visible, no arrow, 20 dp icon, transparent
         * background.
         */
        public void setMenuItemStyle(final View_Holder holder, int position, String style){
            if (style.equalsIgnoreCase("default")){
                holder.txt_menuList.setSelected(false);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.iv_dropdown.setVisibility(View.GONE);
                holder.imageView_icon.getLayoutParams().width = AppHelper.dpToPx(20);
                holder.imageView_icon.getLayoutParams().height = AppHelper.dpToPx(20);
                // Rows 0 to 11 index icons directly. Category rows keep whatever icon they had,
                // which the category styling replaces through Glide.
                if (position <= pos_category){
                    holder.imageView_icon.setImageResource(icons[position]);
                }else if (position >= pos_use_qr_code){
                    // Subtracting the category count turns a trailing row back into its index in
                    // R.array.menu, which is also its index in icons. With 18 menu strings and 5
                    // categories there are 23 rows: QR code at 17 maps to icons[12] and pos_lang
                    // at 22 to icons[17]. An index past the end of icons leaves the icon
                    // unchanged.
                    // The category count is this menu's own: the shared list may already hold the
                    // categories of a newer response.
                    int x=position - (arr_menu_items.size() - menu_items.length);
                    if (x < icons.length){
                        holder.imageView_icon.setImageResource(icons[x]);
                    }
                }
                // 80 - 50 gives a 30 px left padding for ordinary rows.
                holder.itemView.setPadding(80-50,0,0,0);
                holder.txt_menuList.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.txt_menuList.requestLayout();
            }
        }

        /**
         * 0 hides the row by setting it GONE and giving it zero width and height; any other value
         * shows it at full width and wrapped height.
         */
        public void toggleMenuItemVisibility(View view, int visibility){
            if (visibility==0) {
                view.setVisibility(View.GONE);
                view.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            } else {
                view.setVisibility(View.VISIBLE);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Flips the Categories flag and restyles the header immediately: the minus icon and
         * midgray text when expanding, the categories icon and darkgray text when collapsing. The
         * caller rebinds the category rows afterwards.
         */
        public void updateCategoriesItemState(final View_Holder holder){

            if (flag_show_hidden_options == 1) {
                flag_show_hidden_options = 0;
                holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_categories2));
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
            } else {
                holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_minus));
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.midgray));
                flag_show_hidden_options = 1;
            }

        }

        /**
         * Flips the Membership flag and sets the header text to midgray when expanding or darkgray
         * when collapsing; the caller rebinds the sub-item rows.
         */
        public void updateMembershipItemState(final View_Holder holder){
            if (flag_show_membership_options == 1) {
                flag_show_membership_options = 0;
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
            } else {
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.midgray));
                flag_show_membership_options = 1;
            }
        }

        /**
         * Counts hidden rows too, since collapsing only sizes rows to zero and never removes them.
         */
        @Override
        public int getItemCount() {
            return arr_menu_items.size();
        }

    }
}
