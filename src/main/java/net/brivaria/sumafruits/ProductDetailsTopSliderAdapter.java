package net.brivaria.sumafruits;

import android.content.Context;

/**
 * The product gallery slider: the same slides and tap report as the home slider.
 */
public class ProductDetailsTopSliderAdapter extends HomeTopSliderAdapter {
    public ProductDetailsTopSliderAdapter(Context context, ItemAdapterListener listener) {
        super(context, listener);
    }
}
