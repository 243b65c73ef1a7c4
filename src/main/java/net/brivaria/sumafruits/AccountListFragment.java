/*
 * Base for list screens. Each subclass passes its API path and title resource to the constructor,
 * then supplies createAdapter over data_list and item to parse one JSON object. onCreateView
 * empties the list, wires the RecyclerView, sets the title and sends the GET. The response appends
 * each parsed item, refreshes the adapter and toggles the empty message. Rows is a reusable
 * adapter that fills one layout per JSONObject through a Binder callback.
 */
package net.brivaria.sumafruits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's lists (reviews, notifications, wish list, payments): account_list_screen filled from
 * the "data" array that a GET of api answers, tv_no_records shown when it is empty.
 */
abstract class AccountListFragment<T> extends AccountFragment {

    RecyclerView recyclerView;
    TextView tv_no_records;
    RecyclerView.Adapter<?> adapter;
    /**
     * Final, so the adapter from createAdapter can hold this same list; the response appends into
     * it and notifyDataSetChanged shows the new items.
     */
    final List<T> data_list = new ArrayList<>();
    private final String api;
    /**
     * A string resource id, turned into text in showTitle.
     */
    private final int title;

    AccountListFragment(String api, int title) {
        this.api = api;
        this.title = title;
    }

    /** The adapter over data_list. */
    abstract RecyclerView.Adapter<?> createAdapter();

    /** One object of the answer's "data" as a list item. */
    abstract T item(JSONObject jObj) throws JSONException;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.account_list_screen, container);

        // The list outlives the view on the back stack, so a recreated view starts empty.
        data_list.clear();
        tv_no_records = v.findViewById(R.id.tv_no_records);
        recyclerView = v.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        showTitle();

        // If any item throws JSONException the loop stops. Items added before it stay in
        // data_list, but the refresh and the empty check below are skipped.
        call_api(Request.Method.GET, api, null, response -> {
            try {
                JSONArray jData = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jData.length(); i++) {
                    data_list.add(item(jData.getJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // Example: "data": [] runs the loop zero times, so data_list stays empty and
                // tv_no_records becomes VISIBLE.
                tv_no_records.setVisibility(data_list.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, null);
        return v;
    }

    void showTitle() {
        TextView toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(title));
    }

    /** Rows of one layout, each bound from its JSON object. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Called for every bind of a recycled row, so it must set each view it uses, or old values
         * remain.
         */
        interface Binder {
            void bind(View row, JSONObject item);
        }

        /**
         * The caller's list, held by reference, so items it adds appear after
         * notifyDataSetChanged.
         */
        private final List<JSONObject> list;
        private final int layout;
        private final Binder binder;

        Rows(List<JSONObject> list, int layout, Binder binder) {
            this.list = list;
            this.layout = layout;
            this.binder = binder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the binder finds views
            // on itemView itself.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            binder.bind(holder.itemView, list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
