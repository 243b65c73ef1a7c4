/*
 * Shows banner images in a RecyclerView, loading each one with Glide from its model's image value,
 * and opens a product details screen when a banner is tapped. The screen change goes through the
 * activity's support fragment manager, so the context passed in must be an AppCompatActivity, or
 * the cast in goToScreen throws. The caller's list is read directly by position, so changes to it
 * show only after the adapter is notified.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class BannerListingAdapter extends RecyclerView.Adapter<BannerListingAdapter.MyViewHolder> {


    private Context mContext;

    private List<BannerDataModel> list;

    private OnCategoryProductClickListener listener;
    private String notification;

    private GridLayoutManager gridLayoutManager;

    SharedPreferences sharedPrefs;

    /**
     * The grid layout manager is stored but not read by any method here.
     */
    public BannerListingAdapter(Context context, List<BannerDataModel> list, GridLayoutManager gridLayoutManager) {
        this.mContext = context;
        this.list = list;
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setListener(OnCategoryProductClickListener listener) {
        this.listener = listener;
    }

    private static final String USER_ID = "USER_ID";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";

    String device_id;
    String user_id;

    Locale locale;
    String languageToLoad;
    Configuration config;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View v;

        ImageView iv_image;


        public MyViewHolder(View view) {
            super(view);

            iv_image = view.findViewById(R.id.iv_image);

            v = view;
        }


    }


    @Override
    public BannerListingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.banner_item, parent, false);

        // Reopened on every new holder; it refers to the same preferences file each time.
        sharedPrefs = mContext.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BannerListingAdapter.MyViewHolder holder, final int position) {
        // Reads the caller's list directly, so position must be below its current size.
        BannerDataModel item = list.get(position);

        Glide.with(holder.v)
                .load(item.getImage())
                .into(holder.iv_image);


        // Every banner opens the same ProductDetails screen with no arguments, whatever its
        // position.
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to productDetails screen from here
                goToScreen(new ProductDetails(), null);
            }
        });


    }

    /**
     * Uses add rather than replace, so the current fragment and its view stay underneath; going
     * back removes only the details screen.
     */
    private void goToScreen(Fragment fragment, Bundle args) {
        FragmentTransaction ft = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
        if (args != null){
            fragment.setArguments(args);
        }

        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }


    public void switchScreen(CategoryProduct product) {
        ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size each time, so it follows changes the caller makes to that
        // list.
        return list.size();
    }


}
