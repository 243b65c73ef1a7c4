/*
 * Drives the app through its drawer menu in Robolectric against the test server, checking the
 * content pages, the language switch and the QR scanner. menuRow opens the drawer, scrolls to a
 * row and clicks it, and menu(), toolbarTitle() and content() read what the current activity
 * shows. The Arabic tests change the JVM locale, so the @After hook restores US English after each
 * test. The QR tests grant the camera permission, launch, open the scanner, and answer its capture
 * intent with a generated bitmap through the activity's shadow.
 */
package net.brivaria.sumafruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SettingsTest extends AppTest {

    /** Arabic sets the JVM's default locale; the other test classes run in English. */
    @After
    public void backToEnglish() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Looks the menu up again on each call, so after a recreation it can be null until the new
     * activity attaches it, which is why the Arabic test waits for menu() != null.
     */
    private MenuFragment menu() {
        return (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
    }

    /** Opens the drawer and taps the menu row at that position. */
    private void menuRow(int i) {
        view(R.id.fl_drawer).performClick();
        settle();
        RecyclerView rows = view(R.id.recycler_menu);
        // Rows off screen have no view holder, so the list is scrolled and settled first;
        // otherwise findViewHolderForAdapterPosition returns null and the click throws.
        rows.scrollToPosition(i);
        settle();
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ly_menuList).performClick();
        settle();
    }

    private String toolbarTitle() {
        return text(view(R.id.toolbar_title));
    }

    private String content() {
        // Reads tv_content from whichever fragment screen() returns, so it only works while a page
        // screen is showing.
        return text(screen().getView().findViewById(R.id.tv_content));
    }

    @Test
    public void aboutUsAndPrivacyPolicyShowTheServersPages() {
        launch();
        menuRow(menu().pos_aboutus);
        waitForScreen(AboutFragment.class);
        waitUntil(() -> toolbarTitle().equals("About Us"));
        // the HTML content is shown as text, without its tags
        assertEquals("Suma Fruits\n\nWe bring fresh fruit and vegetables from the farm to your door.", content().trim());

        view(R.id.fl_back).performClick();
        waitForScreen(Home.class);
        menuRow(menu().pos_privacy_policy);
        waitUntil(() -> toolbarTitle().equals("Terms & Conditions"));
        assertTrue(content().contains("Your data is used only to deliver your orders.") && !content().contains("<p>"));
    }

    @Test
    public void unknownPageShowsTheServersReason() {
        server.table("pages").remove(0); // the about-us page
        launch();
        menuRow(menu().pos_aboutus);
        // The server's reason arrives as a dialog while the screen stays on AboutFragment with its
        // content left empty.
        waitUntil(() -> dialogText().contains("Page not found"));
        assertTrue(screen() instanceof AboutFragment);
        assertEquals("", content());
    }

    @Test
    public void choosingArabicRecreatesTheAppInArabic() {
        launch();
        assertEquals("العربية", menu().arr_menu_items.get(menu().pos_lang));
        menuRow(menu().pos_lang);
        waitForScreen(SettingsFragment.class).getView().findViewById(R.id.rb_arabic).performClick();
        // A recreation gives the controller a new activity instance, so this waits for the swap,
        // and the next line re-points activity so the view and prefs helpers read the Arabic one.
        waitUntil(() -> controller.get() != activity);
        activity = controller.get();
        assertEquals("ar", prefs().getString("LANG_SETTING", ""));
        assertTrue(AppHelper.isAr(activity));
        // the recreated activity stays on the settings screen, now in Arabic
        assertTrue(screen() instanceof SettingsFragment);
        assertTrue(((RadioButton) screen().getView().findViewById(R.id.rb_arabic)).isChecked());
        assertEquals("اللغة", toolbarTitle());
        // the menu is rebuilt from getCategories in Arabic, with the Arabic labels and English as the last row
        waitUntil(() -> menu() != null && menu().arr_menu_items.contains("فواكه"));
        assertEquals("الرئيسية", menu().arr_menu_items.get(0));
        assertEquals("English", menu().arr_menu_items.get(menu().pos_lang));

        // back to Home, whose content is fetched again in Arabic
        view(R.id.fl_back).performClick();
        waitForScreen(Home.class);
        waitUntil(() -> texts(screen().getView()).contains("الأكثر مبيعاً") && texts(screen().getView()).contains("برتقال فالنسيا"));
        view(R.id.fl_drawer).performClick();
        settle();
        RecyclerView rows = view(R.id.recycler_menu);
        rows.scrollToPosition(menu().pos_lang);
        settle();
        TextView label = rows.findViewHolderForAdapterPosition(menu().pos_lang).itemView.findViewById(R.id.txt_menuList);
        // Masking with HORIZONTAL_GRAVITY_MASK keeps only the horizontal bits, so vertical gravity
        // on the label does not affect the check that Arabic rows are right-aligned.
        assertEquals(Gravity.RIGHT, label.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void storedLanguageIsAppliedAtStart() {
        // commit() writes synchronously, so the stored "ar" is in place before launch reads it at
        // start.
        prefs().edit().putString("LANG_SETTING", "ar").commit();
        launch();
        assertTrue(MainActivity.arr_menu_categories.contains("خضروات"));
        assertTrue(texts(screen().getView()).contains("وصل حديثاً"));
        assertEquals("من نحن", menu().arr_menu_items.get(menu().pos_aboutus));
        menuRow(menu().pos_aboutus);
        waitUntil(() -> toolbarTitle().equals("من نحن"));
        assertTrue(content().contains("نوصل الفواكه والخضروات الطازجة"));
    }

    /** A camera picture of the QR code of that text (or a blank one for null). */
    private Intent picture(String code) throws WriterException {
        // A 240x240 white bitmap gets each set module of the 240x240 QR matrix painted black pixel
        // by pixel, so a null code leaves it blank.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (code != null) {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) if (m.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
        }
        // A capture intent started without an output URI returns its picture as the "data" extra,
        // which is the form built here.
        return new Intent().putExtra("data", bitmap);
    }

    /** Taps "Use QR Code" and answers the camera intent it starts with the picture. */
    private QRScanner scan(String code) throws WriterException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        launch();
        menuRow(menu().pos_use_qr_code);
        QRScanner scanner = waitForScreen(QRScanner.class);
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Delivers RESULT_OK with the picture to the activity as the answer to that capture
        // request.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, picture(code));
        settle();
        return scanner;
    }

    @Test
    public void qrCodeOpensItsProduct() throws WriterException {
        // The product id "9" in the URL's last path segment is what the details screen receives as
        // its "id" argument.
        scan("https://shop.example/product/9");
        ProductDetails details = waitForScreen(ProductDetails.class);
        assertEquals("QRScanner", details.getArguments().getString("context"));
        assertEquals("9", details.getArguments().getString("id"));
        waitUntil(() -> text(details.getView().findViewById(R.id.tv_title)).equals("Strawberries"));
    }

    @Test
    public void pictureWithoutCodeShowsMessageAndLetsUserTryAgain() throws WriterException {
        QRScanner scanner = scan(null);
        assertTrue(screen() == scanner);
        assertEquals(activity.getString(R.string.qr_no_code), text(scanner.getView().findViewById(R.id.tv_message)));
        scanner.getView().findViewById(R.id.btn_scan_again).performClick();
        // Scan again starts a new capture intent, which is the next one recorded by the shadow.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
