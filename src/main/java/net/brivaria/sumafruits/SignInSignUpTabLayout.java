/*
 * Hosts a two-page sign-in and sign-up pager inside the activity and adjusts the activity's shared
 * toolbar around it. onCreateView reads the fragment arguments into fields, builds the pager with
 * a sign-in page and a sign-up page, picks the starting page from the context argument and titles
 * the toolbar. onResume runs after it, finds the activity's toolbar controls and shows or hides
 * them by that same context. Cart and delivery values pass only to the sign-in page, and only when
 * the caller came from the shopping cart. The SendData callback stores a bundle handed back to
 * this fragment.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SignInSignUpTabLayout extends Fragment implements SendData {

    /**
     * Entry mode from the "context" argument. It stays empty when no arguments are given, and both
     * the starting page and the drawer visibility depend on it.
     */
    String context = "";
    View v;
    Context ctx;
    ViewPager viewPager;
    TabLayout tabs;
    TextView toolbarTextView;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;

    FrameLayout fl_search,fl_country,fl_filter,fl_share,fl_drawer,fl_back,fl_shoppingcart;
    LinearLayout ll_menu_root;

    /**
     * Starts as an empty bundle, so it is not null before the first shareInput call replaces it.
     */
    Bundle bundle_savedViewData = new Bundle();

    String device_token = "";

    String cart_total;
    String cart_delivery_charges;
    String cart_coupon_discount;
    String cart_grandtotal;
    String delivery_date;
    String delivery_time;
    String product_id="";
    String screen_context="";

    @Override
    public void onResume() {
        super.onResume();

        // These controls belong to the host activity, not to this fragment's layout, so they are
        // looked up through getActivity on every resume.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        ll_menu_root= getActivity().findViewById(R.id.ll_menu_root);
        // Hidden first; toggleToolbarCtrlsVisibility below shows it again when context is not
        // empty.
        ll_menu_root.setVisibility(View.GONE);

        toggleToolbarCtrlsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.signin_signup_viewpager_screen, container, false);
        ctx = getActivity();
        // SignUp writes the new account into this same preferences file.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        device_token = sharedPrefs.getString("DEVICE_TOKEN",null);


        // Without arguments every field keeps its initial value, so context stays "" and the pager
        // opens on its first page.
        if (getArguments()!=null) {
            context = getArguments().getString("context");
            product_id =getArguments().getString("product_id");
            cart_total =getArguments().getString("cart_total");
            cart_delivery_charges =getArguments().getString("cart_delivery_charges");
            cart_coupon_discount =getArguments().getString("cart_coupon_discount");
            cart_grandtotal =getArguments().getString("cart_grandtotal");
            delivery_date =getArguments().getString("delivery_date");
            delivery_time =getArguments().getString("delivery_time");
            screen_context =getArguments().getString("screen_context");
        }


        AppHelper.showHideProgressBar(ctx,0);

        setupViewPager();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.account));
        return v;
    }

    private void setupViewPager() {

        viewPager = v.findViewById(R.id.viewpager);
        setupViewPagerAdapter();

        tabs = v.findViewById(R.id.result_tabs);
        // The tabs take their labels from the adapter's getPageTitle, which gives the sign-in and
        // sign-up titles in the order the pages were added.
        tabs.setupWithViewPager(viewPager);
    }

    private void toggleToolbarCtrlsVisibility() {

        // When AppHelper treats context as empty, the drawer and the menu stay hidden; any other
        // value shows both.
        if (AppHelper.isEmptyString(context)) {
            fl_drawer.setVisibility(View.GONE);
            ll_menu_root.setVisibility(View.GONE);
        }else {
            fl_drawer.setVisibility(View.VISIBLE);
            ll_menu_root.setVisibility(View.VISIBLE);
        }

        // These controls are hidden whatever the context is.
        fl_shoppingcart.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
    }

    private void setupViewPagerAdapter() {
        Adapter adapter = new Adapter(getChildFragmentManager());

        Bundle bundle_signin = new Bundle();
        SignInSignUpHostingFragment frag_signin = new SignInSignUpHostingFragment();
        bundle_signin.putString("context", "signin");
        // Cart values are forwarded only when screen_context is "ShoppingCart" in any letter case.
        // For example "shoppingcart" passes them and "Home" does not, but product_id below is
        // passed either way.
        if (!AppHelper.isEmptyString(screen_context) && screen_context.equalsIgnoreCase("ShoppingCart")){
            bundle_signin.putString("screen_context", screen_context);
            bundle_signin.putString("cart_total", cart_total);
            bundle_signin.putString("cart_delivery_charges", cart_delivery_charges);
            bundle_signin.putString("cart_coupon_discount", cart_coupon_discount);
            bundle_signin.putString("cart_grandtotal", cart_grandtotal);
            bundle_signin.putString("delivery_date", delivery_date);
            bundle_signin.putString("delivery_time", delivery_time);
        }
        bundle_signin.putString("product_id", product_id);
        frag_signin.setArguments(bundle_signin);
        adapter.addFragment(frag_signin, ctx.getString(R.string.sign_in));


        Bundle bundle_signup = new Bundle();
        SignInSignUpHostingFragment frag_signup = new SignInSignUpHostingFragment();
        // The sign-up page receives only its mode, with no cart or product data.
        bundle_signup.putString("context", "signup");
        frag_signup.setArguments(bundle_signup);
        adapter.addFragment(frag_signup, ctx.getString(R.string.sign_up));

        viewPager.setAdapter(adapter);
        // "signin" opens page 0 and "signup" opens page 1, ignoring case. Any other value leaves
        // the ViewPager on its default first page.
        if (context.equalsIgnoreCase("signin")) {
            viewPager.setCurrentItem(0);
        }else if (context.equalsIgnoreCase("signup")){
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Pager adapter backed by two parallel lists. Index i of mFragmentList and of
     * mFragmentTitleList describe the same page, and addFragment appends to both so they keep the
     * same length.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages appear in the order of the addFragment calls.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void shareInput(Bundle bundle_savedViewData) {
        this.bundle_savedViewData = bundle_savedViewData;
    }
}
