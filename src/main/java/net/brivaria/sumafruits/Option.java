package net.brivaria.sumafruits;

import java.util.ArrayList;

/**
 * A radio, checkbox or select option of a product, with its choices.
 */
public class Option {
    String product_id, option_id, option_name;
    ArrayList<Child> childs;

    public Option(String product_id, String option_id, String option_name, String option_type, String is_required,
                  ArrayList<Child> childs) {
        this.product_id = product_id;
        this.option_id = option_id;
        this.option_name = option_name;
        this.childs = childs;
    }

    public ArrayList<Child> getChilds() {
        return childs;
    }

    /**
     * One choice of an option; id is a number and retail_price the amount it adds.
     */
    public static class Child {
        String id, option_value_name_en, option_value_name_ar, option_value_id, retail_price;

        public Child(String id, String option_value_name_en, String option_value_name_ar, String option_value_id,
                     String weight, String sku_no, String quantity, String retail_price, String is_price_add,
                     String is_deduct, String custom_option_id) {
            this.id = id;
            this.option_value_name_en = option_value_name_en;
            this.option_value_name_ar = option_value_name_ar;
            this.option_value_id = option_value_id;
            this.retail_price = retail_price;
        }
    }
}
