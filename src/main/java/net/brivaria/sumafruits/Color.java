/*
 * Holds one colour choice of a product, with its prices. The first constructor argument is not
 * stored; color_id is the identifier kept. Getters cover id, name, code and image; ColorsAdapter
 * paints the code and falls back to the image when the code is empty.
 */
package net.brivaria.sumafruits;

/**
 * A colour option of a product (not android.graphics.Color), with its own prices.
 */
public class Color {
    String color_id, color_name, color_code, color_image, retail_price, old_price;

    /**
     * Prices are kept as strings, as received, with no parsing or checks.
     */
    public Color(String id, String color_id, String color_name, String color_code, String color_image,
                 String retail_price, String old_price) {
        this.color_id = color_id;
        this.color_name = color_name;
        this.color_code = color_code;
        this.color_image = color_image;
        this.retail_price = retail_price;
        this.old_price = old_price;
    }

    public String getColor_id() {
        return color_id;
    }

    public String getColor_name() {
        return color_name;
    }

    public String getColor_code() {
        return color_code;
    }

    public String getColor_image() {
        return color_image;
    }
}
