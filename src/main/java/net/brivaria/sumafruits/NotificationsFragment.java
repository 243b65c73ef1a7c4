package net.brivaria.sumafruits;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

/**
 * The signed-in user's notifications from userNotifications: title, message and date per row.
 */
public class NotificationsFragment extends AccountListFragment<JSONObject> {

    public NotificationsFragment() {
        super("userNotifications", R.string.title_notifications);
    }

    @Override
    JSONObject item(JSONObject jObj) {
        return jObj;
    }

    /** Rows of notification_item, bound straight from the response objects. */
    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new Rows(data_list, R.layout.notification_item, (row, item) -> {
            ((TextView) row.findViewById(R.id.tv_title)).setText(item.optString("title"));
            ((TextView) row.findViewById(R.id.tv_message)).setText(item.optString("message"));
            ((TextView) row.findViewById(R.id.tv_date)).setText(item.optString("created_at"));
        });
    }
}
