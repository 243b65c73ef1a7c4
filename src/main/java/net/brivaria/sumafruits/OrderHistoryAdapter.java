/*
 * Binds a list of order records into order history rows, showing the date, the order number, the
 * status and the total with currency. The order number is aligned by locale, and the status is
 * mapped to one of three labels and colours. The adapter keeps the same list object its owner
 * passes in, so the owner's additions appear once a notify call is made. Each row's details button
 * opens the order details screen with that row's order id, stacked over the current screen so that
 * back returns to the list.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderDataModel> list;
    private OnOrderClickListener mOnItemClickListener;
    String user_id, device_id;
    SharedPreferences sharedPrefs;

    /**
     * Empties the list that is shared with the owner, then redraws every row.
     */
    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }


    /**
     * Callback type that the constructor stores; it receives the clicked view, its position and a
     * CategoryProduct.
     */
    public interface OnOrderClickListener {
        void onItemClick(View view, int position, CategoryProduct article);
    }

    /**
     * Looks up each row's child views once per inflated row, so binding a recycled row does not
     * search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_row;
        public TextView tv_date,tv_order_number,tv_order_status,tv_total_order;
        public Button btn_view_details;
        ColorStateList status_colors;
        View v;

        public MyViewHolder(View v) {
            super(v);
            ll_row = v.findViewById(R.id.ll_row);
            btn_view_details = v.findViewById(R.id.btn_view_details);
            tv_date = v.findViewById(R.id.tv_date);
            tv_order_number = v.findViewById(R.id.tv_order_number);
            tv_order_status = v.findViewById(R.id.tv_order_status);
            // The layout's own status colours are saved before any binding changes them, so the
            // fallback branch can restore them on a recycled row.
            status_colors = tv_order_status.getTextColors();
            tv_total_order = v.findViewById(R.id.tv_total_order);
            this.v = v;
        }
    }

    /**
     * Stores the caller's list reference as given; the adapter and its owner read and change the
     * same list.
     */
    public OrderHistoryAdapter(Context mContext, List<OrderDataModel> list, OnOrderClickListener listener) {
        this.mContext = mContext;
        this.list = list;
        mOnItemClickListener = listener;
    }


    @Override
    public OrderHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still lets the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_history_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OrderHistoryAdapter.MyViewHolder holder, final int position) {
        final OrderDataModel record = list.get(position);

        // The capitalized status is what stays on screen when it matches none of the known
        // statuses below.
        String order_status = AppHelper.capitalize(record.getOrder_status());


        holder.tv_date.setText(record.getCreated_at());

        holder.tv_order_status.setText(order_status);
        holder.tv_order_number.setText(record.getOrder_id());
        // Right-aligns the order number for Arabic and left-aligns it otherwise.
        if(AppHelper.isAr(mContext))
            holder.tv_order_number.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        else
            holder.tv_order_number.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        AppHelper.setTextWithCurrency(mContext, holder.tv_total_order, record.getTotal_amount());

        // Both the new-order and pending labels show as pending, with the same colour. A status
        // matching none of the three branches keeps its capitalized text in the layout's colour.
        if(order_status.equalsIgnoreCase(mContext.getResources().getString(R.string.new_order)) || order_status.equalsIgnoreCase("New") || order_status.equalsIgnoreCase(mContext.getResources().getString(R.string.pending)) || order_status.equalsIgnoreCase("Pending")){

                holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.order_state_new));
                holder.tv_order_status.setText(mContext.getString(R.string.pending));



        }else if(order_status.equalsIgnoreCase(mContext.getResources().getString(R.string.completed)) || order_status.equalsIgnoreCase("Completed")){

                holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.order_state_delivered));
                holder.tv_order_status.setText(mContext.getString(R.string.completed));

        }else if(order_status.equalsIgnoreCase(mContext.getResources().getString(R.string.canceled)) || order_status.equalsIgnoreCase("Canceled")){

                holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.tag_outofstock));
                holder.tv_order_status.setText(mContext.getString(R.string.canceled));

        }else{
                // A recycled holder may still carry a colour from an earlier status, so unknown
                // statuses get the saved default colours back.
                holder.tv_order_status.setTextColor(holder.status_colors);
        }

        if(AppHelper.isAr(mContext))
            holder.tv_order_status.setGravity(Gravity.RIGHT);


        // The listener is rebuilt on every bind so it captures this row's record rather than
        // whatever row the holder showed before.
        holder.btn_view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("order_id",record.getOrder_id());
                goToScreen(new OrderDetailsFragment(), args);

            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes the row from the shared list and then rebinds every row after it. With 5 rows,
     * removing position 1 leaves 4, so the changed range starts at 1 and covers 3 rows.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount()-position);
    }

    /**
     * The context must be an AppCompatActivity or the cast throws. Using add keeps the history
     * list under the details screen, and the back stack entry lets back pop it.
     */
    private void goToScreen(Fragment nextFragment,Bundle b){
        FragmentTransaction transaction = ((AppCompatActivity)this.mContext)
                .getSupportFragmentManager()
                .beginTransaction();


        if(b != null) {
            nextFragment.setArguments(b);
        }

        // The four animations are for enter, exit, pop enter and pop exit.
        transaction.setCustomAnimations(android.R.anim.slide_in_left
                , android.R.anim.slide_out_right
                , android.R.anim.slide_in_left
                , android.R.anim.slide_out_right);

        transaction.add(R.id.content_container, nextFragment).addToBackStack(null).commit();

    }

}
