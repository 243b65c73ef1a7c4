/*
 * Holds one row of either a cart or an order history as plain strings that are read back through
 * getters. Which constructor ran decides which fields are set: the cart form fills id, product_id,
 * name, imageUrl, attribute_txt, unitprice, quantity and available_quantity. The history form
 * fills id, order_id, name, order_status, total_amount and created_at, and every other field stays
 * null.
 */
package net.brivaria.sumafruits;

import java.util.HashMap;

/**
 * Either a shopping-cart line (11-argument form) or an order-history row (9-argument form).
 */
public class OrderDataModel {
    String id, product_id, name, imageUrl, unitprice, quantity, available_quantity;
    Attribute_txt attribute_txt;
    String order_id, order_status, total_amount, created_at;

    /**
     * On an object built here, getOrder_id, getOrder_status, getTotal_amount and getCreated_at
     * return null.
     */
    public OrderDataModel(String id, String product_id, String name, String imageUrl, Attribute_txt attribute_txt,
                          String unitprice, String color_id, String size_id, String quantity,
                          String available_quantity, String subtotal) {
        this.id = id;
        this.product_id = product_id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.attribute_txt = attribute_txt;
        this.unitprice = unitprice;
        this.quantity = quantity;
        this.available_quantity = available_quantity;
    }

    /**
     * On an object built here, the cart getters, including getAttribute_txt and getUnitprice,
     * return null.
     */
    public OrderDataModel(String id, String order_id, String name, String mobile, String order_status,
                          String total_amount, String is_paid, String pay_mode, String created_at) {
        this.id = id;
        this.order_id = order_id;
        this.name = name;
        this.order_status = order_status;
        this.total_amount = total_amount;
        this.created_at = created_at;
    }

    public String getId() { return id; }
    public String getProduct_id() { return product_id; }
    public String getName() { return name; }
    public String getImageUrl() { return imageUrl; }
    public Attribute_txt getAttribute_txt() { return attribute_txt; }
    public String getUnitprice() { return unitprice; }
    public String getQuantity() { return quantity; }
    public String getAvailable_quantity() { return available_quantity; }
    public String getOrder_id() { return order_id; }
    public String getOrder_status() { return order_status; }
    public String getTotal_amount() { return total_amount; }
    public String getCreated_at() { return created_at; }

    /**
     * The chosen size, colour and other options of a cart line (option name to value).
     */
    public static class Attribute_txt {
        String size_name, color_name;
        /**
         * The constructor keeps the caller's map itself, so later changes to that map show through
         * here.
         */
        HashMap<String, String> hashMap_options;

        public Attribute_txt(String size_name, String color_name, HashMap<String, String> hashMap_options) {
            this.size_name = size_name;
            this.color_name = color_name;
            this.hashMap_options = hashMap_options;
        }
    }
}
