package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The language switch. The choice is stored under LANG_SETTING ("en" or "ar"), and the activity
 * is recreated so MainActivity applies it to the app's locale.
 */
public class SettingsFragment extends Fragment {
    Context ctx;
    View v;
    SharedPreferences sharedPrefs;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.fl_drawer).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.settings_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);

        RadioGroup rg_lang = v.findViewById(R.id.rg_lang);
        rg_lang.check(AppHelper.isAr(ctx) ? R.id.rb_arabic : R.id.rb_english);
        rg_lang.setOnCheckedChangeListener((group, checkedId) -> {
            sharedPrefs.edit().putString("LANG_SETTING", checkedId == R.id.rb_arabic ? "ar" : "en").commit();
            // Home's cached content is in the old language; the recreated Home fetches it anew.
            Home.data_list_slideshow.clear();
            Home.data_list_banners.clear();
            Home.sections_items.clear();
            getActivity().recreate();
        });

        TextView toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.settings_title));
        return v;
    }
}
