/*
 * Binds a list of CategoryProduct to search result rows. Index 0 is treated as a summary row: it
 * has no image and no tap action, and its count and keywords are coloured. Every later index shows
 * a product image loaded with Glide, and a tap opens ProductDetails with the product's fields in a
 * Bundle. The list is stored by reference rather than copied, so the caller and clear() change the
 * same data.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MyViewHolder> {

    ArrayList<LinearLayout> all_ll_selects = new ArrayList<>();
    ArrayList<ImageView>    all_iv_selects = new ArrayList<>();
    ArrayList<TextView>     all_tv_selects = new ArrayList<>();

    SharedPreferences sharedPrefs;
    String user_id, device_id;

    private RecyclerView rv;
    private Context mContext;
    private List<CategoryProduct> list;

    private OnSearchItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list itself, so rows added by the caller appear after it calls a notify
     * method.
     */
    public SearchResultAdapter(Context mContext, List<CategoryProduct> list, OnSearchItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnSearchItemClickListener {
        void onItemClick(View view, int position, CategoryProduct model);
    }

    /**
     * Empties the caller's list as well, then redraws every row.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);

        final MyViewHolder viewHolder = new MyViewHolder(v);

        viewHolder.ll_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects rows that have moved
                // since the holder was created.
                mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition(), list.get(viewHolder.getAdapterPosition()));
                return;
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int pos) {
        // Row 0 is the summary row that the caller always puts first.
        final CategoryProduct record = list.get(pos);

        holder.tv_search_title.setText(record.getTitle());

        if (pos == 0) {
            holder.iv_search_img.setVisibility(View.GONE);
            // The product count excludes the summary row: a list of 4 colours "3 products". The
            // current keywords are then coloured in the same title.
            AppHelper.colorize_text(holder.tv_search_title, String.valueOf(list.size() - 1) + " products", mContext.getResources().getColor(R.color.colorAccent));
            AppHelper.colorize_text(holder.tv_search_title, SearchFragment.search_keywords, mContext.getResources().getColor(R.color.colorAccent));

            // Holders are recycled, so a holder that last showed a product would otherwise keep
            // its tap action.
            holder.v.setOnClickListener(null);

        } else {
            // Shown again because a recycled summary holder had its image hidden.
            holder.iv_search_img.setVisibility(View.VISIBLE);
            Glide.with(holder.v).load(record.getImage()).into(holder.iv_search_img);

            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    ProductDetails productDetails = new ProductDetails();

                    bundle.putString("context", "search"); // add [context] param

                    bundle.putString("id", record.getId());
                    bundle.putString("image", record.getImage());
                    bundle.putString("title", record.getTitle());
                    // The "retail_price" key takes the offer price and the "old_price" key takes
                    // getPrice.
                    bundle.putString("retail_price", record.getOffer_price());
                    bundle.putString("old_price",record.getPrice());
                    productDetails.setArguments(bundle);

                    AppHelper.openScreen(mContext, productDetails, bundle);
                }
            });
        }
    }

    /**
     * Casts mContext to AppCompatActivity, so a different kind of Context throws
     * ClassCastException; the fragment manager it gets is discarded.
     */
    public void switchScreen(CategoryProduct row) {
        ((AppCompatActivity) mContext).getSupportFragmentManager();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per holder. v is the item's root view and takes the product tap
     * listener and the Glide request.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView     iv_search_img;
        LinearLayout  ll_row;
        TextView      tv_search_title;
        View          v;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_search_img   = itemView.findViewById(R.id.iv_search_img);
            ll_row          = itemView.findViewById(R.id.ll_row);
            tv_search_title = itemView.findViewById(R.id.tv_search_title);

            v               = itemView;
        }
    }
}
