/*
 * Shows each Category as a row with its title and a Glide-loaded image, and on a row tap closes
 * the activity's drawer and swaps a new CategoryListing into the content container. The Context
 * must be an AppCompatActivity, because the drawer lookup and the fragment transaction both cast
 * it. The drawer field is set when a holder is created, which happens before any bind attaches a
 * click listener that uses it.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {

    private Context ctx;
    private List<Category> data_list;
    private String context;

    DuoDrawerLayout drawerLayout;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_image;

        public LinearLayout ll_row;

        public TextView tv_title;
        public View view;

        /**
         * Looks up the row's views once, so binding only sets values instead of searching the
         * layout again.
         */
        public MyViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);

            ll_row = view.findViewById(R.id.ll_row);

            tv_title = view.findViewById(R.id.tv_title);

            this.view = view;
        }
    }

    public CategoriesAdapter(Context ctx, List<Category> data_list) {
        this.ctx = ctx;
        this.data_list = data_list;
    }

    @Override
    public CategoriesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        // Looked up again each time a holder is created, and shared by the click listeners of all
        // rows.
        drawerLayout = ((AppCompatActivity)ctx).findViewById(R.id.drawer);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Category category = data_list.get(position);

        holder.tv_title.setText(category.getTitle());

        Glide.with(holder.view)
                .load(category.getImage())
                .into(holder.iv_image);


        // The listener uses neither position nor category, so every row opens the same screen with
        // no arguments.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer();

                goToScreen(new CategoryListing(), null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }

    private void goToScreen(Fragment frag, Bundle bundle) {
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();

        // With a null bundle, as from the row click, the new fragment is left without arguments.
        if (null != bundle)
            frag.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Adding to the back stack lets Back undo the replace, and the last two animations play on
        // that pop.
        fragmentTransaction.replace(R.id.content_container, frag).addToBackStack(null).commit();
    }

}
