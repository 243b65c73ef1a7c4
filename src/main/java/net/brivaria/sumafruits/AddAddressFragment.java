/*
 * Form that saves a new address. setupSpinner chains the three spinners: a country pick refills
 * states, and a state pick refills areas. Each pick stores its id from MainActivity's maps into
 * the selected_*_id fields. The save button checks block, street and house in that order. Only
 * when all three are filled does call_api_addAddress post the form and the chosen ids. Success
 * pops this screen if it is still attached.
 */
package net.brivaria.sumafruits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new saved address, opened from the address book. Country, state and area come from
 * MainActivity's lists and maps, as in CheckoutStepOne. After a successful addAddress it pops back,
 * and the address book fetches the list again.
 */
public class AddAddressFragment extends AccountFragment {

    EditText et_title, et_block, et_street, et_avenue, et_house, et_floor, et_landmark;
    Spinner sp_country, sp_state, sp_area;
    CheckBox cb_default;
    Button btn_save;

    /**
     * Empty until a spinner reports a pick. An id stays empty when its level's list has no
     * entries.
     */
    String selected_country_id = "", selected_state_id = "", selected_area_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.add_address_screen, container);

        et_title = v.findViewById(R.id.et_title);
        et_block = v.findViewById(R.id.et_block);
        et_street = v.findViewById(R.id.et_street);
        et_avenue = v.findViewById(R.id.et_avenue);
        et_house = v.findViewById(R.id.et_house);
        et_floor = v.findViewById(R.id.et_floor);
        et_landmark = v.findViewById(R.id.et_landmark);
        sp_country = v.findViewById(R.id.sp_country);
        sp_state = v.findViewById(R.id.sp_state);
        sp_area = v.findViewById(R.id.sp_area);
        cb_default = v.findViewById(R.id.cb_default);
        btn_save = v.findViewById(R.id.btn_save);

        // Once laid out, a spinner reports its first item as selected, which sets the country id
        // and cascades down to states and areas.
        setupSpinner(sp_country, MainActivity.arr_countries_names, 0);

        // The same required fields as CheckoutStepOne's address part: block, street, house.
        btn_save.setOnClickListener(view -> {
            // Only the first missing field in this order gets a toast and an error per tap.
            // Example: empty block and empty street flags block only.
            if (AppHelper.isEmpty(et_block)) {
                Toast.makeText(ctx, ctx.getString(R.string.block_is_required), Toast.LENGTH_SHORT).show();
                et_block.setError(ctx.getString(R.string.please_enter_block));
            } else if (AppHelper.isEmpty(et_street)) {
                Toast.makeText(ctx, ctx.getString(R.string.street_is_required), Toast.LENGTH_SHORT).show();
                et_street.setError(ctx.getString(R.string.please_enter_street));
            } else if (AppHelper.isEmpty(et_house)) {
                Toast.makeText(ctx, ctx.getString(R.string.house_office_bld_is_required), Toast.LENGTH_SHORT).show();
                et_house.setError(ctx.getString(R.string.please_enter_house_office_bld));
            } else {
                try {
                    call_api_addAddress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.title_add_address));
        return v;
    }

    /**
     * level 0 = country, 1 = state, 2 = area. Picking a name looks its id up in MainActivity's map
     * and refills the next spinner from the names stored under that id (empty when there are none).
     */
    private void setupSpinner(Spinner spinner, List<String> names, int level) {
        // A refilled level clears the ids below it. Example: switching to a country with no states
        // gives an empty state list, which fires no pick, so state_id and area_id stay "" instead
        // of keeping the old country's ids.
        if (level == 1) selected_state_id = "";
        if (level >= 1) selected_area_id = "";
        // A null list, meaning the map has no entry for the parent id, shows as an empty spinner.
        spinner.setAdapter(new ArrayAdapter<>(ctx, R.layout.spinnerlist, R.id.item, names != null ? names : new ArrayList<String>()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is looked up by display name, so the lookup goes through the name maps,
                // not the position.
                String name = parent.getSelectedItem().toString();
                if (level == 0) {
                    selected_country_id = MainActivity.hashMap_countries_ids.get(name);
                    setupSpinner(sp_state, MainActivity.hashMap_states_names_per_country.get(selected_country_id), 1);
                } else if (level == 1) {
                    selected_state_id = MainActivity.hashMap_states_ids.get(name);
                    setupSpinner(sp_area, MainActivity.hashMap_areas_names_per_state.get(selected_state_id), 2);
                } else {
                    // Areas are the last level, so nothing further is refilled.
                    selected_area_id = MainActivity.hashMap_areas_ids.get(name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void call_api_addAddress() throws JSONException {
        // Closes the keyboard before the progress dialog opens over the form.
        AppHelper.hideKeyboard(getActivity());
        JSONObject postData = new JSONObject();
        postData.put("title", et_title.getText().toString());
        postData.put("country_id", selected_country_id);
        postData.put("state_id", selected_state_id);
        postData.put("area_id", selected_area_id);
        postData.put("block", et_block.getText().toString());
        postData.put("street", et_street.getText().toString());
        postData.put("avenue", et_avenue.getText().toString());
        postData.put("house", et_house.getText().toString());
        postData.put("floor", et_floor.getText().toString());
        postData.put("landmark", et_landmark.getText().toString());
        // Sent as the strings "1" and "0", not as a boolean.
        postData.put("is_default", cb_default.isChecked() ? "1" : "0");
        // There is no map on this form; checkout reads saved coordinates with Double.valueOf, so 0.
        postData.put("latitude", "0");
        postData.put("longitude", "0");
        // A failure passes no onError callback, so the form stays filled for another try once the
        // error dialog shows.
        call_api(Request.Method.POST, "addAddress", postData.toString(), response -> {
            // The answer can arrive after the user has left this screen; popping is skipped then,
            // because the fragment no longer has a fragment manager.
            if (isAdded()) {
                getFragmentManager().popBackStack();
            }
        }, null);
    }
}
