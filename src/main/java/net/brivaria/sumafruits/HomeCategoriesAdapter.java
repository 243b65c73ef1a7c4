/*
 * Binds each HomeCategory to a title and a Glide-loaded image in category_item. A tap builds the
 * arguments CategoryListing expects and opens it through AppHelper.openScreenUp. The list is used
 * as given and never changed here.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Home's row of categories. A tap opens that category's listing, as the menu's category rows do.
 */
public class HomeCategoriesAdapter extends RecyclerView.Adapter<HomeCategoriesAdapter.MyViewHolder> {
    private final Context ctx;
    private final ArrayList<HomeCategory> data_list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        TextView tv_title;

        public MyViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }

    public HomeCategoriesAdapter(Context ctx, ArrayList<HomeCategory> data_list) {
        this.ctx = ctx;
        this.data_list = data_list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // final so the click listener created below can capture this row's category.
        final HomeCategory category = data_list.get(position);
        holder.tv_title.setText(category.getTitle());
        Glide.with(holder.itemView).load(category.getImage()).into(holder.iv_image);
        // The listener is set again on each bind, so a recycled view always opens the category it
        // shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The listing is told it came from the menu, so Home and the menu lead to the same
                // listing behaviour.
                args.putString("context", "MenuFragment");
                // id is read as a field, since Category has no getter for it.
                args.putString("secid", category.id);
                args.putString("section_title", category.getTitle());
                AppHelper.openScreenUp(ctx, new CategoryListing(), args);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }
}
