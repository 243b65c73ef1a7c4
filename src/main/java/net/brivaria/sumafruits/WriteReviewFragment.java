/*
 * Shows the product's title and image from the arguments, checks the form in the order name,
 * rating, message, and posts the review through FormScreens.post. Only the first failing check is
 * reported: each shows a toast, and the two text fields also get an inline error. When the post
 * succeeds, the submitted name, rounded rating and message go into the shared preferences with
 * context "WriteReviewFagment". The screen then pops so the screen below can pick them up.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review form for a product (arguments product_id, title, image), sent to saveReview. On success the
 * review goes to preferences under context "WriteReviewFagment", name, ratings and message, which
 * ProductDetails' back-stack listener shows as a new card after the pop.
 */
public class WriteReviewFragment extends Fragment {
    Context ctx;
    View v;
    EditText et_name, et_message;
    RatingBar rb_rating;
    /**
     * These defaults apply only when there are no arguments at all. A key missing from given
     * arguments makes getString return null instead.
     */
    String product_id = "", title = "", image = "";
    SharedPreferences sharedPrefs;

    public WriteReviewFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set in onResume, so it comes back whenever this screen is resumed.
        FormScreens.showToolbar(getActivity(), getString(R.string.write_review_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.write_review_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            product_id = getArguments().getString("product_id");
            title = getArguments().getString("title");
            image = getArguments().getString("image");
        }
        ((TextView) v.findViewById(R.id.tv_title)).setText(title);
        Glide.with(ctx).load(image).into((ImageView) v.findViewById(R.id.iv_image));
        et_name = v.findViewById(R.id.et_name);
        et_message = v.findViewById(R.id.et_message);
        rb_rating = v.findViewById(R.id.rb_rating);
        v.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppHelper.isEmpty(et_name)) {
                    Toast.makeText(ctx, ctx.getString(R.string.name_is_required), Toast.LENGTH_SHORT).show();
                    et_name.setError(ctx.getString(R.string.please_enter_name));
                } else if (rb_rating.getRating() == 0) {
                    Toast.makeText(ctx, ctx.getString(R.string.rating_is_required), Toast.LENGTH_SHORT).show();
                } else if (AppHelper.isEmpty(et_message)) {
                    Toast.makeText(ctx, ctx.getString(R.string.message_is_required), Toast.LENGTH_SHORT).show();
                    et_message.setError(ctx.getString(R.string.please_enter_message));
                } else {
                    // A JSONException while building the body is only logged, and nothing is sent.
                    try {
                        call_api_saveReview();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }

    private void call_api_saveReview() throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        // The values are captured in final locals before the request, so the success callback
        // stores exactly what was sent even if the fields change meanwhile.
        final String name = et_name.getText().toString();
        // Math.round turns a fractional rating into a whole-number string, for example 3.5 becomes
        // "4" and 2.5 becomes "3".
        final String ratings = String.valueOf(Math.round(rb_rating.getRating()));
        final String message = et_message.getText().toString();
        JSONObject postData = new JSONObject();
        postData.put("product_id", product_id);
        postData.put("name", name);
        postData.put("ratings", ratings);
        postData.put("message", message);
        // the token only when signed in; a guest review goes without it
        String api_token = sharedPrefs.getInt("LOGGED_IN_STATUS", 0) == 1 ? sharedPrefs.getString("API_TOKEN", "") : null;
        FormScreens.post(ctx, "https://store-api.example/api/saveReview", postData, api_token, data -> {
            // commit is synchronous, so the review is stored before popBackStack lets the screen
            // below read it.
            sharedPrefs.edit()
                    .putString("context", "WriteReviewFagment")
                    .putString("name", name)
                    .putString("ratings", ratings)
                    .putString("message", message)
                    .commit();
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }
}
