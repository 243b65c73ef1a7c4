/*
 * Maps each JSON object of the userPayments list into a PaymentDataModel through item and displays
 * data_list through PaymentHistoryAdapter; the endpoint and title go to the AccountListFragment
 * constructor.
 */
package net.brivaria.sumafruits;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's payment attempts from userPayments, listed through PaymentHistoryAdapter.
 */
public class PaymentHistoryFragment extends AccountListFragment<PaymentDataModel> {

    public PaymentHistoryFragment() {
        super("userPayments", R.string.title_payment_history);
    }

    @Override
    PaymentDataModel item(JSONObject jObj) throws JSONException {
        // getString throws JSONException when any of the five keys is missing.
        return new PaymentDataModel(jObj.getString("trackid"), jObj.getString("payment_id"),
                jObj.getString("presult"), jObj.getString("amount"), jObj.getString("created_at"));
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new PaymentHistoryAdapter(ctx, data_list);
    }
}
