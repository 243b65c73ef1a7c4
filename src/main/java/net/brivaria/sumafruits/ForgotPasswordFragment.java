/*
 * Takes an email address, checks only that it is not blank, hides the keyboard and posts it
 * through FormScreens.post without a token. The answer's "data" appears in a success dialog, and
 * errors go through AppHelper's error dialog.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from SignIn: sends the email to forgotPassword and shows the answer's "data".
 */
public class ForgotPasswordFragment extends Fragment {
    Context ctx;
    EditText et_email;

    public ForgotPasswordFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the back-only toolbar comes back after another screen has
        // changed it.
        FormScreens.showToolbar(getActivity(), getString(R.string.forgot_password_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forgot_password_screen, container, false);
        ctx = getActivity();
        et_email = v.findViewById(R.id.et_email);
        v.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; any non-blank text is sent unchanged as the email.
                if (AppHelper.isEmpty(et_email)) {
                    Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
                    et_email.setError(ctx.getString(R.string.please_enter_email));
                } else {
                    try {
                        AppHelper.hideKeyboard(getActivity());
                        JSONObject postData = new JSONObject();
                        postData.put("email", et_email.getText().toString());
                        // A null token means the request carries no bearer header, as the user is
                        // not signed in at this point.
                        FormScreens.post(ctx, "https://shop.example/api/forgotPassword", postData, null,
                                data -> AppHelper.showSuccessAlertDialog(ctx, String.valueOf(data)));
                    } catch (JSONException e) {
                        // Only logged; no request is sent when the body cannot be built.
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }
}
