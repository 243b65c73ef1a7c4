/*
 * Robolectric tests drive the app's browsing paths through its views and check the screens against
 * the `server` tables that `AppTest` provides. The paths covered are Home's category strip,
 * section links and slideshow, the drawer's category tree, category listings with paging, filters
 * and search, quick search, countdowns, slider cards and inquiries. Static helpers walk view trees
 * and lay out list rows directly. The instance helpers `row`, `listing`, `slide` and `back` run
 * the looper through `settle()` after scrolling or navigating. Most tests `launch()` first, tap
 * through to a screen, then wait for it with `waitForScreen` or `listing(total)` before reading
 * any view.
 */
package net.brivaria.sumafruits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BrowseTest extends AppTest {

    /** The view under root whose text reads text, or null. */
    static View find(View root, String text) {
        // The search is depth-first in child order and compares `text()` exactly, so when several
        // views carry the same text, the first one reached wins.
        if (root instanceof TextView && text.equals(text(root))) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The first ancestor of v (or v) with that id. */
    static View up(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        // Precondition: `v` must sit inside a view with that id. The loop above climbs through
        // `getParent()` and has no stop at the root.
        return v;
    }

    /** The row at position of a laid-out list, scrolled to first. */
    View row(RecyclerView rv, int position) {
        // The list is scrolled first so that the position gets a bound holder. `settle()` runs the
        // layout, because `findViewHolderForAdapterPosition` gives null for positions that are not
        // laid out.
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The listing on screen once its load is complete (count shown, every product in the list). */
    CategoryListing listing(int total) {
        CategoryListing l = waitForScreen(CategoryListing.class);
        RecyclerView rv = l.getView().findViewById(R.id.recycler_view);
        // Both the adapter count and the "N Products" header must equal total. The count alone can
        // match a partial load: Best Sellers shows 10 items before its second page brings the list
        // to 12.
        waitUntil(() -> rv.getAdapter().getItemCount() == total && text(l.tv_products_count).equals(total + " Products"));
        settle();
        return l;
    }

    /** The product titles of a listing, in order. */
    static List<String> titles(CategoryListing l) {
        RecyclerView rv = l.getView().findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        // `card` lays out each position in turn, so titles are read from bound rows even for rows
        // that started off screen. The result has as many entries as the adapter has items.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(card(rv, i).findViewById(R.id.tv_product_title)));
        return out;
    }

    /** The card at position of a listing, laid out. */
    static View card(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // An explicit measure and layout at the list's current size binds the scrolled-to holder
        // without running the looper, so this helper needs no test instance and can stay static.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Home's section "more" link of the section with that title. */
    static View more(Home home, String section) {
        // The section title's parent is the header row that holds the "more" link. `find` returns
        // the first view on Home whose text matches, so the section title must be the first such
        // view.
        return ((View) find(home.getView(), section).getParent()).findViewById(R.id.ll_more);
    }

    /** The home slideshow's slide at position, swiped to (a jump, as the pager's smooth scroll needs drawing). */
    View slide(Home home, int position) {
        // The slider's first child is its `ViewPager`.
        ViewPager pager = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.aisv_home_top_slider)).getChildAt(0);
        int current = pager.getCurrentItem(), count = home.adapter_top.getCount();
        // The pager's item index modulo count gives the slide. The expression `current - current %
        // count` is the start of the current cycle; adding `count` moves one cycle on, and
        // `position` then picks the slide. Example: current 7, count 3, position 1 gives 7 - 1 + 3
        // + 1 = 10, and 10 % 3 = 1.
        pager.setCurrentItem(current - current % count + count + position, false);
        settle();
        // The pager keeps neighbouring pages as children, so the page on screen is the child whose
        // left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no slide on screen");
    }

    void back() {
        activity.onBackPressed();
        settle();
    }

    @Test
    public void homeLinksOpenTheirListingsAndPages() {
        launch();
        Home home = (Home) screen();
        RecyclerView strip = home.getView().findViewById(R.id.rv_categories);
        // the top categories, Shop Now's children in its place, several side by side
        List<String> cats = new ArrayList<>();
        for (HomeCategory c : home.arr_categories) cats.add(c.getTitle());
        // The top-level categories come in this order; Shop Now's children take its place in the
        // strip.
        assertEquals(List.of("Fruits", "Vegetables", "Fruit Baskets", "Juices"), cats);
        assertTrue(strip.getChildCount() > 1);

        // Strip row 1 is Vegetables, whose listing holds 8 products.
        row(strip, 1).performClick();
        listing(8);
        assertEquals("Vegetables", text(view(R.id.toolbar_title)));
        // Going back keeps the same `Home` fragment, so `home` stays usable for the next link.
        back();

        // a section's "more" opens the section's listing
        more(home, "Hot Deals").performClick();
        listing(6);
        assertEquals("Hot Deals", text(view(R.id.toolbar_title)));
        back();

        // the slideshow routes by link_type: category (its id as secid), product, web page
        slide(home, 1).performClick();
        listing(15);
        assertEquals("FRUITS", text(view(R.id.toolbar_title)));
        back();
        // Slide 0 links a product and opens its details page with id "1".
        slide(home, 0).performClick();
        assertEquals("1", waitForScreen(ProductDetails.class).getArguments().getString("id"));
        back();
        slide(home, 2).performClick();
        // Slide 2 links a web page, so no fragment opens. The shadow records the `ACTION_VIEW`
        // intent that was started.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shop.example/", web.getDataString());
    }

    @Test
    public void drawerCategoriesExpandTheTreeAndOpenAListing() {
        launch();
        view(R.id.fl_drawer).performClick();
        RecyclerView menu = view(R.id.recycler_menu);
        MenuFragment mf = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        // `pos_category_listing_start` is the adapter position of the first category row (Fruits).
        // The category rows exist but stay `GONE` until Categories is tapped.
        int fruits = mf.pos_category_listing_start;
        assertEquals(View.GONE, row(menu, fruits).getVisibility());
        // Tapping the Categories row's `ly_menuList` unfolds only the top level of the tree.
        row(menu, mf.pos_category).findViewById(R.id.ly_menuList).performClick();
        View fruitsRow = row(menu, fruits);
        assertEquals(View.VISIBLE, fruitsRow.getVisibility());
        assertEquals("Fruits", text(fruitsRow.findViewById(R.id.txt_menuList)));
        // Fruits' arrow shows its second level; Citrus opens its listing (getProducts with its id)
        assertEquals(View.GONE, row(menu, fruits + 1).getVisibility());
        fruitsRow.findViewById(R.id.iv_dropdown).performClick();
        View citrus = row(menu, fruits + 1);
        assertEquals(View.VISIBLE, citrus.getVisibility());
        assertEquals("Citrus", text(citrus.findViewById(R.id.txt_menuList)));
        // Citrus's listing loads with secid "11" and 6 products, among them the four citrus titles
        // checked below.
        citrus.findViewById(R.id.ly_menuList).performClick();
        CategoryListing l = listing(6);
        assertEquals("11", l.secid);
        assertTrue(titles(l).containsAll(List.of("Valencia Oranges", "Lemons", "Limes", "Mandarins")));
    }

    /** Opens the drawer and unfolds its Categories row. */
    void openDrawerCategories() {
        // This helper needs the app launched. It unfolds only the first level of categories.
        view(R.id.fl_drawer).performClick();
        MenuFragment mf = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        row(view(R.id.recycler_menu), mf.pos_category).findViewById(R.id.ly_menuList).performClick();
    }

    /** The drawer's row of the category with that title. */
    View menuRow(String title) {
        MenuFragment mf = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        // The row position is the first category row plus the title's index in the static
        // `MainActivity.arr_menu_categories`, so that list must keep the drawer's row order. For a
        // title that is not in the list, `indexOf` returns -1 and lands on the row before Fruits.
        return row(view(R.id.recycler_menu), mf.pos_category_listing_start + MainActivity.arr_menu_categories.indexOf(title));
    }

    @Test
    public void drawerThirdLevelUnfoldsUnderItsParentAndOpensItsListing() {
        launch();
        openDrawerCategories();
        // Orchard is a second-level row under Fruits, and Apples is its third-level child.
        menuRow("Fruits").findViewById(R.id.iv_dropdown).performClick();
        assertEquals(View.GONE, menuRow("Apples").getVisibility());
        menuRow("Orchard").findViewById(R.id.iv_dropdown).performClick();
        View apples = menuRow("Apples");
        assertEquals(View.VISIBLE, apples.getVisibility());
        apples.findViewById(R.id.ly_menuList).performClick();
        // Apples' listing loads with secid "121" and 2 products.
        assertEquals("121", listing(2).secid);
    }

    @Test
    public void drawerThirdLevelFoldsAwayWhenItsParentIsTappedAgain() {
        launch();
        openDrawerCategories();
        menuRow("Fruits").findViewById(R.id.iv_dropdown).performClick();
        menuRow("Orchard").findViewById(R.id.iv_dropdown).performClick();
        assertEquals(View.VISIBLE, menuRow("Apples").getVisibility());
        // A second tap on Orchard's arrow folds Apples away, while Berries, a sibling on the
        // second level, stays visible.
        menuRow("Orchard").findViewById(R.id.iv_dropdown).performClick();
        assertEquals(View.GONE, menuRow("Apples").getVisibility());
        assertEquals(View.VISIBLE, menuRow("Berries").getVisibility());
    }

    @Test
    public void homeSliderCountsDownAProductInAnySlot() {
        launch();
        // Alphonso Mangoes (a countdown date) is third on a Best Sellers slide, first on a Hot Deals slide
        Home home = (Home) screen();
        // `arr_autoImageSliderSection` holds the section slide views. Slide 0 shows Alphonso
        // Mangoes in slot 3 and slide 2 shows it in slot 1. `up` climbs to each slot's container
        // so that the slot's own day field is read.
        View third = up(find(home.arr_autoImageSliderSection.get(0), "Alphonso Mangoes"), R.id.ll_product_3);
        View first = up(find(home.arr_autoImageSliderSection.get(2), "Alphonso Mangoes"), R.id.ll_product_1);
        String days = text(first.findViewById(R.id.tv_day_1));
        assertFalse(days.isEmpty());
        // Both slots must show the same non-empty day count, whichever slot the product sits in.
        assertEquals(days, text(third.findViewById(R.id.tv_day_3)));
    }

    @Test
    public void backFromAFilteredListingLeavesTheListingBelowWithItsOwnProducts() {
        launch();
        more((Home) screen(), "New Arrivals").performClick();
        // New Arrivals' 7 titles are recorded in order before Orchard's listing is opened on top
        // of it.
        List<String> own = titles(listing(7));
        openDrawerCategories();
        menuRow("Fruits").findViewById(R.id.iv_dropdown).performClick();
        menuRow("Orchard").findViewById(R.id.ly_menuList).performClick();
        CategoryListing orchard = listing(3);
        orchard.btn_sortBy.performClick();
        FilterFragment f = waitForScreen(FilterFragment.class);
        settle();
        // Sort position 2 is `price_desc`, as the filter test below confirms.
        f.sp_sort.setSelection(2);
        f.getView().findViewById(R.id.btn_apply).performClick();
        listing(3);
        back();
        // Back from the sorted Orchard listing must show New Arrivals' own 7 titles in their
        // original order.
        assertEquals(own, titles(listing(7)));
    }

    @Test
    public void sectionListingPagesUpToTotalItemsAndTogglesGridAndList() {
        launch();
        more((Home) screen(), "Best Sellers").performClick();
        // 12 products come in two pages of 10 and 2; the chain stops at totalItems
        CategoryListing l = listing(12);
        assertEquals(List.of("Valencia Oranges", "Lemons", "Apples", "Strawberries", "Cavendish Bananas", "Iceberg Lettuce", "Carrots",
                "Cherry Tomatoes", "Classic Fruit Basket", "Navel Oranges", "Limes", "Alphonso Mangoes"), titles(l));
        // A span count of 2 is the grid and 1 is the list; `iv_list` and `iv_grid` switch it on
        // the listing's layout manager.
        assertEquals(2, l.mLayoutManager.getSpanCount());
        l.iv_list.performClick();
        assertEquals(1, l.mLayoutManager.getSpanCount());
        l.iv_grid.performClick();
        assertEquals(2, l.mLayoutManager.getSpanCount());
    }

    @Test
    public void listingCardsAddToCartSaveWishesSearchAndOpenDetailsOrInquiry() throws Exception {
        // Signing in gives the wish-list row a `user_id` of "1". The cart rows are still looked up
        // by `PREF_UNIQUE_ID`.
        signedIn();
        launch();
        more((Home) screen(), "Best Sellers").performClick();
        CategoryListing l = listing(12);
        RecyclerView rv = l.getView().findViewById(R.id.recycler_view);

        // Cavendish Bananas (no options, in stock): quantity 2 into the guest cart, the badge shows the cart's rows
        View bananas = card(rv, 4);
        // The quantity starts at 1, so one tap on + gives 2.
        bananas.findViewById(R.id.btn_increase).performClick();
        assertEquals("2", text(bananas.findViewById(R.id.et_qty)));
        assertEquals("Add to cart", text(bananas.findViewById(R.id.btn_action)));
        bananas.findViewById(R.id.btn_action).performClick();
        // `ITEMS_IN_CART` counts cart rows, not units, so quantity 2 still reads "1".
        waitUntil(() -> "1".equals(prefs().getString("ITEMS_IN_CART", "0")));
        assertEquals(View.VISIBLE, view(R.id.fl_cart_count).getVisibility());
        assertEquals("1", text(view(R.id.tv_cart_count)));
        // The server's cart rows are keyed by the device id stored in prefs; product "12" is the
        // bananas.
        JSONArray cart = server.cartRows(prefs().getString("PREF_UNIQUE_ID", ""));
        assertEquals("12", cart.getJSONObject(0).getString("product_id"));
        assertEquals("2", cart.getJSONObject(0).getString("quantity"));

        // the heart saves the product to the signed-in user's wish list
        card(rv, 4).findViewById(R.id.ll_fav).performClick();
        // The `wishlist` table already holds one row, so the new entry is expected at index 1.
        waitUntil(() -> {
            JSONArray w = server.table("wishlist");
            return w.length() == 2 && w.optJSONObject(1).optString("user_id").equals("1") && w.optJSONObject(1).optString("product_id").equals("12");
        });

        // a product with options: its button views the details
        View oranges = card(rv, 0);
        assertEquals("View details", text(oranges.findViewById(R.id.btn_action)));
        oranges.findViewById(R.id.btn_action).performClick();
        assertEquals("1", waitForScreen(ProductDetails.class).getArguments().getString("id"));
        back();

        // search inside the listing (searchResults), then an out-of-stock result opens the inquiry
        waitForScreen(CategoryListing.class);
        view(R.id.fl_search).performClick();
        ((SearchView) view(R.id.searchView)).setQuery("oranges", false);
        listing(3);
        // The search fills the same listing fragment, so `l` and `rv` still point at its list.
        assertEquals(List.of("Valencia Oranges", "Navel Oranges", "Blood Oranges"), titles(l));
        View blood = card(rv, 2);
        assertEquals("Post inquiry", text(blood.findViewById(R.id.btn_action)));
        // Blood Oranges is out of stock, so its card offers an inquiry, which opens the inquiry
        // screen for that product.
        blood.findViewById(R.id.btn_action).performClick();
        assertEquals("Blood Oranges", text(waitForScreen(PostInquiryFragment.class).getView().findViewById(R.id.tv_title)));
    }

    @Test
    public void filterNarrowsAndOrdersTheListingFromItsFacets() {
        launch();
        // Strip row 0 is Fruits, with 15 products.
        row(((Home) screen()).getView().findViewById(R.id.rv_categories), 0).performClick();
        CategoryListing l = listing(15);
        l.btn_sortBy.performClick();
        FilterFragment f = waitForScreen(FilterFragment.class);
        settle();
        // the listing's facets: its colours and its price range
        Spinner colors = f.getView().findViewById(R.id.sp_color);
        // The colour spinner holds 4 entries, with Red at position 1. The price hints carry the
        // listing's lowest and highest prices, 0.65 and 4.5.
        assertEquals(4, colors.getCount());
        assertEquals("Red", colors.getItemAtPosition(1));
        assertEquals("0.65", f.et_min_price.getHint().toString());
        assertEquals("4.5", f.et_max_price.getHint().toString());
        // Sort position 2 is sent as `price_desc`, and the two price fields are joined into the
        // range "1-2".
        f.sp_sort.setSelection(2);
        f.et_min_price.setText("1");
        f.et_max_price.setText("2");
        f.getView().findViewById(R.id.btn_apply).performClick();
        // price_desc within 1-2: the listing reloads from offset 0 with the server's answer
        listing(7);
        assertEquals(List.of("Pineapple", "Blood Oranges", "Apples", "Mandarins", "Green Pears", "Valencia Oranges", "Navel Oranges"), titles(l));
        assertEquals("price_desc", l.product_sort_by);
        assertEquals("1-2", l.rangeprice);
        // a one-page answer ends the filter's reload too
        assertEquals(0, FilterFragment.Filter_State);

        // The filter opens again, and colour position 1 (Red) leaves 2 products, Apples before
        // Apple Box.
        l.btn_sortBy.performClick();
        f = waitForScreen(FilterFragment.class);
        settle();
        f.sp_color.setSelection(1);
        f.getView().findViewById(R.id.btn_apply).performClick();
        listing(2);
        assertEquals(List.of("Apples", "Apple Box"), titles(l));
    }

    @Test
    public void searchShowsQuickResultsFromTwoCharactersAndOpensAProduct() {
        launch();
        ((Home) screen()).et_search.performClick();
        SearchFragment sf = waitForScreen(SearchFragment.class);
        RecyclerView results = sf.getView().findViewById(R.id.rv_searchResults);
        SearchView sv = view(R.id.searchView);
        sv.setQuery("o", false);
        settle();
        // One character shows no results, because quick search starts at two.
        assertEquals(0, results.getAdapter().getItemCount());
        sv.setQuery("oranges", false);
        // The answer shows 4 rows for 3 products: row 0 is the "Found 3 products…" header, so row
        // 2 is the second product, Navel Oranges.
        waitUntil(() -> results.getAdapter().getItemCount() == 4);
        settle();
        assertEquals("Found 3 products matching oranges", text(row(results, 0).findViewById(R.id.tv_search_title)));
        assertEquals("Navel Oranges", text(row(results, 2).findViewById(R.id.tv_search_title)));
        row(results, 2).performClick();
        // Tapping the Navel Oranges row opens product "2".
        assertEquals("2", waitForScreen(ProductDetails.class).getArguments().getString("id"));
    }

    /** Runs the main looper's due tasks one at a time, its clock kept still, until the condition holds (10 s at most). */
    void stepUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Wall time bounds the loop at 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Unlike `settle()`, this runs the due tasks one at a time without moving the clock,
            // so a test can stop between two server answers. When nothing is due, it sleeps 5 ms
            // so that background answers can post.
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void quickSearchClosedWhileItsAnswerIsOnTheWayStaysEmpty() {
        launch();
        ((Home) screen()).et_search.performClick();
        SearchFragment sf = waitForScreen(SearchFragment.class);
        RecyclerView results = sf.getView().findViewById(R.id.rv_searchResults);
        SearchView sv = view(R.id.searchView);
        sv.setQuery("oranges", false);
        // The query is closed before any `settle()`. The answer that arrives later must neither
        // fill the list nor leave the progress spinner shown.
        sv.findViewById(R.id.search_close_btn).performClick();
        settle();
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.GONE, sf.getView().findViewById(R.id.pb_spinner).getVisibility());
    }

    @Test
    public void listingSearchTypedWhileThePagesLoadShowsOnlyItsResultsAndClearingBringsBackTheWholeListing() throws Exception {
        launch();
        more((Home) screen(), "Best Sellers").performClick();
        // the first page is in, the second still on its way
        stepUntil(() -> screen() instanceof CategoryListing && screen().getView() != null
                && ((RecyclerView) screen().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
        // The stop comes at 10 items: the first Best Sellers page is in and the second is not.
        CategoryListing l = (CategoryListing) screen();
        view(R.id.fl_search).performClick();
        SearchView sv = view(R.id.searchView);
        sv.setQuery("oranges", false);
        // The search typed mid-load must show only its 3 results; the late second page must not
        // add to them.
        listing(3);
        assertEquals(List.of("Valencia Oranges", "Navel Oranges", "Blood Oranges"), titles(l));
        sv.setQuery("", false);
        // Clearing the query reloads the whole listing of 12.
        assertEquals(12, titles(listing(12)).size());
    }

    @Test
    public void aListingCardShowsTheOldPriceOfTheProductItShowsNow() {
        launch();
        more((Home) screen(), "New Arrivals").performClick();
        CategoryListing l = listing(7);
        // no New Arrivals product has an old price; the search's Valencia Oranges has one
        view(R.id.fl_search).performClick();
        ((SearchView) view(R.id.searchView)).setQuery("oranges", false);
        listing(3);
        // `tv_price` is checked on the card that now shows Valencia Oranges, whose old price must
        // be visible.
        View valencia = card(l.getView().findViewById(R.id.recycler_view), 0);
        assertEquals(View.VISIBLE, valencia.findViewById(R.id.tv_price).getVisibility());
    }

    @Test
    public void aListingBuiltAgainKeepsItsProductsOnceAndTakesAFilterOnce() {
        launch();
        row(((Home) screen()).getView().findViewById(R.id.rv_categories), 0).performClick();
        CategoryListing l = listing(15);
        // Home from the drawer replaces the listing; back builds its view again
        view(R.id.fl_drawer).performClick();
        // Drawer row 0 is Home.
        row(view(R.id.recycler_menu), 0).findViewById(R.id.ly_menuList).performClick();
        waitForScreen(Home.class);
        settle();
        // Back pops to the listing, whose view is built again.
        back();
        // The listing must show exactly 15 products, so the items from the first build are not
        // added a second time.
        listing(15);
        view(R.id.fl_search).performClick();
        SearchView sv = view(R.id.searchView);
        sv.setQuery("oranges", false);
        listing(3);
        sv.setQuery("", false);
        // Clearing the search returns the full 15.
        listing(15);
        l.btn_sortBy.performClick();
        FilterFragment f = waitForScreen(FilterFragment.class);
        settle();
        f.sp_sort.setSelection(2);
        f.getView().findViewById(R.id.btn_apply).performClick();
        // After sorting by `price_desc`, the listing still holds exactly 15 items with Alphonso
        // Mangoes first, so the filter applied once.
        assertEquals("Alphonso Mangoes", titles(listing(15)).get(0));
    }

    @Test
    public void listingCountdownStopsWhenTheListingIsLeft() {
        launch();
        more((Home) screen(), "Best Sellers").performClick();
        CategoryListing l = listing(12);
        // Valencia Oranges counts down while the listing shows
        TextView sec = card(l.getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.tv_sec);
        String shown = text(sec);
        // The test looper's clock is advanced by 1.5 s so that at least one countdown tick fires.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertNotEquals(shown, text(sec));
        // After leaving the listing, the same `TextView` must stay unchanged over 3 s of looper
        // time.
        back();
        String left = text(sec);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(left, text(sec));
    }

    @Test
    public void homeSliderQuantityStopsAtStockAndQuickAddsToTheCart() throws Exception {
        launch();
        // Blueberries: 8 in stock, no options
        View card = up(find(screen().getView(), "Blueberries"), R.id.ll_product_1);
        // Nine taps from 1 would reach 10, but + stops at the stock of 8.
        for (int i = 0; i < 9; i++) card.findViewById(R.id.btn_increase).performClick();
        assertEquals("8", text(card.findViewById(R.id.et_qty)));
        card.findViewById(R.id.btn_decrease).performClick();
        assertEquals("7", text(card.findViewById(R.id.et_qty)));
        // With no options, the slider's button adds the 7 units directly; the server row is
        // product "10".
        card.findViewById(R.id.btn_action).performClick();
        waitUntil(() -> "1".equals(prefs().getString("ITEMS_IN_CART", "0")));
        assertEquals(View.VISIBLE, view(R.id.fl_cart_count).getVisibility());
        assertEquals("1", text(view(R.id.tv_cart_count)));
        JSONArray cart = server.cartRows(prefs().getString("PREF_UNIQUE_ID", ""));
        assertEquals("10", cart.getJSONObject(0).getString("product_id"));
        assertEquals("7", cart.getJSONObject(0).getString("quantity"));
    }

    /**
     * Launches the app and taps the third slot's button of the first Home slide that shows Blood
     * Oranges; both inquiry tests start from here.
     */
    PostInquiryFragment inquiryForBloodOranges() {
        launch();
        // out of stock: the card's button asks for an inquiry
        up(find(screen().getView(), "Blood Oranges"), R.id.ll_product_3).findViewById(R.id.btn_action3).performClick();
        PostInquiryFragment f = waitForScreen(PostInquiryFragment.class);
        assertEquals("Blood Oranges", text(f.getView().findViewById(R.id.tv_title)));
        return f;
    }

    @Test
    public void inquiryChecksItsFieldsAndIsStoredByTheServer() throws Exception {
        PostInquiryFragment f = inquiryForBloodOranges();
        View send = f.getView().findViewById(R.id.btn_send);
        // Sending empty flags the name first. With name and email filled, the error moves to the
        // message.
        send.performClick();
        assertNotNull(f.et_name.getError());
        f.et_name.setText("Sara");
        f.et_email.setText("sara@mail.example");
        send.performClick();
        assertNotNull(f.et_message.getError());
        settle();
        // No row reaches the server's `inquiries` table while a field is missing.
        assertEquals(0, server.table("inquiries").length());

        f.et_message.setText("When will they be back?");
        send.performClick();
        // On success a thank-you dialog appears and the app returns to Home.
        waitUntil(() -> dialogText().contains("Thank you, your inquiry has been sent"));
        waitForScreen(Home.class);
        JSONObject stored = server.table("inquiries").getJSONObject(0);
        // Blood Oranges is product "3".
        assertEquals("3", stored.getString("product_id"));
        assertEquals("Sara", stored.getString("name"));
        assertEquals("When will they be back?", stored.getString("message"));
    }

    @Test
    public void inquiryShowsTheServersRefusal() {
        PostInquiryFragment f = inquiryForBloodOranges();
        // the shop takes the product down meanwhile
        JSONArray products = server.table("products");
        // Product "3" is removed from the server's `products` table, so the later send is refused
        // with "Product not found".
        for (int i = 0; i < products.length(); i++) if (products.optJSONObject(i).optString("id").equals("3")) products.remove(i);
        f.et_name.setText("Sara");
        f.et_email.setText("sara@mail.example");
        f.et_message.setText("When will they be back?");
        f.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> dialogText().contains("Product not found"));
        // On refusal the inquiry screen stays open and nothing is stored.
        assertTrue(screen() instanceof PostInquiryFragment);
        assertEquals(0, server.table("inquiries").length());
    }

    @Test
    public void cachedHomeSectionsKeepTheirTitlesAfterAnEmptySection() throws Exception {
        // The first section gets no products before launch, so Home leaves that section out.
        server.table("sections").getJSONObject(0).put("product_ids", new JSONArray());
        launch();
        // Home again from the drawer: built from the cached sections, the empty one left out
        view(R.id.fl_drawer).performClick();
        RecyclerView menu = view(R.id.recycler_menu);
        row(menu, 0).findViewById(R.id.ly_menuList).performClick();
        // Drawer row 0 builds Home again from the cached sections; the test waits for exactly 2
        // section slides.
        waitUntil(() -> screen() instanceof Home && ((Home) screen()).arr_autoImageSliderSection.size() == 2);
        settle();
        Home home = (Home) screen();
        // The titles must follow the sections that remain: New Arrivals, then Hot Deals.
        assertEquals("New Arrivals", text(home.arr_autoImageSliderSection.get(0).findViewById(R.id.tv_section_title)));
        assertEquals("Hot Deals", text(home.arr_autoImageSliderSection.get(1).findViewById(R.id.tv_section_title)));
        assertNotNull(find(home.arr_autoImageSliderSection.get(1), "Classic Fruit Basket"));
        more(home, "Hot Deals").performClick();
        // Hot Deals' "more" link still opens its own listing, secid "3" with 6 products.
        assertEquals("3", listing(6).secid);
    }
}
