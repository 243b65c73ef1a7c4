/*
 * Shows the sign-in form and posts the entered credentials as JSON to a login endpoint, together
 * with the device token saved in shared preferences, through a shared Volley queue. onCreateView
 * reads arguments that tell where the user came from, including cart totals and delivery details
 * when coming from the shopping cart, and initViews wires the buttons. A successful response
 * writes the profile fields and logged-in flags to those preferences and replaces the menu
 * fragment. It then moves to Home, the first checkout step with the cart values, or back. The
 * guest and forgot-password buttons navigate without a request, and server errors are shown in an
 * alert.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.SignInButton;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends Fragment {
    static final int RC_SIGN_IN = 100;
    Context ctx;
    /**
     * Navigation arguments; the cart and delivery values are forwarded only when screen_context is
     * ShoppingCart.
     */
    String context, cart_total, cart_delivery_charges, cart_coupon_discount, cart_grandtotal, delivery_date, delivery_time;
    Button btn_continue_as_guest, btn_skip, btn_signin, btn_login, btn_forgot_password;
    FragmentManager fragmentManager;
    View v;
    EditText et_username, et_password;
    /**
     * Bundle.getString returns null for an absent key, so once arguments arrive these may hold
     * null rather than the "" they start with.
     */
    String product_id = "";
    String screen_context = "";
    String username, password;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    SignInButton sign_in_button;
    SweetAlertDialog sweetAlertDialog;
    ScrollView sv_root;
    /**
     * Read from preferences in onCreateView; it stays "" when no token was stored under
     * DEVICE_TOKEN.
     */
    String device_token = "";

    public SignIn() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.sign_in_screen, container, false);
        ctx = getActivity();
        // The same preferences file the login response writes into; the editor is kept so that
        // later writes can be committed.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        device_token = sharedPrefs.getString("DEVICE_TOKEN", "");
        Log.d("DEBUGAPI", "device_token  >>> " + device_token);
        // Arguments are optional; without them all navigation fields keep their defaults, and a
        // successful login goes to Home.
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
            Log.d("DEBUGAPI", "screen_context  >>> " + screen_context);
            Log.d("DEBUGAPI", "context  >>> " + context);
            Log.d("DEBUGAPI", "product_id  >>> " + product_id);
        }
        initViews();
        AppHelper.showHideProgressBar(ctx, 1);
        return v;
    }


    private void initViews() {
        btn_continue_as_guest = v.findViewById(R.id.btn_continue_as_guest);
        btn_forgot_password = v.findViewById(R.id.btn_forgot_password);
        btn_login = v.findViewById(R.id.btn_login);
        btn_signin = v.findViewById(R.id.btn_signin);
        btn_skip = v.findViewById(R.id.btn_skip);
        et_password = v.findViewById(R.id.et_password);
        et_username = v.findViewById(R.id.et_username);
        sv_root = v.findViewById(R.id.sv_root);
        LinearLayout ll_space = v.findViewById(R.id.ll_space);
        if (AppHelper.isAr(ctx)) {
            et_password.setGravity(Gravity.RIGHT);
        }
        btn_continue_as_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ShoppingCart origin goes on to checkout, carrying the cart values over
                // unchanged; any other origin, including none, goes to Home through the local
                // goToScreen.
                if (!AppHelper.isEmptyString(screen_context) && screen_context.equalsIgnoreCase("ShoppingCart")) {
                    Bundle b = new Bundle();
                    b.putString("screen_context", screen_context);
                    b.putString("cart_total", cart_total);
                    b.putString("cart_delivery_charges", cart_delivery_charges);
                    b.putString("cart_coupon_discount", cart_coupon_discount);
                    b.putString("cart_grandtotal", cart_grandtotal);
                    b.putString("delivery_date", delivery_date);
                    b.putString("delivery_time", delivery_time);
                    AppHelper.goToScreen(ctx, new CheckoutStepOne(), b);
                } else {
                    goToScreen(new Home(), null);
                }

            }
        });
        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new ForgotPasswordFragment(), null);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the username first, so only one error shows at a time, and a request is
                // sent only when both fields are non-empty. A JSONException from building the body
                // is only printed.
                if (AppHelper.isEmpty(et_username)) {
                    Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
                    et_username.setError(ctx.getString(R.string.please_enter_email));
                } else if (AppHelper.isEmpty(et_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                } else {
                    try {
                        call_api_loginAccount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });


        //For handling open keyboard error
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                v.getWindowVisibleDisplayFrame(r);
                // heightDiff is the part of the root view lying below the visible frame. Example:
                // with a 2000 px root and a visible bottom of 1200, the difference is 800, above
                // the 300 px threshold, so the spacer appears and the scroll view moves to the
                // username field.
                int heightDiff = v.getRootView().getHeight() - r.bottom;
                if (heightDiff > v.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    if (ctx != null) {
                        ll_space.setVisibility(View.VISIBLE);
                        AppHelper.focusOnView(sv_root, et_username);
                    }
                } else {
                    if (ctx != null) {
                        ll_space.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Replaces the content container with newFragment, using the platform slide-left animations,
     * and adds the change to the back stack so Back returns here. Arguments are set only when b is
     * non-null.
     */
    private void goToScreen(Fragment newFragment, Bundle b) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (b != null)
            newFragment.setArguments(b);

        //setting custom animations
        int enter = android.R.anim.slide_in_left;
        int exit = android.R.anim.slide_out_right;
        int popEnter = android.R.anim.slide_in_left;
        int popExit = android.R.anim.slide_out_right;
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        // Replace whatever is in the content_container view with this fragment,
        // and add the transaction to the back stack
        transaction.replace(R.id.content_container, newFragment).addToBackStack(null).commit();


    }

    /**
     * Same as goToScreen, but uses the app's slide-up animations for all four transitions.
     */
    private void openScreen(Fragment newFragment, Bundle b) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (b != null)
            newFragment.setArguments(b);

        //setting custom animations
        int enter = R.anim.slide_in_up;
        int exit = R.anim.slide_out_up;
        int popEnter = R.anim.slide_in_up;
        int popExit = R.anim.slide_out_up;
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        // Replace whatever is in the content_container view with this fragment,
        // and add the transaction to the back stack
        transaction.replace(R.id.content_container, newFragment).addToBackStack(null).commit();


    }

    /**
     * Reads both fields when the button is pressed and shows a loading dialog that each callback
     * dismisses first. It then queues a POST whose JSON body carries the credentials, device_type
     * "android" and the stored token.
     */
    private void call_api_loginAccount() throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        password = et_password.getText().toString();
        username = et_username.getText().toString();
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        JSONObject postData = new JSONObject();
        postData.put("login_username", username);
        postData.put("login_password", password);
        postData.put("device_type", "android");
        postData.put("device_token", device_token);
        Log.d("DEBUGAPI", "device_token  >>> " + device_token);
        // Built once here; getBody sends these exact bytes as UTF-8 each time Volley asks for the
        // body.
        final String requestBody = postData.toString();
        String url = "https://shop.example/api/loginAccount";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "loginAccount API response received");
                        sweetAlertDialog.dismiss();
                        try {
                            // Every field below is read with a getter that throws if it is
                            // missing. In that case nothing is saved and no navigation happens;
                            // the catch shows a general error.
                            JSONObject obj = new JSONObject(response);
                            JSONObject data = obj.getJSONObject("data");
                            String id = data.getString("id");
                            String name = data.getString("name");
                            String email = data.getString("email");
                            String mobile = data.getString("mobile");
                            String gender = data.getString("gender");
                            String dob = data.getString("dob");
                            String image = data.getString("image");
                            // An image value containing "noimage" is saved empty under IMAGE
                            // instead of being kept.
                            if (!AppHelper.isEmptyString(image)) {
                                if (image.contains("noimage"))
                                    image = "";
                            }
                            Log.d("DEBUGAPI", "image  >>> " + image);
                            String username = data.getString("username");
                            String is_active = data.getString("is_active");
                            String is_newsletter_active = data.getString("is_newsletter_active");
                            String api_token = data.getString("api_token");
                            String created_at = data.getString("created_at");
                            editor.putInt("LOGGED_IN_STATUS", 1);
                            editor.putInt("HAVE_ACCOUNT_STATUS", 1);
                            editor.putInt("USER_ACCOUNT_VERIFIED", 1);
                            editor.putString("ID", id);
                            editor.putString("NAME", name);
                            editor.putString("EMAIL", email);
                            editor.putString("MOBILE", mobile);
                            editor.putString("IMAGE", image);
                            editor.putString("USERNAME", username);
                            editor.putString("IS_ACTIVE", is_active);
                            editor.putString("API_TOKEN", api_token);
                            editor.putString("CREATED_AT", created_at);
                            editor.putString("DOB", dob);
                            editor.putString("GENDER", gender);
                            editor.putString("IS_NEWSLETTER_ACTIVE", is_newsletter_active);
                            // commit writes synchronously, so the profile and flags are stored
                            // before the menu is replaced and the next screen opens.
                            editor.commit();
                            // The login is kept when this screen has gone (rotation) or the app is
                            // stopped meanwhile; the menu and the screen change only while it is shown.
                            if (!isAdded() || isStateSaved()) return;
                            //update menu in MenuFragment once login
                            MenuFragment menuFragment = new MenuFragment();
                            // The menu swap is not added to the back stack, so Back does not bring
                            // back the logged-out menu.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.menu_container, menuFragment)
                                    .commit();
                            // No product_id and no screen_context lead to Home. A ShoppingCart
                            // origin leads to CheckoutStepOne with the cart values. Any other
                            // case, such as a product_id alone, pops back to the previous screen.
                            if (AppHelper.isEmptyString(product_id) && AppHelper.isEmptyString(screen_context))
                                goToScreen(new Home(), null);
                            else if (!AppHelper.isEmptyString(screen_context) && screen_context.equalsIgnoreCase("ShoppingCart")) {
                                Bundle b = new Bundle();
                                b.putString("screen_context", screen_context);
                                b.putString("cart_total", cart_total);
                                b.putString("cart_delivery_charges", cart_delivery_charges);
                                b.putString("cart_coupon_discount", cart_coupon_discount);
                                b.putString("cart_grandtotal", cart_grandtotal);
                                b.putString("delivery_date", delivery_date);
                                b.putString("delivery_time", delivery_time);
                                AppHelper.goToScreen(ctx, new CheckoutStepOne(), b);
                            } else
                                getActivity().onBackPressed();
                            // Shown after whichever of the three navigation paths ran.
                            Toast.makeText(ctx, ctx.getString(R.string.logged_in_success), Toast.LENGTH_SHORT).show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                if (error != null) {
                    // The error body's "data" is shown: a string as it is, an object as the first
                    // message of each field. A missing body shows a general message.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            JSONObject objSerializedInput = new JSONObject(body);
                            Object data = objSerializedInput.get("data");
                            if (data != null && data instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) data;
                                String message = "";
                                for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); )
                                    message += jsonObject.getJSONArray(keys.next()).getString(0) + "<br>";
                                AppHelper.showErrorAlertDialog(ctx, message);
                            } else if (data != null && data instanceof String) {
                                AppHelper.showErrorAlertDialog(ctx, (String) data);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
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

        };
        // Login responses are not cached, so every attempt reaches the server.
        stringRequest.setShouldCache(false);
        // Volley runs the callbacks later on the main thread, possibly after this fragment has
        // left the screen; the isAdded and isStateSaved check before navigation covers that case.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);

    }
}
