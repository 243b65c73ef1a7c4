/*
 * Robolectric tests that drive the product details page through its own views and check prices,
 * cart and wishlist rows on the test server, shared preferences, dialogs and the next screen. The
 * static helpers find views by visibility and text: a product card is reached by climbing from its
 * title label, and a card's buttons or fields are looked up by slot among the slide's three. Most
 * tests call open, which launches the app and taps a home slider card, then tapCard for further
 * products, and back to return. The activity, controller and server fields are inherited and
 * shared, and after a recreate the test must reassign activity.
 */
package net.brivaria.sumafruits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTest {

    /**
     * Depth-first pre-order search that returns the first match, testing a parent before its
     * children. A view that is GONE or INVISIBLE is skipped along with its whole subtree, so
     * hidden cards or placeholders are never returned. The result is null when nothing visible
     * matches.
     */
    static View find(View root, Predicate<View> p) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (p.test(root)) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), p);
            if (v != null) return v;
        }
        return null;
    }

    /** The view with that text, or null. */
    static View labelled(View root, String label) {
        // Text is trimmed before an exact comparison, so padded labels still match, but partial
        // text does not.
        return find(root, v -> v instanceof TextView && text(v).trim().equals(label));
    }

    /** The product card (ll_product_N of a section slider) whose title reads title. */
    static View card(View root, String title) {
        // Climbs from the title label through its parents until one carries a product-card id. If
        // the label is not found, p starts as null and the loop never runs, so the result is null.
        for (View p = labelled(root, title); p != null; p = (View) p.getParent())
            if (p.getId() == R.id.ll_product_1 || p.getId() == R.id.ll_product_2 || p.getId() == R.id.ll_product_3) return p;
        return null;
    }

    /** The view of that card's slot among the slide's three (id1 for product 1, ...). */
    static View slot(View card, int id1, int id2, int id3) {
        // Any card id other than ll_product_1 or ll_product_2 falls through to id3. The search
        // runs in the card's parent because the three cards of a slide share it.
        int i = card.getId() == R.id.ll_product_1 ? id1 : card.getId() == R.id.ll_product_2 ? id2 : id3;
        return find((View) card.getParent(), v -> v.getId() == i);
    }

    /**
     * The add or open button of the card's slot, e.g. btn_action2 for the second card of a slide.
     */
    static View action(View card) {
        return slot(card, R.id.btn_action, R.id.btn_action2, R.id.btn_action3);
    }

    /** Taps the card with that title on the current screen and waits for the product's details. */
    ProductDetails tapCard(String title) {
        Fragment before = screen();
        card(before.getView(), title).performClick();
        return waitForDetails(before);
    }

    ProductDetails waitForDetails(Fragment before) {
        // Waits for a new ProductDetails screen whose large gallery is filled, so its views are
        // loaded. Passing null, as the QR test does, accepts any ProductDetails screen.
        waitUntil(() -> screen() != before && screen() instanceof ProductDetails && !((ProductDetails) screen()).arrayList_gallery_large.isEmpty());
        settle();
        return (ProductDetails) screen();
    }

    /** From the app's start, opens the product from the home page's section slider. */
    ProductDetails open(String title) {
        launch();
        return tapCard(title);
    }

    /** Taps the radio button or checkbox whose text starts with label. */
    static void tick(View root, String label) {
        // Tapping an already ticked checkbox unticks it, which the Lemons case relies on. A
        // missing label throws a NullPointerException here.
        find(root, v -> v instanceof CompoundButton && text(v).startsWith(label)).performClick();
    }

    /** Taps the chip at position i of a size or colour list. */
    void chip(RecyclerView rv, int i) {
        // Settling first lets the RecyclerView lay out its items. findViewHolderForAdapterPosition
        // gives null for an item that is not laid out.
        settle();
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The slide the slider's pager shows now. */
    static View currentSlide(ViewGroup pager) {
        // The slide is the direct child of the pager whose left edge equals the pager's scroll
        // offset.
        return find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX());
    }

    void back() {
        // Only an ACTION_DOWN back key event is sent, and settle lets the resulting screen change
        // finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void productOpensWithDetailsAndFullScreenGallery() {
        ProductDetails pd = open("Valencia Oranges");
        String shown = String.join(" | ", texts(pd.getView()));
        // All texts are joined into one string, so each expected value only needs to appear
        // somewhere on the page.
        for (String s : new String[]{"SALE", "Valencia Oranges", "SF1", "1.250 KD", "1.500 KD", "Sweet, juicy Valencia oranges.", "Very juicy, will buy again."})
            assertTrue(s, shown.contains(s));
        assertEquals(View.VISIBLE, pd.getView().findViewById(R.id.ll_countDown).getVisibility());
        assertEquals(4.5f, pd.rb_rating.getRating(), 0.01);
        assertEquals(2, pd.ll_reviews_container.getChildCount());
        assertEquals(3, pd.adapter.getCount());

        ViewPager slides = (ViewPager) pd.topSliderView.getChildAt(0);
        // Scrolls without animation, so the pager is already on slide 1 after settling.
        slides.setCurrentItem(slides.getCurrentItem() + 1, false); // a swipe to the second image
        settle();
        currentSlide(slides).performClick();
        settle();
        assertEquals(View.VISIBLE, pd.rl_full_screen.getVisibility());
        // The full-screen pager opens on the same index as the tapped slide, 1 here.
        assertEquals(1, pd.pager.getCurrentItem());
        assertEquals(3, pd.pager.getAdapter().getCount());
        assertTrue(pd.pager.getChildAt(0) instanceof PhotoView);
        pd.iv_close.performClick();
        assertEquals(View.GONE, pd.rl_full_screen.getVisibility());

        // Opens full screen again to check that back closes it while the product page stays on
        // screen.
        currentSlide(slides).performClick();
        back();
        assertEquals(View.GONE, pd.rl_full_screen.getVisibility());
        assertSame(pd, screen());
    }

    @Test
    public void sizeAndColourChipsPickTheOption() {
        ProductDetails pd = open("Apple Box");
        assertEquals(2, pd.rv_sizes.getAdapter().getItemCount());
        chip(pd.rv_sizes, 1);
        assertEquals("6.0 KD", text(pd.tv_offer_price));
        assertEquals(3, pd.rv_colors.getAdapter().getItemCount());
        chip(pd.rv_colors, 2);
        assertEquals("Yellow", text(pd.tv_color_name));
        assertEquals("3", pd.selected_color_id);
        assertEquals("5", pd.selected_size_id);
        RecyclerView.ViewHolder chosen = pd.rv_colors.findViewHolderForAdapterPosition(2), other = pd.rv_colors.findViewHolderForAdapterPosition(0);
        // The picked chip is marked by a background that is not a plain ColorDrawable, and
        // unpicked chips keep a ColorDrawable.
        assertTrue(other.itemView.getBackground() instanceof ColorDrawable && !(chosen.itemView.getBackground() instanceof ColorDrawable));

        back();
        pd = tapCard("Apples");                     // colours only: Yellow's 1.500 replaces the price
        chip(pd.rv_colors, 2);
        assertEquals("1.5 KD", text(pd.tv_offer_price));
        chip(pd.rv_colors, 0);                      // Red has no price of its own: the product's 1.400 again
        assertEquals("1.4 KD", text(pd.tv_offer_price));
    }

    @Test
    public void optionCardsAddTheirPricesAsPicked() {
        ProductDetails pd = open("Valencia Oranges");
        // Prices are shown without trailing zeros, so 2.300 reads "2.3 KD".
        chip(pd.rv_sizes, 1);                       // 2 kg: 2.300 replaces 1.250
        assertEquals("2.3 KD", text(pd.tv_offer_price));
        tick(pd.ll_options_container, "Sliced");    // radio +0.250
        assertEquals("2.55 KD", text(pd.tv_offer_price));
        tick(pd.ll_options_container, "Juiced");    // another radio replaces it: +0.500
        assertEquals("2.8 KD", text(pd.tv_offer_price));
        chip(pd.rv_sizes, 0);                       // 1 kg keeps the radio's extra
        // 1.250 + 0.500 from Juiced = 1.75, so the radio's extra survives a size change.
        assertEquals("1.75 KD", text(pd.tv_offer_price));

        back();
        pd = tapCard("Lemons");
        tick(pd.ll_options_container, "Gift wrap"); // checkboxes +0.500, +0.100
        tick(pd.ll_options_container, "Recipe card");
        // 0.5 + 0.1 are added to the 0.9 base for 1.5. Unticking Gift wrap removes its 0.5,
        // leaving 1.0.
        assertEquals("1.5 KD", text(pd.tv_offer_price));
        tick(pd.ll_options_container, "Gift wrap");
        assertEquals("1.0 KD", text(pd.tv_offer_price));

        back();
        pd = tapCard("Strawberries");
        Spinner select = pd.getView().findViewById(R.id.sp_selection);
        // The spinner's selection is set directly, and settle lets its listener run before the
        // price is read.
        select.setSelection(2);                     // Gift box +1.000
        settle();
        // A 2.5 base plus 1.0 for Gift box gives 3.5.
        assertEquals("3.5 KD", text(pd.tv_offer_price));
        select.setSelection(1);                     // Plastic box +0 replaces it
        settle();
        assertEquals("2.5 KD", text(pd.tv_offer_price));
    }

    @Test
    public void addToBasketChecksRequiredOptionsAndStoresThem() {
        ProductDetails pd = open("Valencia Oranges");
        pd.ll_add_to_cart.performClick();
        // The dialog text is the failure message, and it must name both missing required groups,
        // Size and Cut.
        assertTrue(dialogText(), dialogText().contains("Size") && dialogText().contains("Cut"));
        String tempId = AppHelper.obtainTempUniqueId(prefs());
        // Validation stops the request, so the temporary id's cart stays empty.
        assertEquals(0, server.cartRows(tempId).length());

        chip(pd.rv_sizes, 1);
        tick(pd.ll_options_container, "Sliced");
        // Quantity goes from 1 to 2, which appears as the "2" in the stored row.
        pd.ll_increase.performClick();
        pd.ll_add_to_cart.performClick();
        waitUntil(() -> server.cartRows(tempId).length() == 1 && dialogText().contains("Go to cart"));
        JSONObject row = server.cartRows(tempId).optJSONObject(0);
        // The row joins product, size, quantity, unit price and options. The unit price 2.550 =
        // 2.300 for size 2 + 0.250 for Sliced, and opts holds the ticked option as stored on the
        // server.
        assertEquals("1|3|2|2.550|{\"7\":[\"72\"]}", row.optString("product_id") + "|" + row.optString("size_id") + "|" + row.optString("quantity")
                + "|" + row.optString("unitprice") + "|" + row.optJSONObject("opts"));
        assertEquals("1", prefs().getString("ITEMS_IN_CART", ""));

        // The "Go to cart" button is found in the latest dialog's decor view, since the dialog is
        // not part of the fragment's view.
        labelled(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go to cart").performClick();
        waitForScreen(ShoppingCart.class);
        // Waits until the cart lists the chosen option, then checks the chosen size text too.
        waitUntil(() -> String.join("|", texts(screen().getView())).contains("Sliced"));
        assertTrue(texts(screen().getView()).contains("2 kg"));
    }

    @Test
    public void optionalOptionsAreNotDemandedAndGoToTheCartWhenTicked() {
        ProductDetails pd = open("Lemons");         // Extras: a checkbox that is not required
        String tempId = AppHelper.obtainTempUniqueId(prefs());
        pd.ll_add_to_cart.performClick();
        // With no required groups, the first tap adds the item right away.
        waitUntil(() -> server.cartRows(tempId).length() == 1);
        tick(pd.ll_options_container, "Gift wrap");
        pd.ll_add_to_cart.performClick();
        waitUntil(() -> server.cartRows(tempId).length() == 2 && dialogText().contains("Go to cart")); // the answer lands before the test ends
        // The first row has empty opts because nothing was ticked, and the second carries only the
        // Gift wrap choice.
        assertEquals("{}|{\"8\":[\"81\"]}", server.cartRows(tempId).optJSONObject(0).optJSONObject("opts") + "|" + server.cartRows(tempId).optJSONObject(1).optJSONObject("opts"));
    }

    @Test
    public void addToBasketTurnedWhileItRunsKeepsTheItem() {
        ProductDetails pd = open("Lemons");
        String tempId = AppHelper.obtainTempUniqueId(prefs());
        synchronized (server) {                    // held, the server answers after the turn
            pd.ll_add_to_cart.performClick();
            controller.recreate();
            // Recreating replaces the activity instance, so the field must point at the new one
            // for later helpers.
            activity = controller.get();
        }
        waitUntil(() -> server.cartRows(tempId).length() == 1);
        settle();
        // The cart counter is written after the rotation, so the item is not lost with the old
        // activity.
        assertEquals("1", prefs().getString("ITEMS_IN_CART", "0"));
    }

    @Test
    public void aSizeWithoutColoursGoesToTheCartWithoutTheColourPickedBefore() {
        ProductDetails pd = open("Apple Box");      // Small box has no colours
        chip(pd.rv_colors, 2);
        chip(pd.rv_sizes, 0);
        String tempId = AppHelper.obtainTempUniqueId(prefs());
        pd.ll_add_to_cart.performClick();
        waitUntil(() -> server.cartRows(tempId).length() == 1 && dialogText().contains("Go to cart"));
        JSONObject row = server.cartRows(tempId).optJSONObject(0);
        // Size 4 (Small box) is stored with an empty colour id, even though Yellow was picked
        // under the other size.
        assertEquals("4|", row.optString("size_id") + "|" + row.optString("color_id"));
    }

    @Test
    public void backFromSignInThePageStartsAfreshWithoutEarlierChoices() {
        ProductDetails pd = open("Valencia Oranges");
        chip(pd.rv_sizes, 1);
        tick(pd.ll_options_container, "Sliced");
        pd.ll_add_to_wishlist.performClick();      // signed out: sign-in takes the page's place
        waitForScreen(SignInSignUpTabLayout.class);
        activity.onBackPressed();
        // The page is rebuilt when shown again, so the wait ends only when the options container
        // has been filled anew.
        waitUntil(() -> screen() == pd && pd.ll_options_container.getChildCount() == 1);
        assertEquals(3, pd.arrayList_gallery_large.size());
        pd.ll_add_to_cart.performClick();
        // The size and cut picked earlier are gone: both are demanded again and no row was stored.
        assertTrue(dialogText(), dialogText().contains("Size") && dialogText().contains("Cut"));
        assertEquals(0, server.cartRows(AppHelper.obtainTempUniqueId(prefs())).length());
    }

    @Test
    public void quantityIsCappedAtStockAndOutOfStockOpensInquiry() {
        ProductDetails pd = open("Raspberries");  // 10 in stock
        assertEquals("Order now, only 10 left", text(pd.tv_qty_note));
        // Twelve taps stop at the stock of 10, and the note switches to the maximum message.
        for (int i = 0; i < 12; i++) pd.ll_increase.performClick();
        assertEquals("10", text(pd.et_qty));
        assertEquals("Max quantity available in stock is 10", text(pd.tv_qty_note));
        pd.ll_decrease.performClick();
        assertEquals("9", text(pd.et_qty));

        back();
        pd = tapCard("Blood Oranges");             // none in stock
        assertEquals(activity.getString(R.string.post_inquiry), text(pd.tv_add_to_cart));
        // A product with no stock hides the quantity controls and relabels the button as the
        // inquiry action.
        assertEquals(View.GONE, pd.ll_quantity_root.getVisibility());
        pd.ll_add_to_cart.performClick();
        waitForScreen(PostInquiryFragment.class);
        // The inquiry screen gets the product's id, "3" for Blood Oranges, in its arguments.
        assertEquals("3", screen().getArguments().getString("product_id"));
    }

    @Test
    public void wishListSavesTheProductAndLeadsToTheList() {
        signedIn();
        ProductDetails pd = open("Valencia Oranges");
        pd.ll_add_to_wishlist.performClick();
        // Matches the stored row as serialized JSON text, user 1 with product 1.
        waitUntil(() -> server.table("wishlist").toString().contains("{\"user_id\":\"1\",\"product_id\":\"1\"}"));
        labelled(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go to wishlist").performClick();
        waitForScreen(WishListFragment.class);
        waitUntil(() -> texts(screen().getView()).contains("Valencia Oranges"));
    }

    @Test
    public void wishListSignedOutAsksToSignIn() {
        ProductDetails pd = open("Valencia Oranges");
        pd.ll_add_to_wishlist.performClick();
        assertEquals(activity.getString(R.string.please_sign_in_first), ShadowToast.getTextOfLatestToast());
        waitForScreen(SignInSignUpTabLayout.class);
        // A refused wishlist add leaves only the one seeded row.
        assertEquals(1, server.table("wishlist").length()); // only the seeded row
    }

    @Test
    public void relatedProductsOpenAndTheirButtonsWork() {
        ProductDetails pd = open("Valencia Oranges");
        View navel = card(pd.getView(), "Navel Oranges");
        // A related card's quantity field starts at 1.
        assertEquals("1", text(slot(navel, R.id.et_qty, R.id.et_qty2, R.id.et_qty3)));
        action(navel).performClick();               // no options: straight into the cart
        String tempId = AppHelper.obtainTempUniqueId(prefs());
        waitUntil(() -> server.cartRows(tempId).length() == 1);
        // The row is for product 2, the related card's product, not the open page's product 1.
        assertEquals("2", server.cartRows(tempId).optJSONObject(0).optString("product_id"));

        pd = tapCard("Mandarins");
        assertEquals("Mandarins", text(pd.tv_title));
        Fragment before = screen();
        // Valencia Oranges has options, so its card button opens its page instead of adding to the
        // cart.
        action(card(pd.getView(), "Valencia Oranges")).performClick(); // options: opens the product
        assertEquals("Valencia Oranges", text(waitForDetails(before).tv_title));
    }

    @Test
    public void writtenReviewIsStoredAndShownOnTop() {
        signedIn();
        ProductDetails pd = open("Valencia Oranges");
        pd.btn_write_review.performClick();
        WriteReviewFragment form = waitForScreen(WriteReviewFragment.class);
        View submit = form.getView().findViewById(R.id.btn_submit);
        submit.performClick();
        // Each submit shows the first missing field in order: name, rating, message.
        assertEquals(activity.getString(R.string.name_is_required), ShadowToast.getTextOfLatestToast());
        form.et_name.setText("Mona");
        submit.performClick();
        assertEquals(activity.getString(R.string.rating_is_required), ShadowToast.getTextOfLatestToast());
        form.rb_rating.setRating(3);
        submit.performClick();
        assertEquals(activity.getString(R.string.message_is_required), ShadowToast.getTextOfLatestToast());
        form.et_message.setText("Good but small");
        submit.performClick();

        waitUntil(() -> screen() == pd && pd.ll_reviews_container.getChildCount() == 3);
        View top = pd.ll_reviews_container.getChildAt(0);
        assertEquals("Mona", text(top.findViewById(R.id.tv_name)));
        assertEquals("Good but small", text(top.findViewById(R.id.tv_review)));
        assertEquals(AppHelper.getTodayDate(), text(top.findViewById(R.id.tv_date)));
        assertEquals(3f, ((RatingBar) top.findViewById(R.id.rb_rating)).getRating(), 0.01);
        // After a successful submit, none of the form's keys are left in preferences.
        assertFalse(prefs().contains("context") || prefs().contains("name") || prefs().contains("ratings") || prefs().contains("message"));
        JSONArray reviews = server.table("reviews");
        JSONObject stored = reviews.optJSONObject(reviews.length() - 1);
        // The last server row holds the new review with the signed-in user's email.
        assertEquals("1|Mona|3|demo@shop.example", stored.optString("product_id") + "|" + stored.optString("name") + "|" + stored.optString("ratings") + "|" + stored.optString("email"));

        back();                                     // the product again: the review is counted, first in the list
        ProductDetails again = tapCard("Valencia Oranges");
        assertEquals("Mona", text(again.ll_reviews_container.getChildAt(0).findViewById(R.id.tv_name)));
        // The expected 4 equals the mean of the three ratings, (4.5 × 2 + 3) / 3.
        assertEquals(4f, again.rb_rating.getRating(), 0.01);
    }

    @Test
    public void aFirstReviewShowsOnTheReviewedProductsPageOnly() {
        signedIn();
        ProductDetails oranges = open("Valencia Oranges");
        ProductDetails mandarins = tapCard("Mandarins"); // related, no reviews yet
        mandarins.btn_write_review.performClick();
        WriteReviewFragment form = waitForScreen(WriteReviewFragment.class);
        form.et_name.setText("Mona");
        form.rb_rating.setRating(4);
        form.et_message.setText("Easy to peel");
        form.getView().findViewById(R.id.btn_submit).performClick();
        // The wait ends once the form has removed its "context" key and the reviewed page is on
        // screen again.
        waitUntil(() -> screen() == mandarins && !prefs().contains("context"));
        assertEquals(View.VISIBLE, mandarins.ll_reviews_container.getVisibility());
        assertEquals(1, mandarins.ll_reviews_container.getChildCount());
        // The Valencia Oranges page held earlier keeps its two reviews, so the new review lands
        // only on the Mandarins page.
        assertEquals(2, oranges.ll_reviews_container.getChildCount());
    }

    @Test
    public void videoPlaysInTheProductPage() {
        ProductDetails pd = open("Strawberries");
        assertEquals(View.VISIBLE, pd.ll_youtube.getVisibility());
        YoutubeFragment player = (YoutubeFragment) pd.getChildFragmentManager().findFragmentById(R.id.fl_youtube);
        WebView web = player.getView().findViewById(R.id.wv_youtube);
        // The player's WebView loads the embed URL for the product's video.
        assertEquals("https://www.youtube.com/embed/aqz-KE-bpKQ", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheProductsLinkAndImage() {
        ProductDetails pd = open("Valencia Oranges");
        ComponentName target = new ComponentName("some.app", "some.app.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try { filter.addDataType("image/*"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        // Registers a fake app accepting ACTION_SEND of images, so the share has a target.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        // Shares only after the product image is loaded, because it goes out as EXTRA_STREAM.
        waitUntil(() -> pd.bitmap_product != null);
        view(R.id.fl_share).performClick();
        // The started activity wraps the send intent in EXTRA_INTENT, so the inner intent is read
        // from there.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Valencia Oranges"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void qrCodeProductShowsEachImageOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        launch();
        view(R.id.fl_drawer).performClick();
        settle();
        RecyclerView rows = view(R.id.recycler_menu);
        // The QR menu row's position is read from the menu fragment, then scrolled into view so
        // its holder exists.
        int row = ((MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container)).pos_use_qr_code;
        rows.scrollToPosition(row);
        settle();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ly_menuList).performClick();
        waitForScreen(QRScanner.class);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.WHITE);
        BitMatrix code = new QRCodeWriter().encode("2", BarcodeFormat.QR_CODE, 240, 240); // Navel Oranges: no gallery
        // Paints the encoded "2" black pixel by pixel on a white 240 × 240 bitmap.
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) if (code.get(x, y)) picture.setPixel(x, y, android.graphics.Color.BLACK);
        // Answers the scanner's pending activity-for-result with the bitmap as the "data" extra.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ProductDetails pd = waitForDetails(null);
        assertEquals("QRScanner", pd.getArguments().getString("context"));
        assertEquals(1, pd.adapter.getCount());
        // A product with no gallery still shows its single image once, in both the slider and the
        // large list.
        assertEquals(1, pd.arrayList_gallery_large.size());
    }

    @Test
    public void placeholderOfAnEmptySectionHasAWorkingButton() throws Exception {
        JSONArray sections = server.table("sections"), seeded = new JSONArray(sections.toString());
        while (sections.length() > 0) sections.remove(0);
        sections.put(new JSONObject().put("id", "4").put("title_en", "Soon").put("title_ar", "Soon").put("product_ids", new JSONArray()));
        for (int i = 0; i < seeded.length(); i++) sections.put(seeded.get(i)); // the empty section first keeps its placeholder
        launch();
        // find returns the first visible btn_action in pre-order, the empty section's placeholder,
        // because that section was put first.
        find(screen().getView().findViewById(R.id.ll_sections_container), v -> v.getId() == R.id.btn_action).performClick();
        waitUntil(() -> dialogText().contains("Product not found")); // a blank item: nothing to add
        // Adding a blank item only shows the dialog, and the home screen stays.
        assertTrue(screen() instanceof Home);
    }
}
