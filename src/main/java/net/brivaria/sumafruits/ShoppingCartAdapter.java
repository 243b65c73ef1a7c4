/*
 * Shows cart orders in a RecyclerView, one row per OrderDataModel, with the unit price, quantity,
 * subtotal, name and an image loaded through Glide. onCreateViewHolder inflates a row and
 * MyViewHolder looks up its views once. onBindViewHolder then fills those views from the list
 * entry at that position and wires the minus, plus and cancel controls. The adapter keeps the
 * caller's list reference itself, so clear and removeItem change that same list and then notify
 * the RecyclerView. The quantity buttons work on the row's views, rewriting the quantity text and
 * recomputing the subtotal shown beside it.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.MyViewHolder> {

    ArrayList<LinearLayout> all_ll_selects = new ArrayList<LinearLayout>();
    ArrayList<ImageView> all_iv_selects = new ArrayList<ImageView>();
    ArrayList<TextView> all_tv_selects = new ArrayList<TextView>();
    String user_id, device_id;
    SharedPreferences sharedPrefs;

    private OnShoppingCartItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * The caller's list, held by reference; getItemCount, removeItem and clear all read or change
     * it directly.
     */
    private List<OrderDataModel> list;

    public ShoppingCartAdapter(Context context, List<OrderDataModel> list, OnShoppingCartItemClickListener onItemClickListener) {
        this.mContext = context;
        this.list = list;
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Empties the shared list and redraws all rows; since getItemCount reads the list size, the
     * RecyclerView then shows zero rows.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public interface OnShoppingCartItemClickListener {
        void onItemClick(View view, int position, CategoryProduct product);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        OrderDataModel productModel = list.get(position);

        // Both values are strings. unit_price must parse as a float, and a non-empty quantity
        // other than "0" must parse as well, or Float.parseFloat throws during binding.
        final String unit_price = productModel.getUnitprice();
        final String quantity = productModel.getQuantity();
        holder.et_qty.setText(quantity);
        holder.tv_price_val.setText(unit_price + " KD");
        // The subtotal is computed only for a non-empty quantity other than "0". Otherwise it is
        // zero, so a recycled holder does not keep another row's value.
        if (!AppHelper.isEmptyString(quantity) && !quantity.equalsIgnoreCase("0")) {
            // Example: a quantity of "3" and a unit price of "1.5" give 4.5, shown as "4.5 KD".
            Float subtotal = Float.parseFloat(quantity) * Float.parseFloat(unit_price);
            holder.tv_subtotal_val.setText(subtotal + " KD");
        } else {
            holder.tv_subtotal_val.setText("0.0 KD");
        }
        holder.tv_product_title_val.setText(productModel.getName());
        Glide.with(holder.v)
                .load(productModel.getImageUrl())
                .into(holder.iv_product_img);

        holder.btn_decrease.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text or a value at or below zero is reset to "0", so the quantity never
                // goes negative. Otherwise the text must be an integer, or Integer.parseInt
                // throws. Example: "2" becomes "1" and the subtotal becomes 1 × unit price.
                if (holder.et_qty.getText().toString().equals("") || Integer.parseInt(holder.et_qty.getText().toString()) <= 0) {
                    holder.et_qty.setText("0");
                    Float subtotal = 0 * Float.parseFloat(unit_price);
                    holder.tv_subtotal_val.setText(subtotal + " KD");
                } else {
                    int quantity = Integer.parseInt(holder.et_qty.getText().toString()) - 1;
                    holder.et_qty.setText(String.valueOf(quantity));
                    Float subtotal = quantity * Float.parseFloat(unit_price);
                    holder.tv_subtotal_val.setText(subtotal + " KD");

                }

            }
        });
        holder.btn_increase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Empty text counts as zero, so one press gives "1". Values below 100 rise by one,
                // and anything at or above 100 is set to 100. Example: "99" becomes "100", and a
                // typed "150" becomes "100" on the next press.
                if (holder.et_qty.getText().toString().equals("")) {
                    holder.et_qty.setText("1");
                    Float subtotal = 1 * Float.parseFloat(unit_price);
                    holder.tv_subtotal_val.setText(subtotal + " KD");
                } else if (Integer.parseInt(holder.et_qty.getText().toString()) < 100) {
                    int quantity = Integer.parseInt(holder.et_qty.getText().toString()) + 1;
                    holder.et_qty.setText(String.valueOf(quantity));
                    Float subtotal = quantity * Float.parseFloat(unit_price);
                    holder.tv_subtotal_val.setText(subtotal + " KD");
                } else {
                    holder.et_qty.setText("100");
                    Float subtotal = 100 * Float.parseFloat(unit_price);
                    holder.tv_subtotal_val.setText(subtotal + " KD");
                }

            }
        });

        holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position passed to the onBindViewHolder call that set this listener;
                // removeItem's range notification rebinds later rows so their captured positions
                // move down.
                removeItem(position);
            }
        });

    }

    /**
     * Holds the row's views, looked up once per inflated row and reused each time the row is
     * rebound to another entry.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        Button btn_decrease, btn_increase;
        TextView tv_price_val, tv_product_title_val, tv_size_val, tv_color_val, tv_subtotal_val;
        EditText et_qty;
        ImageView iv_product_img, iv_cancel;
        LinearLayout ll_quantity;
        View v;

        public MyViewHolder(final View itemView) {
            super(itemView);
            btn_decrease = itemView.findViewById(R.id.btn_decrease);
            btn_increase = itemView.findViewById(R.id.btn_increase);
            et_qty = itemView.findViewById(R.id.et_qty);
            iv_cancel = itemView.findViewById(R.id.iv_cancel);
            iv_product_img = itemView.findViewById(R.id.iv_product_img);
            ll_quantity = itemView.findViewById(R.id.ll_quantity);
            tv_color_val = itemView.findViewById(R.id.tv_color_val);
            tv_price_val = itemView.findViewById(R.id.tv_price_val);
            tv_product_title_val = itemView.findViewById(R.id.tv_product_title_val);
            tv_size_val = itemView.findViewById(R.id.tv_size_val);
            tv_subtotal_val = itemView.findViewById(R.id.tv_subtotal_val);
            this.v = itemView;

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes the entry and animates its row out, then rebinds every row from that position to the
     * end. Example: with 5 items, removing position 1 leaves 4 and rebinds 3 rows, positions 1 to
     * 3. A position outside the list makes list.remove throw.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);

    }


}
