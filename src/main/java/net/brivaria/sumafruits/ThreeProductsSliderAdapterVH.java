/*
 * Holds the views of one slider page that shows three products side by side, each with an image,
 * an offer label, a price, a title and a container layout. All fifteen views are found once in the
 * constructor, so the slider adapter can fill a page without further lookups.
 */
package net.brivaria.sumafruits;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;

public class ThreeProductsSliderAdapterVH extends SliderViewAdapter.ViewHolder {
    ImageView iv_product_1,iv_product_2,iv_product_3;
    TextView tv_offer_1,tv_offer_2,tv_offer_3,tv_price_1,tv_price_2,tv_price_3,tv_product_title_1,tv_product_title_2,tv_product_title_3;
    LinearLayout ll_product_1,ll_product_2,ll_product_3;
    View itemView;

    public ThreeProductsSliderAdapterVH(View item) {
        super(item);

        // Fields ending in 1, 2 or 3 come from the ids with the same suffix, so each suffix is one
        // product slot on the page.
        iv_product_1 = item.findViewById(R.id.iv_product_1);
        iv_product_2 = item.findViewById(R.id.iv_product_2);
        iv_product_3 = item.findViewById(R.id.iv_product_3);
        tv_offer_1 = item.findViewById(R.id.tv_offer_1);
        tv_offer_2 = item.findViewById(R.id.tv_offer_2);
        tv_offer_3 = item.findViewById(R.id.tv_offer_3);
        tv_price_1 = item.findViewById(R.id.tv_price_1);
        tv_price_2 = item.findViewById(R.id.tv_price_2);
        tv_price_3 = item.findViewById(R.id.tv_price_3);
        tv_product_title_1 = item.findViewById(R.id.tv_product_title_1);
        tv_product_title_2 = item.findViewById(R.id.tv_product_title_2);
        tv_product_title_3 = item.findViewById(R.id.tv_product_title_3);
        ll_product_1 = item.findViewById(R.id.ll_product_1);
        ll_product_2 = item.findViewById(R.id.ll_product_2);
        ll_product_3 = item.findViewById(R.id.ll_product_3);

        itemView = item;
    }
}
