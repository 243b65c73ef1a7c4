/*
 * Builds the sort, colour, size and price-range controls from static facets that CategoryListing
 * left in Product. Apply turns the chosen positions into ids and values and writes them to the
 * static Filter_* fields. It sets Filter_State to 1 and pops this screen, and the listing reads
 * those statics when it comes back. The statics outlive this fragment, and nothing here resets
 * them.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort and filter choices for CategoryListing, fed from the facets of its last response
 * (Product.prodColors, Product.prodSizes, Product.retailPriceRanges). Apply stores them here and
 * pops back; the listing's back-stack listener reloads when Filter_State is 1.
 */
public class FilterFragment extends Fragment {
    /**
     * Shared with CategoryListing: 1 tells it a new filter is waiting; this class only ever sets
     * it to 1.
     */
    public static int Filter_State;
    public static String Filter_Sort, Filter_By_Color, Filter_By_Size, Filter_By_RangePrice, Filter_Context;
    /**
     * Static, so it keeps the upper end parsed on an earlier visit when the current ranges string
     * is missing or malformed.
     */
    public static float MAX_PRICE;
    // product_sort_by values, in the order of R.array.filter_sort_options ("" = none)
    static final String[] SORT_VALUES = {"", "price_asc", "price_desc", "name_asc", "newest"};

    Context ctx;
    View v;
    Spinner sp_sort, sp_color, sp_size;
    EditText et_min_price, et_max_price;
    /**
     * Index 0 holds "" for the "any" row, so a spinner position maps straight to an id here:
     * position 2 gives the second colour's id.
     */
    List<String> color_ids = new ArrayList<>(), size_ids = new ArrayList<>();
    /**
     * Stays 0 when no usable range is parsed, so a blank minimum then becomes "0.0".
     */
    float min_price;

    public FilterFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        FormScreens.showToolbar(getActivity(), getString(R.string.filter_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.filter_screen, container, false);
        ctx = getActivity();
        sp_sort = v.findViewById(R.id.sp_sort);
        sp_color = v.findViewById(R.id.sp_color);
        sp_size = v.findViewById(R.id.sp_size);
        et_min_price = v.findViewById(R.id.et_min_price);
        et_max_price = v.findViewById(R.id.et_max_price);
        Button btn_apply = v.findViewById(R.id.btn_apply);

        sp_sort.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.filter_sort_options)));
        // Names and ids are added in step, keeping each spinner row aligned with its id in
        // color_ids or size_ids.
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.filter_any));
        color_ids.add("");
        for (Product.Color c : Product.prodColors) {
            color_ids.add(c.id);
            names.add(AppHelper.isAr(ctx) ? c.color_name_ar : c.color_name_en);
        }
        sp_color.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, names));
        names = new ArrayList<>();
        names.add(getString(R.string.filter_any));
        size_ids.add("");
        for (Product.Size s : Product.prodSizes) {
            size_ids.add(s.size_id);
            // Size names always use title_en, whatever the app language is.
            names.add(s.title_en);
        }
        sp_size.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, names));

        // retailPriceRanges is "<min>-<max>"; its ends are the hints and the defaults of the range
        String ranges = Product.retailPriceRanges;
        // For example, "5-120" splits into "5" and "120", giving min_price 5, MAX_PRICE 120, and
        // those two numbers as the field hints.
        if (!AppHelper.isEmptyString(ranges) && ranges.contains("-")) {
            String[] parts = ranges.split("-");
            try {
                min_price = Float.parseFloat(parts[0].trim());
                MAX_PRICE = Float.parseFloat(parts[1].trim());
                et_min_price.setHint(parts[0].trim());
                et_max_price.setHint(parts[1].trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty range means no price filter. With one field filled, the parsed end
                // fills in the other: a blank minimum with max "50" and min_price 5 gives
                // "5.0-50".
                String range = "";
                if (!AppHelper.isEmpty(et_min_price) || !AppHelper.isEmpty(et_max_price)) {
                    String min = AppHelper.isEmpty(et_min_price) ? String.valueOf(min_price) : et_min_price.getText().toString();
                    String max = AppHelper.isEmpty(et_max_price) ? String.valueOf(MAX_PRICE) : et_max_price.getText().toString();
                    range = min + "-" + max;
                }
                // A spinner position indexes SORT_VALUES directly, so that array must match
                // R.array.filter_sort_options item for item.
                Filter_Sort = SORT_VALUES[sp_sort.getSelectedItemPosition()];
                Filter_By_Color = color_ids.get(sp_color.getSelectedItemPosition());
                Filter_By_Size = size_ids.get(sp_size.getSelectedItemPosition());
                Filter_By_RangePrice = range;
                // The caller's "context" argument is passed through, or null when the screen was
                // opened without arguments.
                Filter_Context = getArguments() != null ? getArguments().getString("context") : null;
                // Set before the pop, so the listing's back-stack listener sees 1 when it runs.
                Filter_State = 1;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return v;
    }
}
