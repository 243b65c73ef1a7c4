/*
 * Lets the signed-in user view and edit their cached profile, then send the changes to the server
 * as a multipart POST. onCreateView loads the cached values from SharedPreferences into string
 * fields, and initViews copies them into the form. The radio group, checkbox, image picker and
 * spinner listeners then update those same fields. The save button calls call_api_editProfile,
 * whose request callbacks read the fields when the body is built. On a successful reply the fields
 * are written back under the same preference keys and the menu fragment is rebuilt. onResume sets
 * up toolbar views that belong to the host activity, not to this fragment's layout.
 */
package net.brivaria.sumafruits;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment {

    /**
     * Root of the inflated layout; initViews and the three setup spinner methods find their
     * children through it, so they only work after onCreateView has assigned it.
     */
    View v;
    TextView toolbarTextView;
    Context ctx;
    SharedPreferences sharedPrefs;
    /**
     * The one editor opened in onCreateView; only the success branch of the edit request writes to
     * it and commits.
     */
    SharedPreferences.Editor editor;
    /**
     * Passed to requestPermissions to identify the storage permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 10000;

    /****************************** Binding **************************/

    private Spinner sp_day, sp_month, sp_year;
    /**
     * Kept as a field so initViews can look up the stored year's position; positions are not year
     * values because index 0 holds the prompt.
     */
    ArrayAdapter<String> years_adapter;

    Button btn_edit_profile;
    CheckBox cb_subscribe_to_newsletter;
    CircleImageView civ_upload;
    EditText et_email, et_fullname, et_last_name;
    RadioButton rbt_female, rbt_male;
    RadioGroup rg_gender;

    /***************************** Functionality ************************/

    String id, name,email, mobile,gender, username, api_token, image, password_token,
            is_active, created_at, updated_at, json_url, date_of_birth="", dob="", selected_day="",
            selected_month="", selected_year="", is_subscribe_to_sms, new_image_local_path="",
            is_newsletter_active = "";

    String context, title, language ;
    String  content;


    /******************** Bounded views in the toolbar *******************/

    FrameLayout fl_back, fl_shoppingcart, fl_drawer, fl_share, fl_filter , fl_country , fl_search ;
    LinearLayout ll_menu_root;

    FragmentManager fragmentManager;
    /**
     * Static, so other classes can read it: set to 1 as the image pick dialog opens and set back
     * to 0 in the pick callback.
     */
    public static int Flag_EditProfile;

    ProgressDialog pd;
    SweetAlertDialog sweetAlertDialog;
    /**
     * Set only by the image picker; getByteData attaches an image part only when this is non-null,
     * so no image is uploaded unless one was picked on this screen.
     */
    Bitmap bitmap;

    @Override
    public void onResume() {
        super.onResume();

        // These toolbar views live in the activity layout, not in v, so they are looked up through
        // getActivity() each time the fragment resumes.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);

        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);

        ll_menu_root.setVisibility(View.VISIBLE);

        // Needs every toolbar field above to be assigned first; it dereferences them with no null
        // checks.
        toggleToolbarCtrlsVisibility();


    }


    /************************************************** OnCreateView ****************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.edit_profile_screen, container, false);

        ctx = getActivity();
        // Same file and keys that the success handler in call_api_editProfile writes back, so the
        // next visit shows the saved edits.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        id = sharedPrefs.getString("ID", "");
        name = sharedPrefs.getString("NAME", "");
        email = sharedPrefs.getString("EMAIL", "");
        mobile = sharedPrefs.getString("MOBILE", "");
        image = sharedPrefs.getString("IMAGE", "");
        username = sharedPrefs.getString("USERNAME", "");
        is_active = sharedPrefs.getString("IS_ACTIVE", "");
        api_token = sharedPrefs.getString("API_TOKEN", "");
        created_at = sharedPrefs.getString("CREATED_AT", "");
        updated_at = sharedPrefs.getString("UPDATED_AT", "");
        gender = sharedPrefs.getString("GENDER", "");
        dob = sharedPrefs.getString("DOB", "");
        // Unlike the other keys, the default here is null rather than an empty string. If the key
        // was never stored, the checkbox keeps its layout state and the field stays null until the
        // box is toggled.
        is_newsletter_active = sharedPrefs.getString("IS_NEWSLETTER_ACTIVE", null);


        // Runs after the preference reads because it copies those fields into the views.
        initViews();
        // The title view belongs to the activity toolbar, so it is looked up there rather than in
        // v.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.edit_profile));
        return v;
    }



    /**
     * This Method handles showing/hiding toolbar controls
     */
    private void toggleToolbarCtrlsVisibility() {

        // The drawer and menu are shown and five other controls are hidden; fl_country is looked
        // up in onResume but left unchanged here.
        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);
    }
    /**
     * Initialize the views
     */
    private void initViews() {

        // The spinners are built first because the date of birth seeding further down selects
        // positions in them.
        setupDaysSpinner();
        setupMonthSpinner();
        setupYearsSpinner();

        /********************* Binding *************************/
        btn_edit_profile = v.findViewById(R.id.btn_edit_profile);
        cb_subscribe_to_newsletter = v.findViewById(R.id.cb_subscribe_to_newsletter);
        civ_upload = v.findViewById(R.id.civ_upload);
        et_email = v.findViewById(R.id.et_email);
        et_fullname = v.findViewById(R.id.et_fullname);
        et_last_name = v.findViewById(R.id.et_last_name);
        rbt_female = v.findViewById(R.id.rbt_female);
        rbt_male = v.findViewById(R.id.rbt_male);
        rg_gender = v.findViewById(R.id.rg_gender);
        /********************* Set Values to fields *************************/

        if (!AppHelper.isEmptyString(email)) {
            et_email.setText(email);
        }

        if (!AppHelper.isEmptyString(name)) {
            et_fullname.setText(name);
        }

        if (!AppHelper.isEmptyString(image)) {
            // IMAGE can hold a remote address or, after a successful upload, the local path of the
            // picked file; Glide loads either into the avatar.
            Glide.with(v).load(image).into(civ_upload);
        }

        if (!AppHelper.isEmptyString(gender)) {

            // Lower-casing lets "Male" or "MALE" match; any other value leaves both radio buttons
            // unchecked.
            switch (gender.toLowerCase()) {
                case "male":
                    rg_gender.check(R.id.rbt_male);
                    break;
                case "female":
                    rg_gender.check(R.id.rbt_female);
                    break;
            }

        }

        if (!AppHelper.isEmptyString(is_newsletter_active)) {
            // Only the exact string "1" checks the box; any other non-empty value unchecks it.
            if (is_newsletter_active.equals("1")) {
                cb_subscribe_to_newsletter.setChecked(true);
            } else {
                cb_subscribe_to_newsletter.setChecked(false);
            }
        }

        if (!AppHelper.isEmptyString(dob)) {

            // stored date of birth has the form yyyy-MM-dd
            selected_day = dob.split("-")[2];
            // A value such as "1990-05-07" gives year "1990", month "05" and day "07". A stored
            // value with fewer than three dash-separated parts throws
            // ArrayIndexOutOfBoundsException here.
            selected_month = dob.split("-")[1];
            selected_year = dob.split("-")[0];

        }

        if (!AppHelper.isEmptyString(selected_day)) {
            // The day number is used directly as the position, so "07" selects position 7. This
            // relies on index 0 being the prompt that isEnabled disables. The selection later
            // fires onItemSelected, which replaces selected_day with the item's text.
            sp_day.setSelection(Integer.parseInt(selected_day));
        }

        if (!AppHelper.isEmptyString(selected_month)) {
            // Same position rule as the day spinner: "05" parses to 5 and selects position 5.
            sp_month.setSelection(Integer.parseInt(selected_month));
        }

        if (!AppHelper.isEmptyString(selected_year)) {

            // Years are stored as strings, so the lookup matches on text: "1990" is found at 1990
            // - 1930 + 1 = 61. A year outside the built range returns -1.
            int spinnerPosition = years_adapter.getPosition(selected_year);
            sp_year.setSelection(spinnerPosition);
        }

        /****************** Events handling ******************/
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Looks up the checked button to read its id. Only the two known ids change
                // gender; any other id leaves the previous value.
                RadioButton radioButton = group.findViewById(checkedId);

                switch (radioButton.getId()) {
                    case R.id.rbt_male:

                        gender = "male";
                        break;
                    case R.id.rbt_female:

                        gender = "female";
                        break;
                }

            }
        });

        cb_subscribe_to_newsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reads the box's own state, which matches isChecked, and stores it as "1" or "0",
                // the form that getParams sends and the success handler saves.
                if(cb_subscribe_to_newsletter.isChecked()) {

                    is_newsletter_active = "1";
                }else{

                    is_newsletter_active = "0";
                }
            }
        });

        civ_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check permission and request
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermission()) {
                        requestPermission();
                    }
                }

                Flag_EditProfile =1;
                PickSetup setup = new PickSetup()
                        .setGalleryIcon(R.mipmap.gallery_colored)
                        .setCameraIcon(R.mipmap.camera_colored)
                        .setButtonOrientation(LinearLayout.HORIZONTAL);

                PickImageDialog.build(setup)
                        .setOnPickResult(new IPickResult() {

                            @Override
                            public void onPickResult(PickResult r) {

                                // The bitmap is shown at once and later uploaded by getByteData.
                                // The path is written to preferences only after the server accepts
                                // the edit.
                                bitmap = r.getBitmap();
                                civ_upload.setImageBitmap(bitmap);
                                new_image_local_path = r.getPath();
                                Flag_EditProfile =0;
                            }

                        }).show( getFragmentManager());
            }
        });

        btn_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                call_api_editProfile();
            }
        });
    }

    private boolean checkPermission() {
        // Only the write permission is checked, although requestPermission asks for both read and
        // write.
        int result = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Builds date_of_birth as year-month-day with a two-digit day and month. Day "7", month
     * position 5 and year "1990" give "1990-05-07". Its caller calls it only when all three
     * selected values are non-empty, because parseInt would throw on an empty day.
     */
    private void format_date_of_birth() {


        // The length test keeps an already padded day such as "07" (from the stored date) from
        // becoming "007".
        if (Integer.parseInt(selected_day) < 10 && selected_day.length() < 2) {
            selected_day = "0" + selected_day;
        }

        // The month comes from the spinner position, not from selected_month's text. Position 5
        // gives "05", and position 11 gives "11".
        if (sp_month.getSelectedItemPosition() < 10) {

            selected_month = "0" + sp_month.getSelectedItemPosition();

        } else {

            selected_month = sp_month.getSelectedItemPosition() + "";
        }

        date_of_birth = selected_year + "-" + selected_month + "-" + selected_day;

        Log.d("DEBUGAPI", "DATE OF BIRTH >> " + date_of_birth);

    }

    private void call_api_editProfile() {


        // The loading dialog opened here is dismissed first thing in both the success and the
        // error listener.
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        // Name and email are taken from the fields at click time; the last name field is bound but
        // not read.
        email = et_email.getText().toString();
        name = et_fullname.getText().toString();

        // If any part of the date is missing, date_of_birth keeps its previous value: "" at first,
        // or the last formatted date.
        if (!AppHelper.isEmptyString(selected_day) && !AppHelper.isEmptyString(selected_month) && !AppHelper.isEmptyString(selected_year)) {
            format_date_of_birth();
        }


        // Text fields come from getParams, file parts from getByteData and headers from
        // getHeaders. Both listeners get the raw NetworkResponse so the body can be parsed here.
        final VolleyMultipartRequest volley_multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://shop.example/api/editProfile",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);

                        // Dismissed before parsing so the loading dialog closes even when the body
                        // is not valid JSON.
                        sweetAlertDialog.dismiss();

                        try {
                            JSONObject result = new JSONObject(resultResponse);

                            // Success means "data" is a JSON object. Any other type skips saving
                            // and is shown as an error. A missing "data" throws and is caught below.
                            if (result.get("data") instanceof JSONObject) {

                                // The old IMAGE value stays unless a new picture was picked, so
                                // the avatar still loads on the next visit.
                                if (!AppHelper.isEmptyString(new_image_local_path)) {

                                    editor.putString("IMAGE", new_image_local_path);

                                }

                                editor.putString("NAME", name);
                                editor.putString("EMAIL", email);
                                editor.putString("GENDER", gender);
                                editor.putString("IS_NEWSLETTER_ACTIVE", is_newsletter_active);
                                editor.putString("DOB", date_of_birth);
                                // commit writes synchronously, so the menu fragment created below
                                // reads the new values.
                                editor.commit();
                                // The edits are kept even when this screen has left meanwhile
                                // (rotation); a stopped activity still gets its menu rebuilt.
                                if (!isAdded()) return;

                                Fragment fragment = new MenuFragment();
                                // commitAllowingStateLoss lets the replacement go through even if
                                // the activity has already saved its state.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, fragment).commitAllowingStateLoss();

                                AppHelper.showSuccessAlertDialog(ctx, ctx.getString(R.string.your_profile_is_updated_successfully));
                            } else {
                                // Any non-object "data" (for example a string message) is
                                // converted to text and shown as the error.
                                AppHelper.showErrorAlertDialog(ctx, result.getString("data"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                        }

                        Log.d("DEBUGAPI", "editProfile api >>>" + resultResponse);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Dismissed first so the loading dialog closes on every error path.
                sweetAlertDialog.dismiss();

                String errorString = "Unknown error";
                NetworkResponse response = error.networkResponse;

                // With no response, only an exact TimeoutError or NoConnectionError gets its own
                // text, because the match uses class equality. Any other error keeps "Unknown
                // error".
                if (response == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorString = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorString = "Failed to connect server";
                    }
                } else {

                    String result = new String(response.data);

                    try {
                        // Parsed only to check that the body is JSON. If it is not, the catch
                        // below skips both the dialog and the status switch, and errorString stays
                        // "Unknown error".
                        new JSONObject(result);

                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        // The body is decoded again as UTF-8 and its "data" field
                                        // is shown in an error dialog; a missing field just prints
                                        // the exception.
                                        String body = new String(error.networkResponse.data, "UTF-8");
                                        JSONObject errorObject = new JSONObject(body);
                                        new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("Error...")
                                                .setContentText(errorObject.getString("data"))
                                                .show();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // errorString reaches the log below (and, for 400, a toast). Status codes
                        // not listed keep "Unknown error".
                        switch (response.statusCode) {
                            case 404:
                                errorString = "Resource not found";
                                break;
                            case 401:
                                errorString = " Please login again";
                                break;
                            case 400:
                                errorString = " Check your inputs";
                                // Only a 400 adds a toast, shown on top of the error dialog above.
                                Toast.makeText(ctx, errorString, Toast.LENGTH_SHORT).show();
                                break;
                            case 500:
                                errorString = " Something is getting wrong";
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Every error path ends here, so the log always records the chosen message.
                Log.i("Error", errorString);
                error.printStackTrace();

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Reads the fields when Volley builds the body. Mobile and username come from
                // preferences unchanged, because this screen has no inputs for them.
                Map<String, String> params = new HashMap<>();

                params.put("name", name);
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("username", username);
                params.put("gender", gender);
                params.put("dob", date_of_birth);
                params.put("is_newsletter_active", is_newsletter_active);

                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                if (bitmap != null) {
                    // Sends the bitmap as part "image" with file name avatar.jpg and MIME type
                    // image/png, using bytes from AppHelper.getFileDataFromBitmap.
                    params.put("image", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap), "image/png"));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Uses the token cached at login; an empty token still sends "Bearer " with
                // nothing after it.
                params.put("Authorization", "Bearer " + api_token);

                // The display name is shown in the device language, so both the English and Arabic
                // names are checked; any other locale sends "en".
                if ( ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                        ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {

                    params.put("X-Localization", "ar");

                } else {
                    params.put("X-Localization", "en");
                }

                return params;
            }
        };

        // Timeout of 20000 ms with zero retries, so this POST is never resent automatically;
        // caching is turned off.
        volley_multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volley_multipartRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(volley_multipartRequest);

    }

    private void setupDaysSpinner() {

        sp_day = v.findViewById(R.id.sp_day);

        // Index 0 of the day array acts as a prompt: getView greys it and isEnabled makes it
        // unselectable.
        sp_day.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_style_1, ctx.getResources().getStringArray(R.array.day)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                // Only the prompt row is recoloured; all other rows keep the style from
                // spinner_item_style_1.
                if (position == 0) {

                    TextView tv = view.findViewById(R.id.tv_content);
                    tv.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;

                } else {

                    return true;
                }
            }


        });

        //*********** select the specified data in the spinner *****************//

        sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is ignored, so showing the prompt leaves selected_day as it was. The
                // stored value is the item's text, not its position.
                if (i > 0) {
                    selected_day = sp_day.getItemAtPosition(sp_day.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_day >>>" + selected_day);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    private void setupMonthSpinner() {

        sp_month = v.findViewById(R.id.sp_month);


        // Built like the day spinner, with the month array's index 0 as the disabled, greyed
        // prompt.
        sp_month.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_style_1, ctx.getResources().getStringArray(R.array.month)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                if (position == 0) {

                    TextView tv = view.findViewById(R.id.tv_content);
                    tv.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;

                } else {

                    return true;
                }
            }
        });

        //*********** select the specified data in the spinner *****************//

        sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (i > 0) {
                    // Stores the item's text. format_date_of_birth uses the spinner position
                    // instead, but call_api_editProfile uses this text to decide whether a month
                    // is set.
                    selected_month = sp_month.getItemAtPosition(sp_month.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_month >>>" + selected_month);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void setupYearsSpinner() {

        sp_year = v.findViewById(R.id.sp_year);

        //********************* making spinner and adding prompt ********************//
        List<String> years = new ArrayList<String>();
        // The prompt goes first so that index 0 is the disabled entry and year Y lands at position
        // Y - 1929.
        years.add(ctx.getResources().getString(R.string.year));

        int earliest_year = 1930;

        // The range runs from 1930 through the current year inclusive, so with current year Y the
        // list has Y - 1930 + 2 entries, prompt included.
        int current_year = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = earliest_year; i <= current_year; i++) {
            years.add(String.valueOf(i));
        }

        String[] years_array = years.toArray(new String[years.size()]);

        // Same prompt handling as the day and month adapters, applied to the generated year list.
        years_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_style_1, years_array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                if (position == 0) {

                    TextView tv = view.findViewById(R.id.tv_content);
                    tv.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;

                } else {

                    return true;
                }
            }

        };

        sp_year.setAdapter(years_adapter);

        //*********** select the specified data in the spinner *****************//

        sp_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (i > 0) {
                    // Stores the year as the text shown, such as "1990", which
                    // format_date_of_birth puts in the date unchanged.
                    selected_year = sp_year.getItemAtPosition(sp_year.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_year >>>" + selected_year);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
