/*
 * Robolectric tests that drive MainActivity through the account flows against the shop server from
 * AppTest: sign in, sign up, forgot password, profile editing, password change and sign out. They
 * check the results in shared preferences, the server's tables, toasts, dialogs and the drawer
 * menu. Each test seeds preferences if needed, launches, then reaches a screen through helpers
 * that click views and settle the looper. Network replies arrive on other threads, so results are
 * polled with waitUntil rather than read at once. Several tests recreate, or pause, stop and
 * restart, the activity while a request runs, to check that its result is still stored and shown.
 */
package net.brivaria.sumafruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    // ---- sign in ----

    @Test
    public void signInFromMenuHeaderStoresUserRebuildsMenuAndGoesHome() {
        launch();
        SignIn signIn = openSignIn();
        // The field gets the username "demo", yet EMAIL below must still come back as the
        // account's email address.
        login(signIn, "demo", "secret123");
        // Both parts are needed: the login stores its status before Home replaces the account
        // tabs, so either alone can pass too early.
        waitUntil(() -> prefs().getInt("LOGGED_IN_STATUS", 0) == 1 && screen() instanceof Home);
        JSONObject demo = user("demo@shop.example");
        assertEquals(demo.optString("api_token"), prefs().getString("API_TOKEN", ""));
        assertNotEquals("demo-token", demo.optString("api_token")); // a token issued for this login
        assertEquals("demo@shop.example", prefs().getString("EMAIL", ""));
        // Lets the drawer menu rebuild from the new preferences before its header name is read.
        settle();
        assertEquals("Demo User", text(view(R.id.tv_menu_name)));
    }

    @Test
    public void signInChecksEmptyFieldsAndShowsTheServersReason() {
        launch();
        SignIn signIn = openSignIn();
        // The empty-field checks run locally, so the toast is there at once with no waiting; email
        // is checked before password.
        signIn.btn_login.performClick();
        assertEquals(activity.getString(R.string.email_is_required), ShadowToast.getTextOfLatestToast());
        signIn.et_username.setText("demo@shop.example");
        signIn.btn_login.performClick();
        assertEquals(activity.getString(R.string.password_is_required), ShadowToast.getTextOfLatestToast());
        login(signIn, "demo@shop.example", "wrong");
        // The server's message comes back in a dialog, and LOGGED_IN_STATUS stays at its default
        // of 0.
        waitUntil(() -> dialogText().contains("Invalid username or password"));
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void signInFromTheCartGoesOnToCheckoutWithTheCart() {
        launch();
        ShoppingCart cart = cartReadyForCheckout();
        cart.btn_next.performClick();
        // For a guest the cart's next button opens SignIn nested in child fragment managers, so
        // child() searches the whole tree rather than the content container.
        waitUntil(() -> child(activity.getSupportFragmentManager(), SignIn.class) != null);
        settle();
        login(child(activity.getSupportFragmentManager(), SignIn.class), "demo@shop.example", "secret123");
        CheckoutStepOne checkout = waitForScreen(CheckoutStepOne.class);
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
        // The grand total and the chosen date must reach the checkout screen unchanged after the
        // login.
        assertEquals(cart.cart_grandtotal, checkout.cart_grandtotal);
        assertEquals(text(cart.et_date), checkout.delivery_date);
    }

    @Test
    public void continueAsGuestGoesHome() {
        launch();
        openSignIn().btn_continue_as_guest.performClick();
        waitForScreen(Home.class);
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void turningOrLeavingTheAppOnTheAccountTabsKeepsTheLogin() {
        launch();
        // turned within the tabs' first 100 ms, before their hosts put in the forms, then the app
        // left (home button) within the first 100 ms of the tabs made again
        view(R.id.ll_user_info_profile).performClick();
        // Advancing the clock 50 ms puts the rotation inside the 100 ms window described above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        rotate();
        // pause().stop() is the home button; settle lets pending work run while the activity is
        // stopped before it comes back.
        controller.pause().stop();
        settle();
        controller.restart().resume();
        waitUntil(() -> child(activity.getSupportFragmentManager(), SignIn.class) != null);
        settle();
        // the app left (home button) while the login runs: the login is kept
        login(child(activity.getSupportFragmentManager(), SignIn.class), "demo", "secret123");
        controller.pause().stop();
        // The login's reply must be stored even though the activity is stopped when it arrives.
        waitUntil(() -> prefs().getInt("LOGGED_IN_STATUS", 0) == 1);
        settle();
        controller.restart().resume();
        settle();
        // turned while the login runs: the new login is kept
        String first = prefs().getString("API_TOKEN", "");
        login(child(activity.getSupportFragmentManager(), SignIn.class), "demo", "secret123");
        rotate();
        waitUntil(() -> !prefs().getString("API_TOKEN", "").equals(first));
        settle();
        // The stored token must be the latest one the server holds for demo, not the one from the
        // earlier login.
        assertEquals(user("demo@shop.example").optString("api_token"), prefs().getString("API_TOKEN", ""));
    }

    // ---- sign up ----

    @Test
    public void signUpOnSecondTabRegistersAndSelectsSignInTab() throws Exception {
        launch();
        SignUp signUp = openSignUp();
        fill(signUp, "New Person", "96551234567", "new@shop.example", "newperson");
        signUp.btn_register.performClick();
        waitUntil(() -> dialogText().contains(activity.getString(R.string.registration_done)));
        // Page 0 of the view pager is the sign-in tab, which a successful registration selects.
        assertEquals(0, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("newperson", user("new@shop.example").getString("username"));
        // Registration also signs in: the new account's token is stored in preferences.
        assertEquals(user("new@shop.example").getString("api_token"), prefs().getString("API_TOKEN", ""));
    }

    @Test
    public void signUpChecksEmptyFieldsAndShowsTakenFields() {
        launch();
        SignUp signUp = openSignUp();
        signUp.btn_register.performClick();
        assertEquals(activity.getString(R.string.name_is_required), ShadowToast.getTextOfLatestToast());
        // The email and username belong to the seeded demo user, so the server rejects both and
        // lists both reasons in one dialog.
        fill(signUp, "Other Demo", "96559999999", "demo@shop.example", "demo");
        signUp.btn_register.performClick();
        waitUntil(() -> dialogText().contains("The email has already been taken."));
        assertTrue(dialogText().contains("The username has already been taken."));
        // The users table keeps 2 rows, so the rejected registration added none.
        assertEquals(2, server.table("users").length());
    }

    @Test
    public void signUpTurnedWhileItRunsKeepsTheAccount() throws Exception {
        launch();
        SignUp signUp = openSignUp();
        fill(signUp, "New Person", "96551234567", "new@shop.example", "newperson");
        signUp.btn_register.performClick();
        rotate();
        // No signedIn() call here, so API_TOKEN stays empty until the registration's reply is
        // stored, even after the rotation.
        waitUntil(() -> !prefs().getString("API_TOKEN", "").isEmpty());
        settle();
        assertEquals(user("new@shop.example").getString("api_token"), prefs().getString("API_TOKEN", ""));
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordRecordsAResetForAKnownEmailOnly() {
        launch();
        openSignIn().btn_forgot_password.performClick();
        ForgotPasswordFragment forgot = waitForScreen(ForgotPasswordFragment.class);
        // The send button is looked up in the fragment's own view.
        View send = forgot.getView().findViewById(R.id.btn_send);
        send.performClick();
        assertEquals(activity.getString(R.string.email_is_required), ShadowToast.getTextOfLatestToast());
        forgot.et_email.setText("nobody@shop.example");
        send.performClick();
        waitUntil(() -> dialogText().contains("We can't find a user with that email address."));
        forgot.et_email.setText("demo@shop.example");
        send.performClick();
        waitUntil(() -> dialogText().contains("A password reset link has been sent to demo@shop.example"));
        // Exactly one reset row: the unknown email added none.
        assertEquals(1, server.table("password_resets").length());
    }

    // ---- edit profile ----

    @Test
    public void editProfileSendsFieldsAndNewPhotoAsMultipart() throws Exception {
        signedIn();
        // The form is prefilled from these keys; "1990-05-07" should split into day "7", month
        // "May" and year "1990" on the spinners.
        prefs().edit().putString("GENDER", "male").putString("DOB", "1990-05-07").putString("IS_NEWSLETTER_ACTIVE", "1").commit();
        launch();
        accountRow(menu().pos_profile);
        EditProfileFragment edit = waitForScreen(EditProfileFragment.class);
        settle();
        assertEquals("Demo User", text(edit.et_fullname));
        assertEquals("demo@shop.example", text(edit.et_email));
        assertTrue(edit.rbt_male.isChecked() && edit.cb_subscribe_to_newsletter.isChecked());
        assertEquals("7", ((Spinner) view(R.id.sp_day)).getSelectedItem());
        assertEquals("May", ((Spinner) view(R.id.sp_month)).getSelectedItem());
        assertEquals("1990", ((Spinner) view(R.id.sp_year)).getSelectedItem());

        // a photo from the gallery through the picker
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        edit.civ_upload.performClick();
        settle();
        // The chooser dialog is searched by text because its Gallery row has no id used here.
        TextView gallery = findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Gallery");
        gallery.performClick();
        settle();
        // The app must have started an ACTION_GET_CONTENT request; replying RESULT_OK with the URI
        // as data plays the picker's part.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked image is decoded into edit.bitmap off the click, so the test waits for it
        // before saving.
        waitUntil(() -> edit.bitmap != null);

        edit.et_fullname.setText("Demo Renamed");
        edit.et_email.setText("renamed@shop.example");
        edit.rbt_female.performClick();
        // The box starts checked from IS_NEWSLETTER_ACTIVE "1", so this click unchecks it and the
        // server should store "0".
        edit.cb_subscribe_to_newsletter.performClick();
        edit.btn_edit_profile.performClick();
        waitUntil(() -> dialogText().contains(activity.getString(R.string.your_profile_is_updated_successfully)));

        JSONObject demo = server.table("users").getJSONObject(0);
        assertEquals("Demo Renamed", demo.getString("name"));
        assertEquals("renamed@shop.example", demo.getString("email"));
        assertEquals("female", demo.getString("gender"));
        // The date spinners were not touched, so the prefilled date is sent back unchanged.
        assertEquals("1990-05-07", demo.getString("dob"));
        assertEquals("0", demo.getString("is_newsletter_active"));
        // The image field is a URL on the server; decoding it at width 40 with red at the centre
        // shows the photo went up intact.
        try (InputStream in = new URL(demo.getString("image")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            assertEquals(Color.RED, uploaded.getPixel(20, 20));
        }
        // the edited email is the one the app reads from then on
        assertEquals("renamed@shop.example", prefs().getString("EMAIL", ""));
        // IMAGE keeps the local content URI string, not the server's URL.
        assertEquals(uri.toString(), prefs().getString("IMAGE", ""));
        settle();
        assertEquals("Demo Renamed", text(view(R.id.tv_menu_name)));
        ImageView menuPhoto = view(R.id.civ_menu_profile);
        // The menu photo loads asynchronously, so the test waits until it is a bitmap with a red
        // pixel.
        waitUntil(() -> menuPhoto.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) menuPhoto.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
    }

    @Test
    public void profileSavedWhileTheAppIsLeftOrTurnedKeepsTheEdits() throws Exception {
        signedIn();
        prefs().edit().putString("IS_NEWSLETTER_ACTIVE", "1").commit(); // as sign-in stores it
        launch();
        accountRow(menu().pos_profile);
        EditProfileFragment edit = waitForScreen(EditProfileFragment.class);
        settle();
        // the app left (home button) while saving: back in it, the menu has the new name
        edit.et_fullname.setText("Demo Away");
        edit.btn_edit_profile.performClick();
        // Stopped right after the click, so the reply arrives while the activity is in the
        // background.
        controller.pause().stop();
        waitUntil(() -> prefs().getString("NAME", "").equals("Demo Away"));
        settle();
        controller.restart().resume();
        settle();
        // The menu header, rebuilt on resume, shows the name saved while away.
        assertEquals("Demo Away", text(view(R.id.tv_menu_name)));
        // turned while saving
        edit.et_fullname.setText("Demo Turned");
        edit.btn_edit_profile.performClick();
        // The rotation comes right after the second save starts; the new name must still reach
        // both preferences and the server row.
        rotate();
        waitUntil(() -> prefs().getString("NAME", "").equals("Demo Turned"));
        settle();
        assertEquals("Demo Turned", server.table("users").getJSONObject(0).optString("name"));
    }

    // ---- change password ----

    @Test
    public void changePasswordChecksFieldsAndCurrentPassword() {
        signedIn();
        launch();
        ChangePasswordFragment change = openChangePassword();
        View button = change.getView().findViewById(R.id.btn_change_password);
        button.performClick();
        // With the current password empty this toast shows; the checks run in order: current
        // password, new password, match, then the server.
        assertEquals(activity.getString(R.string.password_is_required), ShadowToast.getTextOfLatestToast());
        change.et_current_password.setText("secret123");
        button.performClick();
        assertEquals(activity.getString(R.string.new_password_is_required), ShadowToast.getTextOfLatestToast());
        change.et_new_password.setText("fresh456");
        // "fresh456" against "fresh457" passes the empty checks but fails the match check.
        change.et_repeat_password.setText("fresh457");
        button.performClick();
        assertEquals(activity.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        // The repeat is corrected so every local check passes and only the server can reject the
        // wrong current password.
        change.et_current_password.setText("wrong");
        change.et_repeat_password.setText("fresh456");
        button.performClick();
        waitUntil(() -> dialogText().contains("Your current password is incorrect"));
    }

    @Test
    public void changedPasswordReplacesTheOldOneAtSignIn() {
        signedIn();
        launch();
        ChangePasswordFragment change = openChangePassword();
        change.et_current_password.setText("secret123");
        change.et_new_password.setText("fresh456");
        change.et_repeat_password.setText("fresh456");
        change.getView().findViewById(R.id.btn_change_password).performClick();
        waitUntil(() -> dialogText().contains("Your password has been changed"));

        // Signs out through the account rows, then signs in again to show the old password fails
        // and the new one works.
        accountRow(menu().pos_signout);
        waitForScreen(Home.class);
        SignIn signIn = openSignIn();
        login(signIn, "demo", "secret123");
        waitUntil(() -> dialogText().contains("Invalid username or password"));
        login(signIn, "demo", "fresh456");
        waitUntil(() -> prefs().getInt("LOGGED_IN_STATUS", 0) == 1 && screen() instanceof Home);
    }

    // ---- sign out ----

    @Test
    public void signOutFromMenuShowsSignedOutMenu() {
        signedIn();
        launch();
        assertEquals("Demo User", text(view(R.id.tv_menu_name)));
        accountRow(menu().pos_signout);
        waitForScreen(Home.class);
        settle();
        // The default of 1 makes this pass only if 0 is actually stored, not if the key is
        // missing.
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 1));
        // The signed-out header shows the sign-in label instead of a name.
        assertEquals(activity.getString(R.string.sign_in_caps), text(view(R.id.tv_menu_name)));
    }

    // ---- helpers ----

    /** Turns the device: the activity is made again from its saved state. */
    private void rotate() {
        controller.recreate();
        // recreate() makes a new activity instance; reassigning the field keeps view() and
        // screen() on the live one.
        activity = controller.get();
    }

    private MenuFragment menu() {
        // The drawer menu fragment sits in menu_container; its pos_* fields are the adapter
        // positions the tests tap.
        return (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
    }

    /** Opens the signed-in "My Account" rows in the drawer menu and taps one of them. */
    private void accountRow(int position) {
        RecyclerView rows = view(R.id.recycler_menu);
        // The membership row is tapped first to show the account rows under it.
        rows.findViewHolderForAdapterPosition(menu().pos_membership).itemView.findViewById(R.id.ly_menuList).performClick();
        settle();
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled into view and settled first.
        rows.scrollToPosition(position);
        settle();
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ly_menuList).performClick();
        settle();
    }

    /** Taps the menu header (signed out), which opens the account tabs on sign-in. */
    private SignIn openSignIn() {
        view(R.id.ll_user_info_profile).performClick();
        // The tab host comes first; SignIn appears later inside its view pager, hence the second
        // wait.
        waitForScreen(SignInSignUpTabLayout.class);
        waitUntil(() -> child(activity.getSupportFragmentManager(), SignIn.class) != null);
        settle();
        return child(activity.getSupportFragmentManager(), SignIn.class);
    }

    private SignUp openSignUp() {
        openSignIn();
        ((TabLayout) view(R.id.result_tabs)).getTabAt(1).select();
        waitUntil(() -> child(activity.getSupportFragmentManager(), SignUp.class) != null);
        settle();
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        return child(activity.getSupportFragmentManager(), SignUp.class);
    }

    /** A guest cart over the minimum with an area, a date and a time chosen, as CartCheckoutTest fills it. */
    private ShoppingCart cartReadyForCheckout() {
        // Two baskets are added to pass the cart minimum; waiting for TOTAL_AMOUNT to change stops
        // the second add starting before the first is counted.
        for (int n = 0; n < 2; n++) {
            String before = prefs().getString("TOTAL_AMOUNT", "");
            addFromHome(screen().getView(), "Classic Fruit Basket");
            waitUntil(() -> !prefs().getString("TOTAL_AMOUNT", "").equals(before));
        }
        view(R.id.fl_shoppingcart).performClick();
        ShoppingCart cart = waitForScreen(ShoppingCart.class);
        // cart_total is set once the cart has loaded its prices.
        waitUntil(() -> cart.cart_total != null);
        cart.actv_area.requestFocus();
        cart.actv_area.setText("Salm");
        // A touch on the focused field shows the suggestion list for "Salm"; its first entry is
        // then picked.
        cart.actv_area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        cart.actv_area.setListSelection(0);
        cart.actv_area.performCompletion();
        // A delivery charge of "1.0 KD" shows the area was accepted.
        waitUntil(() -> text(cart.tv_delivery_val).equals("1.0 KD"));
        cart.et_date.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Index 1 picks a real time slot rather than the first entry.
        cart.sp_time.setSelection(1);
        settle();
        return cart;
    }

    /** Taps the add button beside a product's title in Home's section slides. */
    private static boolean addFromHome(View v, String title) {
        // Slot i of a slide pairs titles[i] with buttons[i].
        int[] titles = {R.id.tv_product_title_1, R.id.tv_product_title_2, R.id.tv_product_title_3};
        int[] buttons = {R.id.btn_action, R.id.btn_action2, R.id.btn_action3};
        for (int i = 0; i < 3; i++) {
            TextView t = v.findViewById(titles[i]);
            // Both views are null-checked because a view without that slot returns null.
            if (t != null && v.findViewById(buttons[i]) != null && title.contentEquals(t.getText()))
                return v.findViewById(buttons[i]).performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (addFromHome(((ViewGroup) v).getChildAt(i), title)) return true;
        return false;
    }

    private ChangePasswordFragment openChangePassword() {
        accountRow(menu().pos_change_password);
        return waitForScreen(ChangePasswordFragment.class);
    }

    private void login(SignIn signIn, String username, String password) {
        signIn.et_username.setText(username);
        signIn.et_password.setText(password);
        signIn.btn_login.performClick();
    }

    private static void fill(SignUp signUp, String name, String mobile, String email, String username) {
        signUp.et_name.setText(name);
        signUp.et_mobile.setText(mobile);
        signUp.et_email.setText(email);
        signUp.et_username.setText(username);
        signUp.et_password.setText("pass1234");
    }

    private JSONObject user(String email) {
        // A linear search by email; an unknown email fails the test with an AssertionError.
        for (int i = 0; i < server.table("users").length(); i++)
            if (server.table("users").optJSONObject(i).optString("email").equals(email)) return server.table("users").optJSONObject(i);
        throw new AssertionError("no user " + email);
    }

    private static <T extends Fragment> T child(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Fragments without a view yet, or with one already destroyed, are skipped, which is
            // why callers wait until this returns non-null.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T found = child(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        // contentEquals compares the CharSequence directly; the first match in depth-first order
        // wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
