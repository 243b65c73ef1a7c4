/*
 * Checks what the app shows right after launch against the test server: the drawer and its menu
 * rows, the Home content, and the move to sign-in with an expired-session alert when the server
 * rejects a stored token, both at launch and on a return after the session ended.
 */
package net.brivaria.sumafruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void appStartsWithDrawerMenuAndHome() {
        launch();
        DrawerLayout drawer = view(R.id.drawer_layout);
        assertTrue(drawer != null && view(R.id.menu_container) != null && view(R.id.toolbar) != null);
        assertTrue(screen() instanceof Home);
        // The menu adapter holds these 18 fixed rows plus one row per server category.
        assertEquals(18, activity.getResources().getStringArray(R.array.menu).length);
        RecyclerView menu = view(R.id.recycler_menu);
        // the 18 fixed rows and the server's categories in between
        assertEquals(18 + MainActivity.arr_menu_categories.size(), menu.getAdapter().getItemCount());
    }

    @Test
    public void homeShowsTheServersContent() {
        launch();
        View home = screen().getView();
        assertEquals("Fresh fruit and vegetables delivered to your door", text(home.findViewById(R.id.tv_band_text)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_band_text).getVisibility());
        RecyclerView strip = home.findViewById(R.id.rv_categories);
        assertTrue(strip.getAdapter().getItemCount() > 0);
        // The slideshow adapter holds exactly one page per row of the server's slideshow table.
        assertEquals(server.table("slideshow").length(), ((Home) screen()).adapter_top.getCount());
        List<String> shown = texts(home.findViewById(R.id.ll_sections_container));
        assertTrue(shown.contains("Best Sellers") && shown.contains("Valencia Oranges"));
        // the drawer menu lists the top categories of getCategories
        assertTrue(MainActivity.arr_menu_categories.contains("Fruits") && MainActivity.arr_menu_categories.contains("Vegetables"));
    }

    @Test
    public void rejectedTokenLandsOnSignInWithExpiredAlert() {
        // Marks the user as signed in with a token the server does not know, so the start-up token
        // check fails.
        prefs().edit().putInt("LOGGED_IN_STATUS", 1).putString("API_TOKEN", "stale-token").commit();
        launch();
        waitForScreen(SignInSignUpTabLayout.class);
        assertTrue(dialogText().contains(activity.getString(R.string.your_last_login_session_expired)));
    }

    @Test
    public void sessionEndedWhileAwayLandsOnSignInWhenTheUserComesBack() {
        signedIn();
        launch();
        // the shop ends the session; the user looks in and leaves again before the token check is answered
        // (the server serves one request at a time, so holding it keeps the answer back)
        server.table("users").remove(0);
        // Stopping first means the later restart and resume run the app's return path, which asks
        // the server about the token.
        controller.pause().stop();
        synchronized (server) {
            controller.restart().resume().pause().stop();
        }
        // The dialog is only waited for once the server lock is released and the held request is
        // answered.
        waitUntil(() -> dialogText().contains(activity.getString(R.string.your_last_login_session_expired)));
        controller.restart().resume();
        waitForScreen(SignInSignUpTabLayout.class);
    }
}
