/*
 * Robolectric tests run the cart and checkout through the UI against the `server` from `AppTest`.
 * They read results from views, from the stored prefs `TOTAL_AMOUNT`, `ITEMS_IN_CART` and
 * `PREF_UNIQUE_ID`, and from server tables. `ShadowPlaces` stands in for `Geocoder` in every test
 * of the class. It answers two places, by a name substring or by a position within 0.01 degrees.
 * The private helpers chain in a fixed order: `readyCart` launches, adds two baskets, opens the
 * cart and picks area and slot; `checkoutAsGuest` and then `fillAndContinue` carry that cart
 * through both checkout steps. Each helper starts on the screen the previous one leaves.
 */
package net.brivaria.sumafruits;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guest cart, coupon and delivery slot, the two checkout steps and the online payment, from the app's start. */
@Config(shadows = CartCheckoutTest.ShadowPlaces.class)
public class CartCheckoutTest extends AppTest {

    /** Robolectric's Geocoder has no geocoding service behind it; this one knows two places by name and position. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        /**
         * Each row holds the English line, the line for an Arabic locale, the latitude and the
         * longitude.
         */
        static final Object[][] PLACES = {{"Salmiya, Kuwait", "السالمية، الكويت", 29.3339, 48.0763},
                {"Sharq, Kuwait City, Kuwait", "شرق، مدينة الكويت، الكويت", 29.3851, 47.9926}};
        private Locale locale;

        @Implementation
        protected void __constructor__(Context context, Locale locale) {
            // The locale comes from the two-argument constructor and lets `address()` choose the
            // line's language.
            this.locale = locale;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            // The match is a case-insensitive substring test on the English line only, capped at
            // `max`. For example, "sharq" matches only the second row, "Salm" only the first, and
            // "nowhere" neither.
            for (Object[] p : PLACES) if (out.size() < max && ((String) p[0]).toLowerCase().contains(name.toLowerCase())) out.add(address(p));
            return out;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> out = new ArrayList<>();
            // A row matches when both coordinates lie within 0.01 degrees. For example, the
            // simulated fix 29.3339, 48.0763 returns Salmiya.
            for (Object[] p : PLACES) if (out.size() < max && Math.abs((double) p[2] - lat) < 0.01 && Math.abs((double) p[3] - lng) < 0.01) out.add(address(p));
            return out;
        }

