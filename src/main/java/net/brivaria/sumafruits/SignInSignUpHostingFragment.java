package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Host that shows SignIn or SignUp as a child, depending on the "context" argument.
 */
public class SignInSignUpHostingFragment extends Fragment {
    String context, cart_total, cart_delivery_charges, cart_coupon_discount, cart_grandtotal, delivery_date, delivery_time;
    Context ctx;
    TextView toolbarTextView;
    FragmentManager fragmentManager;
    View v;
    String product_id = "";
    String screen_context = "";
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;

    public SignInSignUpHostingFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.signin_signup_host_fragment, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // The host activity must have a toolbar_title view.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.account));
        if (getArguments() != null) {
            context = getArguments().getString("context");
            product_id = getArguments().getString("product_id");

            //From cart
            cart_total = getArguments().getString("cart_total");
            cart_delivery_charges = getArguments().getString("cart_delivery_charges");
            cart_coupon_discount = getArguments().getString("cart_coupon_discount");
            cart_grandtotal = getArguments().getString("cart_grandtotal");
            delivery_date = getArguments().getString("delivery_date");
            delivery_time = getArguments().getString("delivery_time");

            screen_context = getArguments().getString("screen_context");
        }
        //showing fragment
        Handler handler = new Handler(Looper.getMainLooper());
        // The child fragment is attached on the main thread 100 ms after onCreateView has returned
        // v, so the host container starts out empty. A host left meanwhile (rotation) attaches none.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) initViews();
            }
        }, 100);
        return v;
    }


    private void initViews() {
        Fragment signInOrSignUpFragment;
        // Only "signin" (any case) gives SignIn. Null, empty or any other value gives SignUp,
        // which gets no arguments.
        if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("signin")) {
            Bundle b = new Bundle();
            b.putString("context", context);
            b.putString("product_id", product_id);
            // Cart values are forwarded only for the "ShoppingCart" context, the same check SignIn
            // uses before continuing to checkout.
            if (!AppHelper.isEmptyString(screen_context) && screen_context.equalsIgnoreCase("ShoppingCart")) {
                b.putString("screen_context", this.screen_context);
                b.putString("cart_total", this.cart_total);
                b.putString("cart_delivery_charges", this.cart_delivery_charges);
                b.putString("cart_coupon_discount", this.cart_coupon_discount);
                b.putString("cart_grandtotal", this.cart_grandtotal);
                b.putString("delivery_date", this.delivery_date);
                b.putString("delivery_time", this.delivery_time);
            }
            signInOrSignUpFragment = new SignIn();
            signInOrSignUpFragment.setArguments(b);
        } else
            signInOrSignUpFragment = new SignUp();
        // Replace rather than add, so running this again still leaves a single child in the
        // container.
        // Allowing state loss: a host stopped within the 100 ms still gets its child, and a
        // restored host runs this again.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_viewpager_fragment_host, signInOrSignUpFragment).commitAllowingStateLoss();
    }

}
