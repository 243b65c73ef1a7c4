package net.brivaria.sumafruits;

import java.util.ArrayList;

/**
 * A size option of a product, with its own prices and the colours offered in that size.
 */
public class Size {
    String size_id, size_name, retail_price, old_price;
    ArrayList<Color> colors;

    public Size(String id, String size_id, String size_name, String retail_price, String old_price,
                ArrayList<Color> colors) {
        this.size_id = size_id;
        this.size_name = size_name;
        this.retail_price = retail_price;
        this.old_price = old_price;
        this.colors = colors;
    }

    public String getSize_id() {
        return size_id;
    }

    public String getSize_name() {
        return size_name;
    }

    public ArrayList<Color> getColors() {
        return colors;
    }
}
