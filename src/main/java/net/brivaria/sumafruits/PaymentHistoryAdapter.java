/*
 * Binds payment records into rows showing the track id, payment id, result, amount with currency
 * and creation time. The adapter keeps the caller's list reference, so changes to that list appear
 * after a notify call.
 */
package net.brivaria.sumafruits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.MyViewHolder> {
    private Context ctx;
    private List<PaymentDataModel> data_list;
    String json_url;
    ProgressDialog pd;

    private RecyclerView rv;
    View v;
    String userid;
    private static final String USER_ID = "USER_ID";

    SharedPreferences sharedPrefs;

    public PaymentHistoryAdapter(Context ctx, List<PaymentDataModel> data_list) {
        this.ctx = ctx;
        this.data_list = data_list;
    }


    @Override
    public PaymentHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history_item, parent, false);

        return new PaymentHistoryAdapter.MyViewHolder(itemView);


    }

    @Override
    public void onBindViewHolder(PaymentHistoryAdapter.MyViewHolder holder, int position) {

        PaymentDataModel dm = data_list.get(position);

        holder.tv_trackid.setText(dm.getTrackid());
        holder.tv_payid.setText(dm.getPayment_id());

        // A result of CAPTURED, in any case, shows the captured label in green; any other value
        // shows not captured in red. Both branches set a colour, so a recycled row never keeps its
        // earlier colour.
        if(dm.getPresult().equalsIgnoreCase("CAPTURED")) {
            holder.tv_result.setText(ctx.getString(R.string.captured));
            holder.tv_result.setTextColor(Color.parseColor("#009900"));

        }
        else {
            holder.tv_result.setText(ctx.getString(R.string.not_captured));
            holder.tv_result.setTextColor(Color.parseColor("#ff0000"));
        }

        AppHelper.setTextWithCurrency(ctx, holder.tv_amount, dm.getAmount());

        holder.tv_created.setText(dm.getCreated_at());

    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }

    /**
     * Finds the five text views once per inflated row so that rebinding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_trackid, tv_payid, tv_result,tv_amount,tv_created;

        public MyViewHolder(View view) {
            super(view);

            tv_trackid = view.findViewById(R.id.tv_trackid);
            tv_payid = view.findViewById(R.id.tv_payid);
            tv_result = view.findViewById(R.id.tv_result);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_created = view.findViewById(R.id.tv_created);

        }

    }


}
