/*
 * Sends a product inquiry form. onCreateView reads the product arguments, shows the product's
 * title and image and wires the send button. The button checks the three fields in order, and only
 * when all have text does it call call_api_postInquiry. That method builds the JSON body and posts
 * it through FormScreens; its callback shows a success dialog and leaves the screen.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inquiry for an out-of-stock product (arguments product_id, title, image): name, email and
 * message, sent to postInquiry. The answer's "data" is shown; success pops back.
 */
public class PostInquiryFragment extends Fragment {
    Context ctx;
    View v;
    EditText et_name, et_email, et_message;
    /**
     * Empty defaults keep the title and request body filled when no arguments are passed.
     */
    String product_id = "", title = "", image = "";

    public PostInquiryFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume because the toolbar is shared with other screens.
        FormScreens.showToolbar(getActivity(), getString(R.string.post_inquiry));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.post_inquiry_screen, container, false);
        ctx = getActivity();
        if (getArguments() != null) {
            product_id = getArguments().getString("product_id");
            title = getArguments().getString("title");
            image = getArguments().getString("image");
        }
        ((TextView) v.findViewById(R.id.tv_title)).setText(title);
        // Glide loads the image asynchronously and ties the request to the activity's lifecycle.
        Glide.with(ctx).load(image).into((ImageView) v.findViewById(R.id.iv_image));
        et_name = v.findViewById(R.id.et_name);
        et_email = v.findViewById(R.id.et_email);
        et_message = v.findViewById(R.id.et_message);
        v.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first empty field: a blank name with a blank email shows only
                // the name toast and error.
                if (AppHelper.isEmpty(et_name)) {
                    Toast.makeText(ctx, ctx.getString(R.string.name_is_required), Toast.LENGTH_SHORT).show();
                    et_name.setError(ctx.getString(R.string.please_enter_name));
                } else if (AppHelper.isEmpty(et_email)) {
                    Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
                    et_email.setError(ctx.getString(R.string.please_enter_email));
                } else if (AppHelper.isEmpty(et_message)) {
                    Toast.makeText(ctx, ctx.getString(R.string.message_is_required), Toast.LENGTH_SHORT).show();
                    et_message.setError(ctx.getString(R.string.please_enter_message));
                } else {
                    try {
                        call_api_postInquiry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }

    private void call_api_postInquiry() throws JSONException {
        // The keyboard is hidden first; the field texts are sent as typed, without trimming.
        AppHelper.hideKeyboard(getActivity());
        JSONObject postData = new JSONObject();
        postData.put("product_id", product_id);
        postData.put("inquiry_name", et_name.getText().toString());
        postData.put("inquiry_email", et_email.getText().toString());
        postData.put("inquiry_message", et_message.getText().toString());
        FormScreens.post(ctx, "https://store-api.example/api/postInquiry", postData, null, data -> {
            // String.valueOf turns a null data into the text "null" rather than throwing.
            AppHelper.showSuccessAlertDialog(ctx, String.valueOf(data));
            // Pops this screen off the back stack, returning to the screen that opened it.
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }
}
