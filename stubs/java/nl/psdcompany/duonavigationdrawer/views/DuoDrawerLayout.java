// Stand-in for nl.psdcompany:duo-navigation-drawer's DuoDrawerLayout (library not served here): a
// FrameLayout whose top child (the content) slides aside to show the menu beneath; the app only
// closes it.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DuoDrawerLayout extends FrameLayout {
    public DuoDrawerLayout(Context context) {
        super(context);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slides the content back over the menu. */
    public void closeDrawer() {
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).animate().translationX(0).scaleX(1).scaleY(1);
        }
    }
}
