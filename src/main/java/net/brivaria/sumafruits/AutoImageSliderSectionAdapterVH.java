/*
 * Holds the views of one slider slide that shows up to three products side by side, plus a section
 * title and a "more" button. For each product slot it keeps the image, offer, price, title and tag
 * text, a loading spinner, a day/hour/minute/second countdown, an action button and a quantity
 * stepper. The constructor looks every view up once, so the slider adapter's bind step can fill
 * them without searching the layout again. The first slot's spinner, button, quantity and action
 * views carry no number, the second and third end in 2 and 3, while the other views use the
 * numbers 1 to 3.
 */
package net.brivaria.sumafruits;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;

public class AutoImageSliderSectionAdapterVH extends SliderViewAdapter.ViewHolder {
    /**
     * Set to the same root that was passed to the superclass, at the end of the constructor.
     */
    View itemView;

    TextView tv_offer_1, tv_offer_2, tv_offer_3;
    ImageView iv_product_1, iv_product_2, iv_product_3;
    TextView tv_price_1, tv_price_2, tv_price_3;
    TextView tv_product_title_1, tv_product_title_2, tv_product_title_3;
    TextView tv_tag_1, tv_tag_2, tv_tag_3;

    /**
     * One container per product slot, so a whole slot can be handled as one view.
     */
    LinearLayout ll_product_1, ll_product_2, ll_product_3;
    /**
     * Named pb_spinner, pb_spinner2 and pb_spinner3 for slots one to three.
     */
    ProgressBar pb_spinner, pb_spinner2, pb_spinner3;

    /**
     * Four countdown fields per slot, one each for days, hours, minutes and seconds.
     */
    TextView tv_day_1, tv_day_2, tv_day_3,
            tv_hrs_1, tv_hrs_2, tv_hrs_3,
            tv_min_1, tv_min_2, tv_min_3,
            tv_sec_1, tv_sec_2, tv_sec_3;

    /**
     * Wraps each slot's four countdown fields.
     */
    LinearLayout ll_countDown_1, ll_countDown_2, ll_countDown_3;

    /**
     * Not looked up in the constructor, so it stays null unless set elsewhere.
     */
    TextView tv_section_title;

    LinearLayout ll_action, ll_action2, ll_action3;
    LinearLayout ll_quantity, ll_quantity2, ll_quantity3;

    Button btn_action, btn_action2, btn_action3;
    Button btn_decrease, btn_decrease2, btn_decrease3;
    Button btn_increase, btn_increase2, btn_increase3;
    /**
     * Quantity field between each slot's decrease and increase buttons.
     */
    EditText et_qty, et_qty2, et_qty3;

    /**
     * Also not looked up in the constructor.
     */
    Button btn_more;

    /**
     * findViewById returns null for any id missing from the inflated layout, so each field is only
     * as complete as the layout passed in.
     */
    public AutoImageSliderSectionAdapterVH(View itemView) {
        super(itemView);

        iv_product_1 = itemView.findViewById(R.id.iv_product_1);
        iv_product_2 = itemView.findViewById(R.id.iv_product_2);
        iv_product_3 = itemView.findViewById(R.id.iv_product_3);
        tv_offer_1 = itemView.findViewById(R.id.tv_offer_1);
        tv_offer_2 = itemView.findViewById(R.id.tv_offer_2);
        tv_offer_3 = itemView.findViewById(R.id.tv_offer_3);
        tv_price_1 = itemView.findViewById(R.id.tv_price_1);
        tv_price_2 = itemView.findViewById(R.id.tv_price_2);
        tv_price_3 = itemView.findViewById(R.id.tv_price_3);
        tv_product_title_1 = itemView.findViewById(R.id.tv_product_title_1);
        tv_product_title_2 = itemView.findViewById(R.id.tv_product_title_2);
        tv_product_title_3 = itemView.findViewById(R.id.tv_product_title_3);
        tv_tag_1 = itemView.findViewById(R.id.tv_tag_1);
        tv_tag_2 = itemView.findViewById(R.id.tv_tag_2);
        tv_tag_3 = itemView.findViewById(R.id.tv_tag_3);

        ll_product_1 = itemView.findViewById(R.id.ll_product_1);
        ll_product_2 = itemView.findViewById(R.id.ll_product_2);
        ll_product_3 = itemView.findViewById(R.id.ll_product_3);

        pb_spinner = itemView.findViewById(R.id.pb_spinner);
        pb_spinner2 = itemView.findViewById(R.id.pb_spinner2);
        pb_spinner3 = itemView.findViewById(R.id.pb_spinner3);


        ll_countDown_1 = itemView.findViewById(R.id.ll_countDown_1);
        ll_countDown_2 = itemView.findViewById(R.id.ll_countDown_2);
        ll_countDown_3 = itemView.findViewById(R.id.ll_countDown_3);


        tv_day_1 = itemView.findViewById(R.id.tv_day_1);
        tv_day_2 = itemView.findViewById(R.id.tv_day_2);
        tv_day_3 = itemView.findViewById(R.id.tv_day_3);
        tv_hrs_1 = itemView.findViewById(R.id.tv_hrs_1);
        tv_hrs_2 = itemView.findViewById(R.id.tv_hrs_2);
        tv_hrs_3 = itemView.findViewById(R.id.tv_hrs_3);
        tv_min_1 = itemView.findViewById(R.id.tv_min_1);
        tv_min_2 = itemView.findViewById(R.id.tv_min_2);
        tv_min_3 = itemView.findViewById(R.id.tv_min_3);
        tv_sec_1 = itemView.findViewById(R.id.tv_sec_1);
        tv_sec_2 = itemView.findViewById(R.id.tv_sec_2);
        tv_sec_3 = itemView.findViewById(R.id.tv_sec_3);


        btn_action = itemView.findViewById(R.id.btn_action);
        btn_action2 = itemView.findViewById(R.id.btn_action2);
        btn_action3 = itemView.findViewById(R.id.btn_action3);


        btn_decrease = itemView.findViewById(R.id.btn_decrease);
        btn_decrease2 = itemView.findViewById(R.id.btn_decrease2);
        btn_decrease3 = itemView.findViewById(R.id.btn_decrease3);
        btn_increase = itemView.findViewById(R.id.btn_increase);
        btn_increase2 = itemView.findViewById(R.id.btn_increase2);
        btn_increase3 = itemView.findViewById(R.id.btn_increase3);
        et_qty = itemView.findViewById(R.id.et_qty);
        et_qty2 = itemView.findViewById(R.id.et_qty2);
        et_qty3 = itemView.findViewById(R.id.et_qty3);


        ll_action = itemView.findViewById(R.id.ll_action);
        ll_action2 = itemView.findViewById(R.id.ll_action2);
        ll_action3 = itemView.findViewById(R.id.ll_action3);


        ll_quantity = itemView.findViewById(R.id.ll_quantity);
        ll_quantity2 = itemView.findViewById(R.id.ll_quantity2);
        ll_quantity3 = itemView.findViewById(R.id.ll_quantity3);

        this.itemView = itemView;
    }
}
