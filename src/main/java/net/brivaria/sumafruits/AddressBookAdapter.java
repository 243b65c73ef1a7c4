/*
 * Binds saved addresses into rows for the caller's list. Each holder sets its row click listener
 * once, when created. At click time it reads the holder's current adapter position and passes that
 * position and the item at it to the listener. The list is held by reference, so the caller's
 * changes show after a notify.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the saved addresses: the title, then "area, state, country". A tap reports the row.
 */
public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.MyViewHolder> {
    private final List<AddressDataModel> list;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AddressDataModel item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_address;

        public MyViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_address = v.findViewById(R.id.tv_address);
            v.findViewById(R.id.ll_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not at bind time, so a recycled holder
                    // reports the row it shows now.
                    listener.onItemClick(view, getAdapterPosition(), list.get(getAdapterPosition()));
                }
            });
        }
    }

    public AddressBookAdapter(Context ctx, List<AddressDataModel> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.address_book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AddressDataModel item = list.get(position);
        holder.tv_title.setText(item.getTitle());
        // Built from names, not ids. Example: area "A1", state "S1", country "C1" gives "A1, S1,
        // C1".
        holder.tv_address.setText(item.getArea_name() + ", " + item.getState_name() + ", " + item.getCountry_name());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
