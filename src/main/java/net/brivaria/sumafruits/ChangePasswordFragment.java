/*
 * Lets a signed-in user change their password. The button checks the three fields in a fixed
 * order, and only the first failure is shown, as a toast plus an error on that field. When all
 * checks pass, it hides the keyboard, builds a body with only the current and new passwords, reads
 * the stored API token and posts it through FormScreens.post. The answer's "data" then appears in
 * a success dialog. onResume resets the shared toolbar on every return to this screen.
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
 * Account row "change password": current, new and repeated password, sent to changePassword with
 * the user's token; the answer's "data" is shown.
 */
public class ChangePasswordFragment extends Fragment {
    /**
     * Set in onCreateView from getActivity(); the click listener uses it for strings, toasts and
     * the request.
     */
    Context ctx;
    EditText et_current_password, et_new_password, et_repeat_password;

    public ChangePasswordFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from the back stack restores this title and the
        // back-only toolbar.
        FormScreens.showToolbar(getActivity(), getString(R.string.change_password_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_password_screen, container, false);
        ctx = getActivity();
        et_current_password = v.findViewById(R.id.et_current_password);
        et_new_password = v.findViewById(R.id.et_new_password);
        et_repeat_password = v.findViewById(R.id.et_repeat_password);
        v.findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run current, then new, then repeat, so with two empty fields only the
                // current-password error shows.
                if (AppHelper.isEmpty(et_current_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
                    et_current_password.setError(ctx.getString(R.string.please_enter_password));
                } else if (AppHelper.isEmpty(et_new_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.new_password_is_required), Toast.LENGTH_SHORT).show();
                    et_new_password.setError(ctx.getString(R.string.please_enter_new_password));
                } else if (!et_new_password.getText().toString().equals(et_repeat_password.getText().toString())) {
                    Toast.makeText(ctx, ctx.getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
                    et_repeat_password.setError(ctx.getString(R.string.passwords_do_not_match));
                } else {
                    try {
                        AppHelper.hideKeyboard(getActivity());
                        JSONObject postData = new JSONObject();
                        // The repeated password is not sent; old_password and new_password are the
                        // only two keys in the body.
                        postData.put("old_password", et_current_password.getText().toString());
                        postData.put("new_password", et_new_password.getText().toString());
                        // Falls back to an empty string when no token is stored under API_TOKEN;
                        // that value is passed on to post as it is.
                        String api_token = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE).getString("API_TOKEN", "");
                        // String.valueOf turns whatever "data" holds, whether text, number or JSON
                        // object, into the dialog's message.
                        FormScreens.post(ctx, "https://shop.example/api/changePassword", postData, api_token,
                                data -> AppHelper.showSuccessAlertDialog(ctx, String.valueOf(data)));
                    } catch (JSONException e) {
                        // A failure while building the body is only logged, and no request is
                        // sent.
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }
}
