package net.brivaria.sumafruits;

/**
 * A home top-slider slide; it has the same fields as a banner.
 */
public class SlideShowDataModel extends BannerDataModel {
    public SlideShowDataModel(String id, String link, String link_id, String link_type, String image) {
        super(id, link, link_id, link_type, image);
    }
}
