/*
 * Turns typed text into up to five geocoded places and stores the one the user taps in the shared
 * preferences, then pops itself off the back stack. onCreateView wires the views and, when given
 * latitude and longitude arguments, fills the search field by reverse lookup. search fills the
 * results and lines lists behind the adapter. pick writes lat, lng, both address texts and
 * flag_save. addressLine is the reverse lookup shared by the starting text and the Arabic address.
 * The toolbar title is replaced on creation and put back in onDestroyView.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds places by the text typed through Android's Geocoder. A picked place is stored in the
 * preferences as lat, lng, address_en, address_ar and flag_save = 1, then the screen pops back so
 * CheckoutStepOne's back-stack listener moves its map there.
 */
public class SearchAddressFragment extends Fragment {
    Context ctx;
    View v;
    EditText et_search;
    TextView tv_message;
    ListView lv_results;
    /**
     * results and lines stay parallel: lines[i] is the text shown for results[i], so a tapped list
     * position indexes results directly.
     */
    List<Address> results = new ArrayList<>();
    ArrayList<String> lines = new ArrayList<>();
    ArrayAdapter<String> adapter;
    SharedPreferences sharedPrefs;
    TextView toolbarTextView;
    /**
     * The toolbar text from before this screen replaced it; onDestroyView puts it back.
     */
    CharSequence previousTitle;

    @Override
    public void onResume() {
        super.onResume();
        // The drawer button stays hidden while this screen is in front.
        getActivity().findViewById(R.id.fl_drawer).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.search_address_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);

        et_search = v.findViewById(R.id.et_search);
        tv_message = v.findViewById(R.id.tv_message);
        lv_results = v.findViewById(R.id.lv_results);
        adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, lines);
        lv_results.setAdapter(adapter);

        // The current map position, when there is one, starts the search text with its address.
        if (getArguments() != null && !AppHelper.isEmptyString(getArguments().getString("latitude"))
                && !AppHelper.isEmptyString(getArguments().getString("longitude"))) {
            // The lookup is in English. A null result, from no match or a geocoder failure, leaves
            // the field empty.
            String line = addressLine(Locale.ENGLISH, Double.parseDouble(getArguments().getString("latitude")),
                    Double.parseDouble(getArguments().getString("longitude")));
            if (line != null) {
                et_search.setText(line);
            }
        }

        v.findViewById(R.id.btn_search).setOnClickListener(view -> search());
        lv_results.setOnItemClickListener((parent, view, position, id) -> pick(results.get(position)));

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        // This is read before the setText below; otherwise the restore would put back this
        // screen's own title.
        previousTitle = toolbarTextView.getText();
        toolbarTextView.setText(ctx.getString(R.string.search_address_title));
        return v;
    }

    // The checkout screen below stays attached and does not set its title again.
    @Override
    public void onDestroyView() {
        toolbarTextView.setText(previousTitle);
        super.onDestroyView();
    }

    private void search() {
        AppHelper.hideKeyboard(getActivity());
        // Both lists are cleared first, so a failed or empty search shows no stale rows and shows
        // the message instead.
        results.clear();
        lines.clear();
        try {
            // Asks for at most five matches. An IOException or a bad argument is only logged and
            // leaves results empty.
            List<Address> found = new Geocoder(ctx, Locale.ENGLISH).getFromLocationName(et_search.getText().toString(), 5);
            if (found != null) {
                results.addAll(found);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        for (Address a : results) {
            // An address with no first line is shown by its feature name. pick applies the same
            // rule, so the stored address_en matches the tapped text.
            lines.add(a.getAddressLine(0) != null ? a.getAddressLine(0) : a.getFeatureName());
        }
        adapter.notifyDataSetChanged();
        tv_message.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void pick(Address a) {
        String address_en = a.getAddressLine(0) != null ? a.getAddressLine(0) : a.getFeatureName();
        // A second reverse lookup at the picked coordinates, in Arabic. When it yields null, the
        // English text is stored for both languages.
        String address_ar = addressLine(new Locale("ar"), a.getLatitude(), a.getLongitude());
        sharedPrefs.edit()
                .putString("lat", String.valueOf(a.getLatitude()))
                .putString("lng", String.valueOf(a.getLongitude()))
                .putString("address_en", address_en)
                .putString("address_ar", address_ar != null ? address_ar : address_en)
                .putInt("flag_save", 1)
                .commit();
        getFragmentManager().popBackStack();
    }

    /** The first address line the Geocoder gives for a position in that locale, or null. */
    private String addressLine(Locale locale, double lat, double lng) {
        try {
            // Requests a single result. A null list, an empty list or an exception all lead to
            // null.
            List<Address> list = new Geocoder(ctx, locale).getFromLocation(lat, lng, 1);
            if (list != null && !list.isEmpty()) {
                return list.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
