/*
 * Plain data holders for a titled section and the items it contains. Every item field is kept as
 * the String it was given, without parsing. SectionItem has two constructors with different
 * parameter orders: only the second sets the countdown, and neither sets the attribute or wish
 * flags. isTimerSet starts false and newQty starts at 1; these fields have no accessors and are
 * package-private, so classes in the same package read and write them directly.
 */
package net.brivaria.sumafruits;

import java.util.ArrayList;

public class SectionDataModel {

    String id, title;
    /**
     * The given list is stored and returned as it is, so changes made through the getter are seen
     * by every holder of that list.
     */
    ArrayList<SectionItem> sectionItems;

    public SectionDataModel(String id, String title, ArrayList<SectionItem> sectionItems) {
        this.id = id;
        this.title = title;
        this.sectionItems = sectionItems;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<SectionItem> getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(ArrayList<SectionItem> sectionItems) {
        this.sectionItems = sectionItems;
    }

    /**
     * Static nested class, so items can be created without a SectionDataModel instance.
     */
    public static class SectionItem {
        /**
         * Prices and the stock flag are stored as text; any number or true/false reading is left
         * to the code that uses them.
         */
        String id, image, title, is_stock, caption_title, caption_color, retail_price, old_price;
        String imageUrl_large;

        /**
         * Not set by either constructor, so both stay null until a caller sets them.
         */
        String is_attribute, is_wish_item;

        public String getIs_attribute() {
            return is_attribute;
        }

        public void setIs_attribute(String is_attribute) {
            this.is_attribute = is_attribute;
        }

        public String getIs_wish_item() {
            return is_wish_item;
        }

        public void setIs_wish_item(String is_wish_item) {
            this.is_wish_item = is_wish_item;
        }

        /**
         * Set only by the second constructor; it stays null when the first one is used.
         */
        String countdown_datetime;
        /**
         * Starts false for every item; only direct field access from the same package can change
         * it.
         */
        boolean isTimerSet = false;
        /**
         * Starts at 1 for every item, whichever constructor is used.
         */
        int newQty = 1;

        /**
         * The order is id, title, large image, image, caption title, caption colour, retail price,
         * old price, stock. Every parameter is a String, so swapped arguments still compile.
         */
        public SectionItem(String id, String title, String imageUrl_large, String image,
                           String caption_title, String caption_color, String retail_price, String old_price,
                           String is_stock) {
            this.id = id;
            this.title = title;
            this.imageUrl_large = imageUrl_large;
            this.image = image;
            this.caption_title = caption_title;
            this.caption_color = caption_color;
            this.retail_price = retail_price;
            this.old_price = old_price;
            this.is_stock = is_stock;
        }

        /**
         * The order here differs from the constructor above: image comes before title, stock comes
         * fourth, and the countdown and large image come last.
         */
        public SectionItem(String id, String image, String title, String is_stock, String caption_title,
                           String caption_color, String retail_price, String old_price, String countdown_datetime,
                           String imageUrl_large) {
            this.id                 = id;
            this.image              = image;
            this.title              = title;
            this.is_stock           = is_stock;
            this.caption_title      = caption_title;
            this.caption_color      = caption_color;
            this.retail_price       = retail_price;
            this.old_price          = old_price;
            this.countdown_datetime = countdown_datetime;
            this.imageUrl_large     = imageUrl_large;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIs_stock() {
            return is_stock;
        }

        public void setIs_stock(String is_stock) {
            this.is_stock = is_stock;
        }

        public String getCaption_title() {
            return caption_title;
        }

        public void setCaption_title(String caption_title) {
            this.caption_title = caption_title;
        }

        public String getCaption_color() {
            return caption_color;
        }

        public void setCaption_color(String caption_color) {
            this.caption_color = caption_color;
        }

        public String getRetail_price() {
            return retail_price;
        }

        public void setRetail_price(String retail_price) {
            this.retail_price = retail_price;
        }

        public String getOld_price() {
            return old_price;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }

        public String getImageUrl_large() {
            return imageUrl_large;
        }

        public void setImageUrl_large(String imageUrl_large) {
            this.imageUrl_large = imageUrl_large;
        }
    }
}