        private Address address(Object[] p) {
            Address a = new Address(locale);
            // Index 1 is used for the Arabic locale and index 0 otherwise.
            a.setAddressLine(0, (String) p[locale.getLanguage().equals("ar") ? 1 : 0]);
            a.setLatitude((double) p[2]);
            a.setLongitude((double) p[3]);
            return a;
        }
    }

    private JSONArray serverCart() {
        // The cart rows are keyed by the stored device id, or by "" when none is stored.
        return server.cartRows(prefs().getString("PREF_UNIQUE_ID", ""));
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        // Returns `v` and then each of its descendants, in pre-order.
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The button of a product in Home's section sliders, or null. */
    private View homeButton(String title) {
        int[] titles = {R.id.tv_product_title_1, R.id.tv_product_title_2, R.id.tv_product_title_3};
        int[] buttons = {R.id.btn_action, R.id.btn_action2, R.id.btn_action3};
        // Each slide holds up to three products, so the scan covers every view under the sections
        // container. A slot counts only when both its title and its button exist, and the first
        // match wins.
        for (View slide : all(screen().getView().findViewById(R.id.ll_sections_container))) {
            for (int i = 0; i < 3; i++) {
                TextView t = slide.findViewById(titles[i]);
                if (t != null && slide.findViewById(buttons[i]) != null && text(t).equals(title)) return slide.findViewById(buttons[i]);
            }
        }
        return null;
    }

    /** Taps a product's button on Home and waits for the server's answer. */
    private void addFromHome(String title) {
        // The server's answer is detected by a change in the stored total. An add that leaves
        // `TOTAL_AMOUNT` unchanged would wait until `waitUntil` gives up.
        String before = prefs().getString("TOTAL_AMOUNT", "");
        // Home's slides may not be built yet, so the test waits for the button to exist.
        waitUntil(() -> homeButton(title) != null);
        homeButton(title).performClick();
        waitUntil(() -> !prefs().getString("TOTAL_AMOUNT", "").equals(before));
    }

    /** Opens the cart from the toolbar's cart icon and waits for its totals. */
    private ShoppingCart openCart() {
        view(R.id.fl_shoppingcart).performClick();
        ShoppingCart cart = waitForScreen(ShoppingCart.class);
        // `cart_total` stays null until the cart's totals arrive.
        waitUntil(() -> cart.cart_total != null);
        return cart;
    }

    /** Types into an autocomplete field, opens its list by touch and picks the first match. */
    private void complete(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        // A touch at (1, 1) opens the dropdown. Selecting row 0 and completing then takes the
        // first filtered item.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        field.setListSelection(0);
        field.performCompletion();
    }

    private void pickArea(ShoppingCart cart, String typed) {
        complete(cart.actv_area, typed);
        // The grand total starts with "- -" until the area's delivery fee arrives.
        waitUntil(() -> !text(cart.tv_grandtotal_val).startsWith("- -"));
    }

    /** The first day the date picker offers, and the first time slot. */
    private void pickSlot(ShoppingCart cart) {
        // The dialog's positive button accepts the date it opens on. Time position 0 counts as no
        // time chosen, as the delivery test shows, so position 1 is the first slot.
        cart.et_date.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cart.sp_time.setSelection(1);
        settle();
    }

    /** A guest cart of two fruit baskets (25.000) for Salmiya (delivery 1.000) with a slot. */
    private ShoppingCart readyCart() {
        launch();
        addFromHome("Classic Fruit Basket");
        // A second tap on the same basket gives quantity 2, so the subtotal is 2 × 12.500 =
        // 25.000.
        addFromHome("Classic Fruit Basket");
        ShoppingCart cart = openCart();
        pickArea(cart, "Salm");
        pickSlot(cart);
        return cart;
    }

    private CheckoutStepOne checkoutAsGuest(ShoppingCart cart) {
        // With no one signed in, Next shows the sign-in tabs, and their guest button leads to step
        // one.
        cart.btn_next.performClick();
        waitForScreen(SignInSignUpTabLayout.class);
        settle();
        screen().getView().findViewById(R.id.btn_continue_as_guest).performClick();
        return waitForScreen(CheckoutStepOne.class);
    }

    private CheckoutStepTwo fillAndContinue(CheckoutStepOne one) {
        // Fields already filled, as for a signed-in user, are kept; only empty name and phone
        // fields get values.
        if (AppHelper.isEmpty(one.et_fullname)) one.et_fullname.setText("Guest Buyer");
        if (AppHelper.isEmpty(one.et_phone_number)) one.et_phone_number.setText("96551234567");
        one.et_block.setText("4");
        one.et_street.setText("11");
        one.et_house_office_bld.setText("7");
        one.btn_continue.performClick();
        return waitForScreen(CheckoutStepTwo.class);
    }

    /** Opens the searchable spinner's dialog, types the name into its search field and taps the first row left. */
    private void pick(SearchableSpinner spinner, String name) {
        spinner.performClick();
        settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Every `EditText` in the dialog (its search field) gets the name; then the first row of
        // the filtered list is clicked.
        for (View v : all(dialog)) if (v instanceof EditText) ((EditText) v).setText(name);
        settle();
        for (View v : all(dialog)) if (v instanceof ListView) ((ListView) v).performItemClick(((ListView) v).getChildAt(0), 0, 0);
        settle();
    }

    /** Opens the drawer, then "My Account" and the row of it that the function names. */
    private void accountMenuRow(java.util.function.ToIntFunction<MenuFragment> row) {
        view(R.id.fl_drawer).performClick();
        settle();
        MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        RecyclerView rows = view(R.id.recycler_menu);
        // "My Account" (`pos_membership`) is unfolded first, then the row whose position the
        // function gives is tapped.
        for (int i : new int[]{menu.pos_membership, row.applyAsInt(menu)}) {
            rows.scrollToPosition(i);
            settle();
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ly_menuList).performClick();
            settle();
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void cartListsRowsChangesQuantitiesAndRemovesThem() throws Exception {
        launch();
        addFromHome("Classic Fruit Basket");
        addFromHome("Blueberries");
        // carrots come in sizes: their button opens the product page, where a size is chosen
        String before = prefs().getString("TOTAL_AMOUNT", "");
        homeButton("Carrots").performClick();
        ProductDetails details = waitForScreen(ProductDetails.class);
        waitUntil(() -> details.rv_sizes.findViewHolderForAdapterPosition(0) != null);
        details.rv_sizes.findViewHolderForAdapterPosition(0).itemView.performClick();
        details.getView().findViewById(R.id.ll_add_to_cart).performClick();
        waitUntil(() -> !prefs().getString("TOTAL_AMOUNT", "").equals(before));
        activity.onBackPressed();
        waitForScreen(Home.class);

        ShoppingCart cart = openCart();
        View basket = cart.ll_shoppingcart_container.getChildAt(0), berries = cart.ll_shoppingcart_container.getChildAt(1);
        // A row reads title, unit price, -, quantity, + and subtotal. Carrots add "Size: " and the
        // chosen size.
        assertEquals(asList("Classic Fruit Basket", "12.500 KD", "-", "1", "+", "12.5 KD"), texts(basket));
        assertEquals(asList("Carrots", "0.450 KD", "Size: ", "500 g", "-", "1", "+", "0.45 KD"), texts(cart.ll_shoppingcart_container.getChildAt(2)));
        // The subtotal is 12.5 + 3.25 (blueberries) + 0.45 (carrots) = 16.2. With no area chosen,
        // the grand total equals it.
        assertEquals("16.2 KD", text(cart.tv_total_val));
        assertEquals("16.2 KD", text(cart.tv_grandtotal_val));

        basket.findViewById(R.id.btn_increase).performClick();
        // With the basket at 2, the total is 25 + 3.25 + 0.45 = 28.7.
        waitUntil(() -> text(cart.tv_total_val).equals("28.7 KD"));
        assertEquals("2", serverCart().getJSONObject(0).getString("quantity"));
        // + stops at the stock the server gives (8 blueberries)
        for (int q = 2; q <= 8; q++) {
            berries.findViewById(R.id.btn_increase).performClick();
            String want = String.valueOf(q);
            // Each + waits until the server row reaches q before the next tap.
            waitUntil(() -> serverCart().optJSONObject(1).optString("quantity").equals(want));
        }
        berries.findViewById(R.id.btn_increase).performClick();
        // A ninth unit is refused on screen.
        assertEquals("8", text(berries.findViewById(R.id.et_qty)));
        // The total becomes 25 + 8 × 3.25 + 0.45 = 51.45.
        waitUntil(() -> text(cart.tv_total_val).equals("51.45 KD"));
        berries.findViewById(R.id.btn_decrease).performClick();
        // One unit fewer gives 25 + 7 × 3.25 + 0.45 = 48.2.
        waitUntil(() -> text(cart.tv_total_val).equals("48.2 KD"));
        assertEquals("7", serverCart().getJSONObject(1).getString("quantity"));

        berries.findViewById(R.id.iv_cancel).performClick();
        // Removing rows one by one gives 25.45, then 25.0, then 0.0.
        waitUntil(() -> text(cart.tv_total_val).equals("25.45 KD"));
        assertEquals(2, serverCart().length());
        cart.ll_shoppingcart_container.getChildAt(2).findViewById(R.id.iv_cancel).performClick();
        waitUntil(() -> text(cart.tv_total_val).equals("25.0 KD"));
        basket.findViewById(R.id.iv_cancel).performClick();
        waitUntil(() -> text(cart.tv_total_val).equals("0.0 KD"));
        assertEquals(0, serverCart().length());
        // The empty cart shows its empty view, and its button reads "start shopping" and leads
        // back to Home.
        assertEquals(View.VISIBLE, cart.ll_no_items_view.getVisibility());
        assertEquals(activity.getString(R.string.start_shopping), text(cart.btn_next));
        cart.btn_next.performClick();
        waitForScreen(Home.class);
    }

    @Test
    public void couponLowersTheGrandTotalAndUnknownCodesAreRefused() {
        ShoppingCart cart = readyCart();
        // The cart reads 25 subtotal, no discount, 1.0 delivery for Salmiya, and 26.0 in all.
        assertEquals(asList("25.0 KD", "0.0 KD", "1.0 KD", "26.0 KD"),
                asList(text(cart.tv_total_val), text(cart.tv_discount_val), text(cart.tv_delivery_val), text(cart.tv_grandtotal_val)));

        cart.btn_apply.performClick();
        // An empty code and an unknown code each raise a dialog, and the total stays at 26.0.
        waitUntil(() -> dialogText().contains("Please enter a coupon code"));
        cart.et_promo_code.setText("NOSUCHCODE");
        cart.btn_apply.performClick();
        waitUntil(() -> dialogText().contains("Invalid coupon code"));
        assertEquals("26.0 KD", text(cart.tv_grandtotal_val));

        cart.et_promo_code.setText("SAVE10");
        // SAVE10 takes 10% off: 25 × 0.1 = 2.5, so the total is 25 + 1 − 2.5 = 23.5.
        cart.btn_apply.performClick();
        // the answer's preview comes first, then the refreshed cart's totals
        waitUntil(() -> text(cart.tv_grandtotal_val).equals("23.5 KD") && text(cart.tv_discount_val).equals("2.5 KD"));

        // free delivery takes the delivery fee off, and still does when the cart is opened again
        cart.et_promo_code.setText("FREESHIP");
        // FREESHIP's discount equals the 1.0 fee, giving 25 + 1 − 1 = 25.0. It replaces the
        // earlier SAVE10 discount; the two do not add up.
        cart.btn_apply.performClick();
        waitUntil(() -> text(cart.tv_grandtotal_val).equals("25.0 KD") && text(cart.tv_discount_val).equals("1.0 KD"));
        activity.onBackPressed();
        waitForScreen(Home.class);
        ShoppingCart again = openCart();
        waitUntil(() -> text(again.tv_grandtotal_val).equals("25.0 KD"));
        // When the cart is opened again, the 1.0 discount still offsets the 1.0 delivery.
        assertEquals(asList("1.0 KD", "1.0 KD"), asList(text(again.tv_discount_val), text(again.tv_delivery_val)));
    }

    @Test
    public void deliveryNeedsTheMinimumOrderAreaDateAndTime() {
        launch();
        addFromHome("Classic Fruit Basket");
        ShoppingCart cart = openCart();
        // One basket (12.5) is below the minimum order, so the note shows and Next is refused with
        // a toast.
        assertEquals(View.VISIBLE, cart.tv_note.getVisibility());
        cart.btn_next.performClick();
        assertEquals(activity.getString(R.string.min_required_purchase_amount), toast());

        cart.ll_shoppingcart_container.getChildAt(0).findViewById(R.id.btn_increase).performClick();
        waitUntil(() -> text(cart.tv_total_val).equals("25.0 KD"));
        // At 25.0 the minimum is met and the note hides.
        assertEquals(View.GONE, cart.tv_note.getVisibility());
        cart.btn_next.performClick();
        assertEquals(activity.getString(R.string.area_is_required), toast());

        // the state list follows the chosen country
        complete(cart.actv_country, "Saud");
        // The chosen country's state list holds a single entry, Riyadh.
        assertEquals("Riyadh", cart.actv_state.getAdapter().getItem(0));
        assertEquals(1, cart.actv_state.getAdapter().getCount());

        pickArea(cart, "Salm");
        // Salmiya's fee is 1.0, so the grand total is 25 + 1 = 26.0.
        assertEquals(asList("1.0 KD", "26.0 KD"), asList(text(cart.tv_delivery_val), text(cart.tv_grandtotal_val)));
        cart.btn_next.performClick();
        assertEquals(activity.getString(R.string.delivery_date_is_required), toast());
        // A missing date raises both a toast and an error on the date field.
        assertEquals(activity.getString(R.string.please_select_delivery_date), cart.et_date.getError().toString());

        cart.et_date.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        cart.btn_next.performClick();
        assertEquals(activity.getString(R.string.delivery_time_is_required), toast());
        TextView time = cart.sp_time.getSelectedView().findViewById(R.id.title);
        // The time error is set on the selected spinner row's title; picking a date has cleared
        // the date error.
        assertEquals(activity.getString(R.string.please_select_delivery_time), time.getError().toString());
        assertEquals(null, cart.et_date.getError());

        // Position 2 is a real slot, so Next moves on to sign-in.
        cart.sp_time.setSelection(2);
        settle();
        cart.btn_next.performClick();
        waitForScreen(SignInSignUpTabLayout.class);
    }

    @Test
    public void guestCheckoutStepOneTakesTheFormAreaAndMapLocation() {
        // Fine location is granted up front so that step one's map takes the simulated GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheckoutStepOne one = checkoutAsGuest(readyCart());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.3339);
        here.setLongitude(48.0763);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Step one keeps the fix's latitude as the string "29.3339" and centres the map on it.
        waitUntil(() -> one.latitude.equals("29.3339"));
        assertEquals(29.3339, one.map.getCameraPosition().target.latitude, 1e-9);

        // the country from the cart is chosen; a country without states and a state without areas leave empty lists
        assertEquals("Kuwait", one.ss_country.getSelectedItem());
        // "Qatar" yields no states, "Farw" picks a state with no areas, and "Haw" then "Jab" pick
        // Hawalli and Jabriya.
        pick(one.ss_country, "Qatar");
        assertTrue(one.stateList.isEmpty());
        pick(one.ss_country, "Kuwait");
        pick(one.ss_state, "Farw");
        assertTrue(one.cityList.isEmpty());
        pick(one.ss_state, "Haw");
        pick(one.ss_city, "Jab");
        assertEquals(asList("Kuwait", "Hawalli", "Jabriya"), asList(one.ss_country.getSelectedItem(), one.ss_state.getSelectedItem(), one.ss_city.getSelectedItem()));

        // the search screen starts from the map's place and moves the map to the place picked
        one.et_search_address.performClick();
        SearchAddressFragment search = waitForScreen(SearchAddressFragment.class);
        // The search screen opens prefilled with the line that `ShadowPlaces` gives for the map's
        // position.
        assertEquals("Salmiya, Kuwait", text(search.et_search));
        search.et_search.setText("nowhere");
        search.getView().findViewById(R.id.btn_search).performClick();
        // A name with no match shows a message.
        assertEquals(View.VISIBLE, search.tv_message.getVisibility());
        search.et_search.setText("sharq");
        search.getView().findViewById(R.id.btn_search).performClick();
        settle();
        // `lines` holds the address lines found; tapping the first moves step one to Sharq's
        // coordinates.
        assertEquals(asList("Sharq, Kuwait City, Kuwait"), search.lines);
        search.lv_results.performItemClick(search.lv_results.getChildAt(0), 0, 0);
        waitForScreen(CheckoutStepOne.class);
        assertEquals(asList("29.3851", "47.9926"), asList(one.latitude, one.longitude));
        assertEquals(47.9926, one.map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(0, prefs().getInt("flag_save", 0));

        one.btn_continue.performClick();
        // The form checks the full name first, then the phone.
        assertEquals(activity.getString(R.string.fullname_is_required), toast());
        one.et_fullname.setText("Guest Buyer");
        one.btn_continue.performClick();
        assertEquals(activity.getString(R.string.phone_number_is_required), toast());
        CheckoutStepTwo two = fillAndContinue(one);
        // Step two receives ids as strings: area "8" and state "3" from the spinners, and the
        // latitude from the searched place, not from the area.
        assertEquals("8", two.getArguments().getString("area"));
        assertEquals("3", two.getArguments().getString("state"));
        assertEquals("29.3851", two.getArguments().getString("latitude"));
    }

    @Test
    public void signedInCheckoutUsesTheSavedAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signedInWithSavedAddressesAndTwoBaskets();
        ShoppingCart cart = openCart();
        // Signed in with saved addresses, the cart shows the address list.
        assertEquals(View.VISIBLE, cart.rl_addressList.getVisibility());
        // the default address (Home, Salmiya) is chosen and its area's fee comes back
        waitUntil(() -> text(cart.tv_delivery_val).equals("1.0 KD"));
        // The default "Home - Salmiya" address is selected, and its area fee of 1.0 arrives.
        assertTrue(String.valueOf(cart.sp_address.getSelectedItem()).startsWith("Home - Salmiya"));
        pickSlot(cart);
        // Signed in, Next skips the sign-in tabs and opens step one directly.
        cart.btn_next.performClick();
        CheckoutStepOne one = waitForScreen(CheckoutStepOne.class);
        waitUntil(() -> one.latitude.equals("29.3333"));
        // Step one fills the form from the default saved address.
        assertEquals(asList("Demo User", "demo@shop.example", "1", "2", "10", "Near the park"), asList(text(one.et_fullname),
                text(one.et_email), text(one.et_block), text(one.et_street), text(one.et_house_office_bld), text(one.et_landmark)));
        assertEquals(asList("Kuwait", "Hawalli", "Salmiya"), asList(one.ss_country.getSelectedItem(), one.ss_state.getSelectedItem(), one.ss_city.getSelectedItem()));

        // choosing the other saved address fills the form with it
        for (int i = 1; i < one.sp_address.getCount(); i++) if (one.sp_address.getItemAtPosition(i).toString().startsWith("Office")) one.sp_address.setSelection(i);
        settle();
        // The loop above selects the saved address labelled "Office", and its block, street,
        // avenue, floor and building replace the form's values.
        assertEquals(asList("5", "12", "3", "4", "21"), asList(text(one.et_block), text(one.et_street), text(one.et_avenue),
                text(one.et_floor), text(one.et_house_office_bld)));
        // State, city and latitude follow the Office address too.
        assertEquals(asList("Capital", "Sharq"), asList(one.ss_state.getSelectedItem(), one.ss_city.getSelectedItem()));
        assertEquals("29.3789", one.latitude);
    }

    @Test
    public void cashOrderEmptiesTheCartAndReturnsHome() throws Exception {
        // The whole guest path runs: two baskets, Salmiya, a slot, then both checkout steps.
        CheckoutStepTwo two = fillAndContinue(checkoutAsGuest(readyCart()));
        List<String> shown = texts(two.getView());
        // Step two's summary shows the contact lines, subtotal 25.0, delivery 1.0, total 26.0 and
        // the delivery note.
        assertTrue(shown.containsAll(asList("Guest Buyer\n96551234567\n", "25.0 KD", "1.0 KD", "26.0 KD",
                "Orders placed before noon are delivered the same day.")));
        two.getView().findViewById(R.id.rb_cod).performClick();
        two.getView().findViewById(R.id.btn_place_order).performClick();
        waitUntil(() -> dialogText().contains(activity.getString(R.string.checkout2_order_placed)));
        JSONObject order = server.table("orders").getJSONObject(server.table("orders").length() - 1);
        // The success dialog names the new order's id, taken from the last row of the `orders`
        // table.
        assertTrue(dialogText().contains(order.getString("order_id")));
        waitForScreen(Home.class);
        // A guest order has an empty `user_id`, delivery 1.000, no coupon and area "7".
        assertEquals(asList("Pending", "cod", "", "1.000", "0.000", "7", "Guest Buyer"), asList(order.getString("order_status"),
                order.getString("pay_mode"), order.getString("user_id"), order.getString("delivery_charges"),
                order.getString("coupon_discount"), order.getString("area_id"), order.getString("name")));
        // The cart is emptied on the server and in prefs, and the badge hides.
        assertEquals(0, serverCart().length());
        assertEquals("0", prefs().getString("ITEMS_IN_CART", ""));
        assertEquals(View.GONE, view(R.id.fl_cart_count).getVisibility());
        // the emptied cart opens on its empty view
        ShoppingCart cart = openCart();
        assertEquals(View.VISIBLE, cart.ll_no_items_view.getVisibility());
    }

    @Test
    public void stepTwoShowsTheTotalsOfTheAreaChosenInStepOne() throws Exception {
        // the cart's area is Salmiya (1.000); step one changes it to Sharq (0.750)
        CheckoutStepOne one = checkoutAsGuest(readyCart());
        // Changing step one's area to Capital/Sharq sets delivery to 0.75, so the total is 25 +
        // 0.75 = 25.75.
        pick(one.ss_state, "Capital");
        pick(one.ss_city, "Sharq");
        CheckoutStepTwo two = fillAndContinue(one);
        settle();
        assertEquals(asList("0.75 KD", "25.75 KD"), asList(text(two.getView().findViewById(R.id.tv_delivery_charges_val)),
                text(two.getView().findViewById(R.id.tv_grandtotal_val))));
        two.getView().findViewById(R.id.rb_cod).performClick();
        two.getView().findViewById(R.id.btn_place_order).performClick();
        waitForScreen(Home.class);
        JSONObject order = server.table("orders").getJSONObject(server.table("orders").length() - 1);
        // The placed order stores Sharq's area "9" and charge 0.750.
        assertEquals(asList("9", "0.750"), asList(order.getString("area_id"), order.getString("delivery_charges")));
    }

    @Test
    public void cardSubtotalAfterPlusIsTheRoundedPrice() {
        launch();
        addFromHome("Cavendish Bananas");
        View bananas = openCart().ll_shoppingcart_container.getChildAt(0);
        // Two taps on + take the bananas from 1 to 3, and the subtotal must read 1.95 KD: 3 ×
        // 0.650 as shown rounded.
        bananas.findViewById(R.id.btn_increase).performClick();
        bananas.findViewById(R.id.btn_increase).performClick();
        assertEquals("1.95 KD", text(bananas.findViewById(R.id.tv_subtotal_val)));
    }

    @Test
    public void onlineOrderOpensTheGatewayWhoseAttemptThePaymentHistoryShows() throws Exception {
        // Signing in gives the order `user_id` "1".
        signedIn();
        ShoppingCart cart = readyCart();
        cart.et_promo_code.setText("SAVE10");
        cart.btn_apply.performClick();
        // SAVE10 brings the total to 25 + 1 − 2.5 = 23.5, which the gateway's amount of 23.500
        // must match.
        waitUntil(() -> text(cart.tv_grandtotal_val).equals("23.5 KD"));
        cart.btn_next.performClick();
        CheckoutStepTwo two = fillAndContinue(waitForScreen(CheckoutStepOne.class));
        two.getView().findViewById(R.id.rb_online).performClick();
        two.getView().findViewById(R.id.btn_place_order).performClick();
        PaymentFragment payment = waitForScreen(PaymentFragment.class);
        JSONObject order = server.table("orders").getJSONObject(server.table("orders").length() - 1);
        assertEquals(asList("online", "1", "1.000", "2.500"), asList(order.getString("pay_mode"), order.getString("user_id"),
                order.getString("delivery_charges"), order.getString("coupon_discount")));
        WebView web = payment.getView().findViewById(R.id.webview);
        // The `WebView` shadow records the payment URL, built from the new order's id.
        String payurl = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://fruitshop.example/payment?order_id=" + order.getString("order_id"), payurl);
        // Robolectric's WebView loads nothing: fetch the page it was given
        String page;
        try (InputStream in = new URL(payurl).openStream()) { page = new String(in.readAllBytes(), "UTF-8"); }
        assertTrue(page.contains("NOT CAPTURED") && page.contains("23.500 KD"));
        // The last row of the `payments` table holds the attempt's result, amount and order id.
        JSONObject attempt = server.table("payments").getJSONObject(server.table("payments").length() - 1);
        assertEquals(asList("NOT CAPTURED", "23.500", order.getString("order_id")),
                asList(attempt.getString("presult"), attempt.getString("amount"), attempt.getString("order_id")));

        // `fl_back` leaves the gateway for Home; the payment history under My Account must then
        // show the attempt's trackid.
        view(R.id.fl_back).performClick();
        waitForScreen(Home.class);
        accountMenuRow(menu -> menu.pos_payment_history);
        PaymentHistoryFragment history = waitForScreen(PaymentHistoryFragment.class);
        String trackid = attempt.getString("trackid");
        waitUntil(() -> texts(history.getView()).toString().contains(trackid));
    }

    @Test
    public void cartShowsEveryOrderWhenTheStoredCountFallsShort() {
        launch();
        addFromHome("Classic Fruit Basket");
        addFromHome("Blueberries");
        // a removal that the server did not take leaves the stored count short of the cart's rows
        prefs().edit().putString("ITEMS_IN_CART", "1").commit();
        // Both rows still show although the stored count says 1.
        ShoppingCart cart = openCart();
        assertEquals(asList("Classic Fruit Basket", "Blueberries"), asList(text(cart.ll_shoppingcart_container.getChildAt(0).findViewById(R.id.tv_product_title_val)),
                text(cart.ll_shoppingcart_container.getChildAt(1).findViewById(R.id.tv_product_title_val))));
    }

    @Test
    public void checkoutAndOtherLocationBeforeTheTotalsArrive() {
        signedInWithSavedAddressesAndTwoBaskets();
        ShoppingCart cart;
        // while the test holds the server it answers nothing, so the cart's totals have not come
        synchronized (server) {
            view(R.id.fl_shoppingcart).performClick();
            cart = waitForScreen(ShoppingCart.class);
            cart.btn_next.performClick();
            // Next before the totals arrive shows a loading toast and does not move on.
            assertEquals(activity.getString(R.string.loading), toast());
            // The other-location box is ticked while the totals are still missing.
            cart.cb_select_other_location.performClick();
        }
        waitUntil(() -> cart.cart_total != null);
        cart.btn_next.performClick();
        // Once the totals are in, Next with another location asks for an area.
        assertEquals(activity.getString(R.string.area_is_required), toast());
    }

    /** Signs in, lets the address book store the addresses (AddressList.json) for the cart and checkout, and adds two baskets. */
    private void signedInWithSavedAddressesAndTwoBaskets() {
        signedIn();
        launch();
        accountMenuRow(menu -> menu.pos_address_book);
        waitForScreen(AddressBookFragment.class);
        // The test waits until the address book has written `AddressList.json` to app storage
        // before it leaves the screen.
        waitUntil(() -> activity.getFileStreamPath("AddressList.json").exists());
        activity.onBackPressed();
        waitForScreen(Home.class);
        addFromHome("Classic Fruit Basket");
        addFromHome("Classic Fruit Basket");
    }
}
