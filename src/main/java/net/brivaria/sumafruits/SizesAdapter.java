/*
 * Lists product sizes as tappable chips in a RecyclerView and marks one as selected. A tap first
 * reports the position and the Size to the SizeAdapterListener, then clears the border of every
 * holder recorded in fl_borders. It then draws the selected drawable on the tapped chip and stores
 * its position in selected_position, which onBindViewHolder uses to redraw the borders of recycled
 * holders. If a ClickListener was set, the tap is also forwarded to it.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SizesAdapter extends RecyclerView.Adapter<SizesAdapter.MyViewHolder> {
    private List<Size> list;
    private SizeAdapterListener listener;
    /**
     * Static, so it is shared by every SizesAdapter: calling setOnItemClickListener on one adapter
     * replaces it for all of them.
     */
    private static SizesAdapter.ClickListener clickListener;
    private Context ctx;
    private String context;
    /**
     * Every bind appends its holder's border, so a reused holder can appear more than once. The
     * tap handler clears every entry either way.
     */
    ArrayList<FrameLayout> fl_borders = new ArrayList<>();
    /**
     * Position of the tapped chip, or -1; bind marks each holder by it, so a recycled one shows its own size.
     */
    int selected_position = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tv_title;
        FrameLayout fl_border;


        public MyViewHolder(View view) {
            super(view);

            tv_title = view.findViewById(R.id.tv_title);
            fl_border = view.findViewById(R.id.fl_border);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSizeSelected(getAdapterPosition(),list.get(getAdapterPosition()));

                    for (int i=0;i<fl_borders.size();i++){
                        // Clearing every recorded border before highlighting leaves the tapped
                        // chip as the only one shown selected.
                        fl_borders.get(i).setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                    }

                    fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
                    selected_position = getAdapterPosition();

                    if (clickListener != null) {
                        // Forwards to onClick below, which calls the shared ClickListener with the
                        // adapter position.
                        MyViewHolder.this.onClick(view);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }


    }


    public SizesAdapter(Context ctx, List<Size> list,String context,SizeAdapterListener listener) {
        this.ctx = ctx;
        this.list = list;
        this.context = context;
        this.listener =  listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.size_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SizesAdapter.MyViewHolder holder, final int position) {
            Size size = list.get(position);
            fl_borders.add(holder.fl_border);
            holder.tv_title.setText(size.getSize_name());
            if (position == selected_position) {
                holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
            } else {
                holder.fl_border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(SizesAdapter.ClickListener clickListener) {
        SizesAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    public interface SizeAdapterListener{
        void onSizeSelected(int pos, Size size);
    }
}
