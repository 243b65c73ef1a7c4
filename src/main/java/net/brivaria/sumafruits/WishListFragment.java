package net.brivaria.sumafruits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

/**
 * The signed-in user's wish list from userWishList. A row opens ProductDetails with context
 * "wishlist" and the product's id.
 */
public class WishListFragment extends AccountListFragment<JSONObject> {

    public WishListFragment() {
        super("userWishList", R.string.title_wishlist);
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ProductDetails is added on top of this list, so this screen is not resumed on its return:
        // the toolbar is set again when a pop leaves this list on top.
        getFragmentManager().addOnBackStackChangedListener(() -> {
            if (getFragmentManager() != null && getFragmentManager().findFragmentById(R.id.content_container) == this) {
                onResume();
            }
        });
        return v;
    }

    @Override
    JSONObject item(JSONObject jObj) {
        return jObj;
    }

    /** Rows of wishlist_item: image, title and price. */
    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new Rows(data_list, R.layout.wishlist_item, (row, item) -> {
            Glide.with(row).load(item.optString("image")).into((ImageView) row.findViewById(R.id.iv_image));
            ((TextView) row.findViewById(R.id.tv_title)).setText(item.optString("title"));
            AppHelper.setTextWithCurrency(ctx, row.findViewById(R.id.tv_price), item.optString("retail_price"));
            row.setOnClickListener(view -> {
                Bundle b = new Bundle();
                b.putString("context", "wishlist");
                b.putString("id", item.optString("id"));
                AppHelper.openScreen(ctx, new ProductDetails(), b);
            });
        });
    }
}
