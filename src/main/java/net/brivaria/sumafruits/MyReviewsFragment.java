package net.brivaria.sumafruits;

import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

/**
 * The reviews the signed-in user wrote, from userReviews, shown in review_card rows with the
 * product's title in place of the reviewer's name.
 */
public class MyReviewsFragment extends AccountListFragment<JSONObject> {

    public MyReviewsFragment() {
        super("userReviews", R.string.title_my_reviews);
    }

    @Override
    JSONObject item(JSONObject jObj) {
        return jObj;
    }

    /** review_card rows, dated the way ProductDetails dates its review cards. */
    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new Rows(data_list, R.layout.review_card, (row, item) -> {
            ((TextView) row.findViewById(R.id.tv_name)).setText(item.optString("product_title"));
            ((TextView) row.findViewById(R.id.tv_review)).setText(item.optString("message"));
            ((TextView) row.findViewById(R.id.tv_date)).setText(AppHelper.parseDateToAnotherFormat(item.optString("created_at").split("T")[0]));
            String ratings = item.optString("ratings");
            ((RatingBar) row.findViewById(R.id.rb_rating)).setRating(AppHelper.isEmptyString(ratings) ? 0 : Float.parseFloat(ratings));
        });
    }
}
