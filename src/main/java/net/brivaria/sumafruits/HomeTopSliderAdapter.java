/*
 * Holds its own list of slides, filled one at a time through addItem. Each bind loads a slide's
 * imageUrl with Glide and sets a tap listener that reports the item and its position to the
 * listener passed to the constructor. getCount is the list size, so the slider shows exactly the
 * slides added so far.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides with one image each. A tap reports the slide and its index in the order of addItem.
 */
public class HomeTopSliderAdapter extends SliderViewAdapter<SliderAdapterVH> {
    /**
     * Owned here and only ever appended to, so a slide's position is the order in which addItem
     * was called.
     */
    private final List<HomeTopSliderItem> mSliderItems = new ArrayList<>();
    private final ItemAdapterListener listener;

    public interface ItemAdapterListener {
        void onItemSelected(HomeTopSliderItem item, int position);
    }

    public HomeTopSliderAdapter(Context context, ItemAdapterListener listener) {
        this.listener = listener;
    }

    public void addItem(HomeTopSliderItem item) {
        mSliderItems.add(item);
        // Refreshes after every single add, so n slides cause n refreshes.
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so layout parameters from the root of slider_item are not
        // applied.
        return new SliderAdapterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item, null));
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        final HomeTopSliderItem item = mSliderItems.get(position);
        Glide.with(viewHolder.itemView).load(item.imageUrl).into(viewHolder.iv_image);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, which matches the list because slides
                // are never removed or reordered.
                listener.onItemSelected(item, position);
            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }
}
