package net.brivaria.sumafruits;

/**
 * One slide image URL of the home slider or of the product gallery slider.
 */
public class HomeTopSliderItem {
    String imageUrl;

    public HomeTopSliderItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
