/*
 * Holds the single image view of one slider page, together with that page's root view.
 */
package net.brivaria.sumafruits;

import android.view.View;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
    ImageView iv_image;
    View itemView;

    public SliderAdapterVH(View item) {
        super(item);

        iv_image = item.findViewById(R.id.iv_image);
        itemView = item;
    }
}
