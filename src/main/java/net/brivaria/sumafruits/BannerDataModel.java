package net.brivaria.sumafruits;

/**
 * A home banner from getHome: its image and where a tap leads (link_type "product", "category" or
 * "web", with link_id or link).
 */
public class BannerDataModel {
    String id, link, link_id, link_type, image;

    public BannerDataModel(String id, String link, String link_id, String link_type, String image) {
        this.id = id;
        this.link = link;
        this.link_id = link_id;
        this.link_type = link_type;
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
