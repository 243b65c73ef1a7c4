package net.brivaria.sumafruits;

/**
 * A search result row. The (id, title) form is the "found N products" summary row.
 */
public class CategoryProduct {
    String id, title, image, retail_price, old_price;

    public CategoryProduct(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public CategoryProduct(String id, String title, String image, String retail_price, String old_price) {
        this(id, title);
        this.image = image;
        this.retail_price = retail_price;
        this.old_price = old_price;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /** The offer price is the retail price. */
    public String getOffer_price() {
        return retail_price;
    }

    /** The regular price is the old price. */
    public String getPrice() {
        return old_price;
    }
}
