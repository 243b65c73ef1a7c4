/*
 * Robolectric tests that drive the launched MainActivity through its drawer menu into each account
 * screen. They check what the lists show against the seeded tables of the test server. menu and
 * tapMenuRow do the drawer navigation. listed waits for a list's rows before reading their texts.
 * The other helpers are inherited from AppTest. Most tests sign in before launch; the push test
 * signs in after it.
 */
package net.brivaria.sumafruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account's lists, each reached from the drawer menu of the running app. */
public class AccountListsTest extends AppTest {

    /** Opens the drawer and taps the row with that label; account rows are first expanded under "My Account". */
    private void menu(String label) {
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Labels after "My Account", up to and including "Sign Out", are account rows. While
        // flag_show_membership_options is 0 those rows are collapsed, so "My Account" is tapped
        // first. The index found in arr_menu_items is then used as the adapter position.
        MenuFragment menuFragment = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        List<String> items = menuFragment.arr_menu_items;
        int i = items.indexOf(label);
        if (i > items.indexOf("My Account") && i <= items.indexOf("Sign Out") && menuFragment.flag_show_membership_options == 0) tapMenuRow(items.indexOf("My Account"));
        tapMenuRow(i);
    }

    private void tapMenuRow(int i) {
        RecyclerView menu = view(R.id.recycler_menu);
        // The row has to be scrolled to and laid out first, because
        // findViewHolderForAdapterPosition returns null for a row with no bound holder.
        menu.scrollToPosition(i);
        settle();
        menu.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ly_menuList).performClick();
        settle();
    }

    /** The texts of a list's rows, once its request has answered. */
    private List<String> listed(RecyclerView rv) {
        // Returns only once at least one row exists, so empty lists are checked through their
        // empty views instead, as in emptyListsShowTheirEmptyViews.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        settle();
        return texts(rv);
    }

    private View row(RecyclerView rv, int i) {
        // Settling first lets pending layout bind the holder before the lookup.
        settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void addressBookListsTheAddressesAndSavesThemForCheckout() throws Exception {
        signedIn();
        launch();
        menu("Address Book");
        AddressBookFragment book = waitForScreen(AddressBookFragment.class);
        // newest first, each with its title and "area, state, country"
        assertEquals(List.of("Office", "Sharq, Capital, Kuwait", "Home", "Salmiya, Hawalli, Kuwait"), listed(book.getView().findViewById(R.id.rv_addressList)));
        assertEquals("Address Book", text(view(R.id.toolbar_title)));
        assertEquals(View.VISIBLE, view(R.id.fl_add).getVisibility());
        // AddressList.json is the saved local copy. Index 1 is the older "Home" address, the
        // seeded default.
        List<AddressDataModel> saved = new JSONSerializer("AddressList.json", activity).load();
        assertEquals(2, saved.size());
        assertEquals("Home", saved.get(1).getTitle());
        assertEquals("1", saved.get(1).is_default);
    }

    @Test
    public void addingADefaultAddressListsItAndKeepsOneDefault() throws Exception {
        signedIn();
        launch();
        menu("Address Book");
        waitForScreen(AddressBookFragment.class);
        view(R.id.fl_add).performClick();
        AddAddressFragment form = waitForScreen(AddAddressFragment.class);
        settle();
        form.et_title.setText("Beach house");
        // The state spinner is searched in the name list for country id "2", so country position 0
        // is taken to be that country. Each settle lets the dependent spinner fill before the next
        // lookup.
        form.sp_country.setSelection(0);
        settle();
        form.sp_state.setSelection(MainActivity.hashMap_states_names_per_country.get("2").indexOf("Capital"));
        settle();
        // selected_state_id comes from the state selection made just above.
        form.sp_area.setSelection(MainActivity.hashMap_areas_names_per_state.get(form.selected_state_id).indexOf("Dasman"));
        settle();
        form.et_street.setText("7");
        form.et_house.setText("12");
        form.cb_default.setChecked(true);
        // CheckoutStepOne's checks: block is required, nothing is sent without it
        form.btn_save.performClick();
        settle();
        assertEquals(activity.getString(R.string.please_enter_block), form.et_block.getError().toString());
        assertEquals(2, server.table("addresses").length());

        form.et_block.setText("3");
        form.btn_save.performClick();
        AddressBookFragment book = waitForScreen(AddressBookFragment.class);
        List<String> shown = listed(book.getView().findViewById(R.id.rv_addressList));
        // Each address shows two texts, so 6 texts mean 3 addresses, with the new one first.
        assertEquals(List.of("Beach house", "Dasman, Capital, Kuwait"), shown.subList(0, 2));
        assertEquals(6, shown.size());
        // the server keeps one default per user, and the saved list has it on the new address only
        List<String> defaults = new ArrayList<>();
        JSONArray stored = server.table("addresses");
        for (int i = 0; i < stored.length(); i++) if (stored.getJSONObject(i).getString("is_default").equals("1")) defaults.add(stored.getJSONObject(i).getString("title"));
        assertEquals(List.of("Beach house"), defaults);
        List<AddressDataModel> saved = new JSONSerializer("AddressList.json", activity).load();
        // Saved newest first: Beach house, Office, Home. The new address has is_default "1", and
        // Home, the former default, now has "0".
        assertEquals(3, saved.size());
        assertEquals("1", saved.get(0).is_default);
        assertEquals("0", saved.get(2).is_default);
        assertEquals("12", saved.get(0).getHouse());
        // checkout reads a default address's coordinates as numbers
        assertEquals(0, Double.valueOf(saved.get(0).latitude), 0);
    }

    @Test
    public void orderHistoryShowsTheStatusesAndViewDetailsOpensTheOrder() {
        signedIn();
        launch();
        menu("Order History");
        OrderHistoryFragment history = waitForScreen(OrderHistoryFragment.class);
        RecyclerView rv = history.getView().findViewById(R.id.rv_orderList);
        // Five texts per order row: number, date, status, total and button label. The newer
        // SF-1002 comes first.
        assertEquals(List.of("SF-1002", "2024-03-21 09:15:00", "Pending", "15.240 KD", "Details",
                "SF-1001", "2024-02-09 18:30:00", "Completed", "22.700 KD", "Details"), listed(rv));

        row(rv, 0).findViewById(R.id.btn_view_details).performClick();
        OrderDetailsFragment details = waitForScreen(OrderDetailsFragment.class);
        waitUntil(() -> details.ll_details.getVisibility() == View.VISIBLE);
        List<String> shown = texts(details.getView());
        // Each expected text only has to appear somewhere on the screen; the order is not checked.
        // The amounts add up: 10.500 + 5.600 = 16.100, plus 0.750 less 1.610 gives 15.240.
        for (String s : new String[]{"SF-1002", "2024-03-21 09:15:00", "Pending", "cod",
                "Sharq, Capital, Kuwait, Block 5, Street 12, Avenue 3, House 21, Floor 4",
                "Strawberries", "Packing: Gift box", "Qty: 3", "10.500 KD", "Apples", "Colour: Green", "Qty: 4", "5.600 KD",
                "16.100 KD", "0.750 KD", "1.610 KD", "15.240 KD"}) {
            assertTrue(s, shown.contains(s));
        }
        // Opened from the history, the details screen hides the order-number form.
        assertEquals(View.GONE, details.ll_track.getVisibility());
        // Going back returns to the history, with its title restored.
        activity.onBackPressed();
        waitForScreen(OrderHistoryFragment.class);
        assertEquals(activity.getString(R.string.myorders), text(view(R.id.toolbar_title)));
    }

    @Test
    public void orderHistoryPagesUntilAnEmptyPage() throws Exception {
        // 13 orders: pages of 10 and 3, then the empty page at offset 13 ends the paging
        JSONArray orders = server.table("orders");
        for (int n = 3; n <= 13; n++) {
            // Each added order copies the first seeded order under a new id and number, SF-1003
            // through SF-1013.
            orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", "" + n).put("order_id", "SF-" + (1000 + n)));
        }
        signedIn();
        launch();
        menu("Order History");
        OrderHistoryFragment history = waitForScreen(OrderHistoryFragment.class);
        RecyclerView rv = history.getView().findViewById(R.id.rv_orderList);
        waitUntil(() -> rv.getAdapter().getItemCount() == 13);
        settle();
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals(13, history.currentIndex);
        // Newest first, so SF-1013 is at the top and the seeded SF-1001 is last, at position 12.
        // Position 12 is scrolled to before its holder is read.
        assertEquals("SF-1013", text(row(rv, 0).findViewById(R.id.tv_order_number)));
        rv.scrollToPosition(12);
        assertEquals("SF-1001", text(row(rv, 12).findViewById(R.id.tv_order_number)));
    }

    @Test
    public void trackYourOrderAsksForTheNumberAndShowsTheOrder() {
        signedIn();
        launch();
        menu("Track Your Order");
        OrderDetailsFragment track = waitForScreen(OrderDetailsFragment.class);
        assertEquals(activity.getString(R.string.title_track_order), text(view(R.id.toolbar_title)));
        // Opened from the menu, only the number form shows. The details appear after a successful
        // lookup.
        assertEquals(View.VISIBLE, track.ll_track.getVisibility());
        assertEquals(View.GONE, track.ll_details.getVisibility());

        // an unknown number: the server's reason in the dialog, no details
        track.et_order_number.setText("SF-9999");
        track.btn_track.performClick();
        waitUntil(() -> dialogText().contains("Order not found"));
        assertEquals(View.GONE, track.ll_details.getVisibility());

        // A seeded order number, so this lookup succeeds.
        track.et_order_number.setText("SF-1001");
        track.btn_track.performClick();
        waitUntil(() -> track.ll_details.getVisibility() == View.VISIBLE);
        List<String> shown = texts(track.getView());
        assertTrue(shown.containsAll(List.of("SF-1001", "Completed", "online", "Valencia Oranges", "22.700 KD")));
    }

    @Test
    public void paymentHistoryListsThePaymentAttempts() {
        signedIn();
        launch();
        menu("Payment History");
        PaymentHistoryFragment payments = waitForScreen(PaymentHistoryFragment.class);
        // The single seeded payment gives five texts.
        assertEquals(List.of("TRK-100001", "PAY-500001", "Captured", "22.700 KD", "2024-02-09 18:31:00"),
                listed(payments.getView().findViewById(R.id.rv_list)));
        assertEquals(activity.getString(R.string.title_payment_history), text(view(R.id.toolbar_title)));
    }

    @Test
    public void wishListFromTheProductDialogAndTheMenuOpensTheProduct() throws Exception {
        signedIn();
        launch();
        // Opens the first product slot on the start screen.
        screen().getView().findViewById(R.id.ll_product_1).performClick();
        ProductDetails product = waitForScreen(ProductDetails.class);
        settle();
        String id = product.id;
        product.getView().findViewById(R.id.ll_add_to_wishlist).performClick();
        // The wishlist table was seeded with one entry, so a length of 2 means the add reached the
        // server.
        waitUntil(() -> server.table("wishlist").length() == 2);
        product.dialog_add_to_wishlist.findViewById(R.id.btn_goto_wishlist).performClick();
        WishListFragment wishes = waitForScreen(WishListFragment.class);
        RecyclerView rv = wishes.getView().findViewById(R.id.rv_list);
        List<String> shown = listed(rv);
        // newest first: the product just saved, then the seeded one
        assertEquals(List.of(product.getArguments().getString("title"), "Strawberries"), List.of(shown.get(0), shown.get(2)));
        // Each wish row has two texts, title and price, so 4 texts are 2 rows, and indexes 0 and 2
        // are their titles.
        assertEquals(4, shown.size());

        row(rv, 0).performClick();
        ProductDetails opened = waitForScreen(ProductDetails.class);
        // WishListFragment passes context "wishlist" and the product id, which must match the
        // product saved above.
        assertEquals("wishlist", opened.getArguments().getString("context"));
        assertEquals(id, opened.getArguments().getString("id"));

        menu("Wishlist");
        WishListFragment fromMenu = waitForScreen(WishListFragment.class);
        // Reached through the menu, the list shows the same texts as when it was reached from the
        // product dialog.
        assertEquals(shown, listed(fromMenu.getView().findViewById(R.id.rv_list)));
        assertEquals(activity.getString(R.string.title_wishlist), text(view(R.id.toolbar_title)));
    }

    @Test
    public void myReviewsListsTheUsersReviews() {
        signedIn();
        launch();
        menu("My Reviews");
        MyReviewsFragment reviews = waitForScreen(MyReviewsFragment.class);
        RecyclerView rv = reviews.getView().findViewById(R.id.rv_list);
        assertEquals(List.of("Valencia Oranges", "12 Feb 2024", "Very juicy, will buy again."), listed(rv));
        // The seeded rating "5" is shown as 5 stars on the row's RatingBar.
        assertEquals(5f, ((android.widget.RatingBar) row(rv, 0).findViewById(R.id.rb_rating)).getRating(), 0f);
    }

    @Test
    public void notificationsFromTheMenu() {
        signedIn();
        launch();
        menu("Notifications");
        NotificationsFragment notes = waitForScreen(NotificationsFragment.class);
        assertEquals(List.of("Welcome to Suma Fruits", "Your account is ready. Happy shopping!", "2024-01-02 10:00:00"),
                listed(notes.getView().findViewById(R.id.rv_list)));
        assertEquals(activity.getString(R.string.title_notifications), text(view(R.id.toolbar_title)));
    }

    @Test
    public void aPushOpensTheNotificationsWhenTheAppComesBack() {
        launch();
        signedIn(); // after the start, within the same run
        // Paused and stopped, so the push arrives while the app is in the background.
        controller.pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's own package and carries the type, title and
        // message extras.
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("type", "regular").putExtra("title", "Fresh mangoes").putExtra("message", "Just arrived"));
        settle();
        // The receiver records a pending notification in the preferences: is_notification is set
        // to 1 and its type is stored.
        assertEquals(1, prefs().getInt("is_notification", 0));
        assertEquals("regular", prefs().getString("type", ""));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Fresh mangoes", shadowOf(shown.get(0)).getContentTitle().toString());
        // The notification's content intent has to lead back to MainActivity.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // the notification brings MainActivity back; its onResume opens the list and clears the flag
        controller.newIntent(open).restart().resume();
        NotificationsFragment notes = waitForScreen(NotificationsFragment.class);
        assertEquals("Welcome to Suma Fruits", listed(notes.getView().findViewById(R.id.rv_list)).get(0));
        // The default of 1 makes this pass only when 0 was actually written, not when the key is
        // missing.
        assertEquals(0, prefs().getInt("is_notification", 1));
    }

    @Test
    public void afterSignOutTheTokenIsGoneAndAListShowsTheServersReason() {
        signedIn();
        launch();
        menu("Sign Out");
        waitForScreen(Home.class);
        // Sign-out removes the token key outright.
        assertFalse(prefs().contains("API_TOKEN"));
        menu("Notifications");
        NotificationsFragment notes = waitForScreen(NotificationsFragment.class);
        waitUntil(() -> dialogText().contains("Invalid API token"));
        // After the error no rows are added.
        assertEquals(0, ((RecyclerView) notes.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void emptyListsShowTheirEmptyViews() {
        // the second seeded user has no addresses, orders, payments, wishes or notifications
        prefs().edit().putInt("LOGGED_IN_STATUS", 1).putString("API_TOKEN", "sara-token").commit();
        launch();
        menu("Address Book");
        AddressBookFragment book = waitForScreen(AddressBookFragment.class);
        // An address book with no addresses shows its empty view with an add button, and that
        // button opens the form.
        waitUntil(() -> book.ll_no_address_view.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, book.rl_add_address.getVisibility());
        book.btn_add_address.performClick();
        waitForScreen(AddAddressFragment.class);

        menu("Order History");
        waitForScreen(OrderHistoryFragment.class);
        // The order history reports no records in a dialog rather than in an empty view.
        waitUntil(() -> dialogText().contains(activity.getString(R.string.no_records_found)));

        // These three screens share the rv_list and tv_no_records ids, so one check covers each of
        // them.
        for (String label : new String[]{"Payment History", "Wishlist", "Notifications"}) {
            menu(label);
            waitUntil(() -> screen().getView().findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);
            assertFalse(label, ((RecyclerView) screen().getView().findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0);
        }
    }
}
