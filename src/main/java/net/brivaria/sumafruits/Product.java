/*
 * Models a listing product as strings with plain getters, plus a little client state for quantity,
 * countdown timer and wishlist. The nested Category, Size, Color and Tag classes register each new
 * instance in a matching static list. Parsing a listing response therefore fills those lists as a
 * side effect of construction. The lists are shared by the whole process, and nothing in this
 * class empties them, so entries stay until some caller clears them.
 */
package net.brivaria.sumafruits;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of a listing page. The static members hold the facets of the last listing response
 * (price range, categories, sizes, colours, tags): each facet constructor adds itself to its list.
 */
public class Product {
    /**
     * Stored as one string; nothing here splits it into a minimum and a maximum.
     */
    static String retailPriceRanges;
    static List<Category> prodCategories = new ArrayList<>();
    static List<Size> prodSizes = new ArrayList<>();
    static List<Color> prodColors = new ArrayList<>();
    static List<Tag> prodTags = new ArrayList<>();

    String id, title, is_attribute, is_stock, caption_title, caption_color, sku_no, quantity, item_code,
            retail_price, old_price, image, rolloverImage, is_wish_item, countdown_date;
    /**
     * Every new product starts with newQty 1, isTimerSet false and is_saved_to_wishlist 0; only
     * is_saved_to_wishlist has a getter and setter.
     */
    int newQty = 1;
    boolean isTimerSet = false;
    int is_saved_to_wishlist = 0;

    public Product(String id, String title, String is_attribute, String is_stock, String caption_title,
                   String caption_color, String sku_no, String quantity, String item_code, String retail_price,
                   String old_price, String image, String rolloverImage, String is_wish_item, String countdown_date) {
        this.id = id;
        this.title = title;
        this.is_attribute = is_attribute;
        this.is_stock = is_stock;
        this.caption_title = caption_title;
        this.caption_color = caption_color;
        this.sku_no = sku_no;
        this.quantity = quantity;
        this.item_code = item_code;
        this.retail_price = retail_price;
        this.old_price = old_price;
        this.image = image;
        this.rolloverImage = rolloverImage;
        this.is_wish_item = is_wish_item;
        this.countdown_date = countdown_date;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getIs_attribute() { return is_attribute; }
    public String getIs_stock() { return is_stock; }
    public String getCaption_title() { return caption_title; }
    public String getCaption_color() { return caption_color; }
    public String getSku_no() { return sku_no; }
    public String getQuantity() { return quantity; }
    public String getItem_code() { return item_code; }
    public String getRetail_price() { return retail_price; }
    public String getOld_price() { return old_price; }
    public String getImage() { return image; }
    public String getRollover_image() { return rolloverImage; }
    public String getIs_wish_item() { return is_wish_item; }
    public String getCountdown_datetime() { return countdown_date; }

    /** A listing sends no details or countdown price; ProductDetails loads them itself. */
    public String getDetails_en() { return null; }
    public String getDetails_ar() { return null; }
    public String getCountdown_price() { return null; }

    public int getIs_saved_to_wishlist() { return is_saved_to_wishlist; }
    public void setIs_saved_to_wishlist(int is_saved_to_wishlist) { this.is_saved_to_wishlist = is_saved_to_wishlist; }

    public static class Category {
        public String id, name_en, name_ar;

        public Category(String id, String name_en, String name_ar) {
            this.id = id;
            this.name_en = name_en;
            this.name_ar = name_ar;
            // Constructing a Category anywhere, even a temporary one, adds it here, and duplicates
            // are not filtered.
            prodCategories.add(this);
        }
    }

    public static class Size {
        public String id, size_id, title_en;

        /**
         * Only id, size_id and title_en are kept on the object.
         */
        public Size(String id, String pid, String size_id, String product_id, String is_active, String title_en) {
            this.id = id;
            this.size_id = size_id;
            this.title_en = title_en;
            prodSizes.add(this);
        }

        public Size(String product_id, String category_id, String pid, String size_id, String id, String is_active,
                    String title_en) {
            // Reorders the arguments for the other constructor. For example, Size("p", "c", "x",
            // "s", "7", "1", "M") becomes this("7", "x", "s", "p", "1", "M"), giving id "7",
            // size_id "s" and title_en "M". Registration happens once, in the delegated
            // constructor.
            this(id, pid, size_id, product_id, is_active, title_en);
        }
    }

    public static class Color {
        public String id, color_name_en, color_name_ar, color_code, colorImage;

        public Color(String id, String color_name_en, String color_name_ar, String color_code, String colorImage) {
            this.id = id;
            this.color_name_en = color_name_en;
            this.color_name_ar = color_name_ar;
            this.color_code = color_code;
            this.colorImage = colorImage;
            // Adds itself to prodColors like the other facet types.
            prodColors.add(this);
        }
    }

    public static class Tag {
        public String title;

        public Tag(String title) {
            this.title = title;
            // A Tag is kept only by its title; two tags with the same title both end up in
            // prodTags.
            prodTags.add(this);
        }
    }
}
