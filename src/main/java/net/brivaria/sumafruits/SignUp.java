/*
 * Shows the registration form, checks that its five fields are filled, and posts them as JSON to
 * the account-creation endpoint through the shared Volley queue from MySingleton. On success the
 * returned account fields go into the app's SharedPreferences, a confirmation dialog appears and
 * the activity's ViewPager moves to its first page. On an HTTP error the server's field messages
 * are gathered into one alert. A global-layout listener watches for the soft keyboard and opens
 * extra space so the password field can be scrolled into view. The loading dialog is kept in a
 * field so both response listeners can dismiss it.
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
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;

    Button btn_register;
    EditText et_name,et_mobile,et_email,et_username,et_password;

    SweetAlertDialog sweetAlertDialog;

    FirebaseAnalytics analytics;

    /**
     * Copies of the form values, taken when the request is built. The success handler reads its
     * own values from the response instead.
     */
    String email="", mobile="", name="", username="", password="";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.sign_up_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        initViews();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The analytics instance is created on attach, before onCreateView, so it exists when the
        // register button logs its event.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    private void initViews() {

        final LinearLayout ll_space = v.findViewById(R.id.ll_space);
        final ScrollView sv_root = v.findViewById(R.id.sv_root);
        et_password = v.findViewById(R.id.et_password);
        et_email = v.findViewById(R.id.et_email);
        et_mobile = v.findViewById(R.id.et_mobile);
        et_name = v.findViewById(R.id.et_name);
        et_username = v.findViewById(R.id.et_username);
        btn_register = v.findViewById(R.id.btn_register);

        // When AppHelper.isAr reports an Arabic locale, only the password field is aligned to the
        // right here.
        if (AppHelper.isAr(ctx)) {
            et_password.setGravity(Gravity.RIGHT);
        }

        // Runs on every layout pass of the tree, not just once, so the spacer follows the keyboard
        // each time it opens and closes.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                int screenHeight = v.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: a 2000 px root view with a visible frame ending at 1200 gives 800,
                // above the 300 threshold, so the keyboard counts as open. A 100 px navigation bar
                // alone stays below the threshold.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (ctx != null) {
                        // The spacer makes room below the form so focusOnView can scroll the
                        // password field above the keyboard.
                        ll_space.setVisibility(View.VISIBLE);
                        AppHelper.focusOnView(sv_root,et_password);
                    }
                }
                else {
                    // keyboard is closed
                    if (ctx != null) {
                        ll_space.setVisibility(View.GONE);
                    }
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in the order name, mobile, email, password, username. The
                // first empty one gets a toast and an inline error and ends the click, so at most
                // one field is flagged per tap.
                if (AppHelper.isEmpty(et_name)){
                    Toast.makeText(ctx,ctx.getString(R.string.name_is_required),Toast.LENGTH_SHORT).show();
                    et_name.setError(ctx.getString(R.string.please_enter_name));
                    return;
                }else if (AppHelper.isEmpty(et_mobile)){
                    Toast.makeText(ctx,ctx.getString(R.string.mobile_is_required),Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                    return;
                }else if (AppHelper.isEmpty(et_email)){
                    Toast.makeText(ctx,ctx.getString(R.string.email_is_required),Toast.LENGTH_SHORT).show();
                    et_email.setError(ctx.getString(R.string.please_enter_email));
                    return;
                }else if (AppHelper.isEmpty(et_password)){
                    Toast.makeText(ctx,ctx.getString(R.string.password_is_required),Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                    return;
                }else if (AppHelper.isEmpty(et_username)){
                    Toast.makeText(ctx,ctx.getString(R.string.username_is_required),Toast.LENGTH_SHORT).show();
                    et_username.setError(ctx.getString(R.string.please_enter_username));
                    return;
                }else {

                    // The event is logged before the request is sent, so it counts taps that
                    // passed validation whether or not the account is created.
                    Bundle bundle_registration = new Bundle();
                    bundle_registration.putString("create_account", "Create Account Button");
                    bundle_registration.putString("device_type", "android");
                    analytics.logEvent("user_registration_button", bundle_registration);

                    // A JSONException can only come from building the body. It is printed, and no
                    // request is queued.
                    try {
                        call_api_createAccount();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the keyboard, reads the five fields, shows the loading dialog, and queues one POST
     * whose body is the fields as a JSON object. The listeners below finish the flow on the main
     * thread.
     */
    private void call_api_createAccount() throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        email =  et_email.getText().toString();
        mobile = et_mobile.getText().toString();
        name =  et_name.getText().toString();
        username = et_username.getText().toString();
        password = et_password.getText().toString();

        // Kept in a field because both the success listener and the error listener dismiss it.
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("name", name);
        jsonBody.put("email", email);
        jsonBody.put("mobile", mobile);
        jsonBody.put("username", username);
        jsonBody.put("password", password);


        // Held in a final local so the anonymous request's getBody can send it.
        final String requestBody = jsonBody.toString();

        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/createAccount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed first so the dialog closes even when parsing below fails.
                sweetAlertDialog.dismiss();

                // the response carries the account's api_token, so its body is not logged
                Log.d("DEBUGAPI","createAccount API >>> response received");

                try {

                    JSONObject jsonObjectResp = new JSONObject(response);
                    // Every value is read before any is stored. A missing key throws JSONException
                    // here, and then nothing is written to the preferences.
                    JSONObject jsonObject = jsonObjectResp.getJSONObject("data");
                    String name = jsonObject.getString("name");
                    String email = jsonObject.getString("email");
                    String mobile = jsonObject.getString("mobile");
                    String username = jsonObject.getString("username");
                    String is_active = jsonObject.getString("is_active");
                    String api_token = jsonObject.getString("api_token");
                    String created_at = jsonObject.getString("created_at");
                    String id = jsonObject.getString("id");

                    // Both status flags are stored as 1, together with the account fields and the
                    // API token.
                    editor.putInt("HAVE_ACCOUNT_STATUS", 1);
                    editor.putInt("USER_ACCOUNT_VERIFIED", 1);
                    editor.putString("NAME", name);
                    editor.putString("EMAIL", email);
                    editor.putString("MOBILE", mobile);
                    editor.putString("USERNAME", username);
                    editor.putString("IS_ACTIVE", is_active);
                    editor.putString("API_TOKEN", api_token);
                    editor.putString("CREATED_AT", created_at);
                    editor.putString("ID", id);
                    // commit writes synchronously, so the values are saved before the isAdded
                    // check can end the handler.
                    editor.commit();
                    // The account is kept even when this screen has left meanwhile (rotation).
                    if (!isAdded()) return;

                    SweetAlertDialog pDialog = new SweetAlertDialog(ctx);
                            pDialog.setTitleText(ctx.getString(R.string.registration_done));
                            pDialog.show();

                    // Moves the activity's pager with id viewpager to page 0, which in
                    // SignInSignUpTabLayout is the sign-in page.
                    ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
                    viewPager.setCurrentItem(0);


                } catch (JSONException e) {

                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();

                // Without a server response body, for example on a timeout or with no connection,
                // the error is only logged and the dialog closed, and no alert appears.
                if(error!= null && error.networkResponse != null && error.networkResponse.data!=null){
                    String body = null;
                    try {
                        // Decoded as UTF-8 and then parsed. A body that is not JSON ends in the
                        // JSONException catch, with no alert.
                        body = new String(error.networkResponse.data,"UTF-8");

                        Log.d("DEBUGAPI","status code:"+ error.networkResponse.statusCode);

                        JSONObject jsonObject = new JSONObject(body);


                        String v_message = "";

                        // get throws when "data" is absent, which also skips the alert.
                        Object data = jsonObject.get("data");
                        if (data!=null && data instanceof JSONObject) {
                            JSONObject fieldErrors = (JSONObject)data;
                            JSONArray jsonArray_email = fieldErrors.has("email") ? fieldErrors.getJSONArray("email") : null;
                            JSONArray jsonArray_mobile = fieldErrors.has("mobile") ? fieldErrors.getJSONArray("mobile") : null;
                            JSONArray jsonArray_username = fieldErrors.has("username") ? fieldErrors.getJSONArray("username") : null;

                            // Only the first message of each field is used, in the fixed order
                            // email, mobile, username. For example
                            // {"email":["E"],"username":["U"]} gives "E<br>U<br>".
                            if (fieldErrors.has("email"))
                                v_message += jsonArray_email.getString(0) + "<br>";
                            if (fieldErrors.has("mobile"))
                                v_message += jsonArray_mobile.getString(0) + "<br>";
                            if (fieldErrors.has("username"))
                                v_message += jsonArray_username.getString(0) + "<br>";
                            // A message for another field only, such as the password, is shown too.
                            if (v_message.isEmpty() && fieldErrors.length() > 0)
                                v_message = fieldErrors.getJSONArray(fieldErrors.keys().next()).getString(0);


                        }else if(data!=null && data instanceof String){
                            // A plain string in "data" is shown unchanged.
                            v_message = (String) data;

                        }

                        AppHelper.showErrorAlertDialog(ctx,v_message);


                        Log.d("DEBUGAPI","jsonObject >>>"+ jsonObject.toString());
                        // For an object value getString returns its JSON text, so this line logs
                        // both shapes of "data".
                        Log.d("DEBUGAPI","ERROR >>  "+ jsonObject.getString("data"));


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")){
                    params.put("X-Localization", "ar");
                }else {
                    params.put("X-Localization", "en");
                }

                return params;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {

                Log.d("TEST","Headers size:"+response.headers.size());

                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };

        // A 20 second timeout with 0 retries, so a timed-out POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses are not kept in Volley's cache.
        request.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(request);

    }


}
