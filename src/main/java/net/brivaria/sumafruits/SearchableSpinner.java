/*
 * Replaces the spinner's own popup with an AlertDialog that holds a search field over a filterable
 * copy of the adapter's items. The real adapter is kept in a field and is handed to the base
 * Spinner only while something is selected. setNoItemSelected therefore leaves the spinner blank
 * until select puts the adapter back. A tap in the filtered list is mapped back to its original
 * position with indexOf on the unfiltered items, then applied through setSelection.
 */
package net.brivaria.sumafruits;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a dialog listing the adapter's items under a search field. Picking an item
 * selects it through setSelection, so the OnItemSelectedListener fires.
 */
public class SearchableSpinner extends Spinner {
    public static final int NO_ITEM_SELECTED = -1;

    /**
     * Kept even while the base spinner holds null, so performClick and select can still reach the
     * items.
     */
    private SpinnerAdapter adapter;
    // While true the spinner shows no adapter, so nothing is selected or shown until a pick.
    private boolean noItemSelected;
    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    public void setNoItemSelected() {
        noItemSelected = true;
        super.setAdapter(null);
    }

    /* Selects position; NO_ITEM_SELECTED (an indexOf miss) is ignored. */
    public void setSelectionM(int position) {
        if (position != NO_ITEM_SELECTED) {
            select(position);
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        // An adapter set while the spinner is blank is stored but not shown, so the blank state
        // survives the change.
        super.setAdapter(noItemSelected ? null : adapter);
    }

    private void select(int position) {
        if (noItemSelected) {
            // The adapter has to be restored before setSelection. With a null adapter there is no
            // position to select.
            noItemSelected = false;
            super.setAdapter(adapter);
        }
        setSelection(position);
    }

    @Override
    public boolean performClick() {
        // With no adapter yet, the click is consumed and no dialog opens.
        if (adapter == null) {
            return true;
        }
        // A snapshot of the items taken when the dialog opens. Changes to the adapter show up only
        // on the next tap.
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        // items stays the unfiltered list used by indexOf. The dialog's adapter works on its own
        // copy.
        final ArrayAdapter<Object> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        EditText et_search = new EditText(getContext());
        et_search.setHint(android.R.string.search_go);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each keystroke with ArrayAdapter's default filter, which matches the
                // item text, case-insensitively, by prefix of the whole text or of any word.
                listAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView lv_items = new ListView(getContext());
        lv_items.setAdapter(listAdapter);
        LinearLayout ll_root = new LinearLayout(getContext());
        ll_root.setOrientation(LinearLayout.VERTICAL);
        ll_root.addView(et_search);
        ll_root.addView(lv_items);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(ll_root)
                .setPositiveButton(positiveButton, null)
                .show();
        lv_items.setOnItemClickListener((parent, view, position, id) -> {
            // position counts rows in the filtered list, and indexOf turns it into the spinner's
            // position. For example, with items A, B and C filtered down to C, position 0 becomes
            // 2. With duplicate items the first match wins.
            select(items.indexOf(listAdapter.getItem(position)));
            dialog.dismiss();
        });
        // Returning true marks the click as handled, so the base spinner's own dialog never opens.
        return true;
    }
}
