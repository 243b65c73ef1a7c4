/*
 * Fills a RecyclerView with colour chips. Binding paints each chip and records its border frame in
 * fl_borders. A tap uses that list to clear every recorded border before it marks the tapped one.
 * Selection lives only in those views and in tv_color_name; the adapter stores no selected index,
 * and it reports each tap to the listener first.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Colour chips, the colour twin of SizesAdapter. A chip shows its colour code, or its image when
 * it has no code. Tapping one reports it, marks it and shows its name in tv_color_name.
 */
public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.MyViewHolder> {
    private final Context ctx;
    private final ArrayList<Color> list;
    private final ColorAdapterListener listener;
    private final TextView tv_color_name;
    /**
     * Gets one entry on every bind, so rebinding a recycled holder adds its frame again; the
     * duplicates only make the clearing loop repeat work.
     */
    ArrayList<FrameLayout> fl_borders = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        FrameLayout fl_border;

        public MyViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
            fl_border = view.findViewById(R.id.fl_border);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() gives the holder's current place in list at tap time,
                    // not the place it had when it was created.
                    Color color = list.get(getAdapterPosition());
                    listener.onColorSelected(color);
                    // All borders are cleared before the tapped one is marked; in the reverse
                    // order the new mark would be wiped as well.
                    for (FrameLayout fl : fl_borders) {
                        fl.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                    }
                    fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
                    tv_color_name.setText(color.getColor_name());
                }
            });
        }
    }

    public ColorsAdapter(Context ctx, ArrayList<Color> list, String context, ColorAdapterListener listener, TextView tv_color_name) {
        this.ctx = ctx;
        this.list = list;
        this.listener = listener;
        this.tv_color_name = tv_color_name;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Color color = list.get(position);
        fl_borders.add(holder.fl_border);
        // An empty colour code means the chip shows color_image through Glide. Otherwise the code
        // is parsed, e.g. "#FF0000" fills the chip red; parseColor throws IllegalArgumentException
        // for a format it does not know.
        if (AppHelper.isEmptyString(color.getColor_code())) {
            Glide.with(holder.itemView).load(color.getColor_image()).into(holder.iv_image);
        } else {
            holder.iv_image.setBackgroundColor(android.graphics.Color.parseColor(color.getColor_code()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface ColorAdapterListener {
        void onColorSelected(Color color);
    }
}
