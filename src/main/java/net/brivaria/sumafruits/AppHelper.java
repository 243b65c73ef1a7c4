package net.brivaria.sumafruits;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Static helpers shared by every screen and adapter. */
public class AppHelper {

    // Review-card dates, e.g. "05 Mar 2024"; parseDateToAnotherFormat and getTodayDate both use it.
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";

    public static boolean isEmptyString(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(EditText et) {
        return et.getText().toString().trim().length() == 0;
    }

    // Same test as the X-Localization headers: the locale's display name reads "Arabic" or "العربية".
    public static boolean isAr(Context ctx) {
        String language = ctx.getResources().getConfiguration().locale.getDisplayName();
        return language.contains("Arabic") || language.contains("العربية");
    }

    public static boolean isBetween(int value, int min, int max) {
        return value >= min && value <= max;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /* Shows v, growing it from 0 to its measured height. v must already be added to its parent. */
    public static void expand(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.setVisibility(View.VISIBLE);
        animateHeight(v, 0, v.getMeasuredHeight(), View.VISIBLE);
    }

    /* Shrinks v to 0 and sets it GONE. It stays a child of its parent, so child indexes do not shift. */
    public static void collapse(View v) {
        animateHeight(v, v.getHeight(), 0, View.GONE);
    }

    // The layout height is restored at the end, so a later expand or collapse starts from the XML value.
    private static void animateHeight(final View v, int from, int to, final int endVisibility) {
        final int layoutHeight = v.getLayoutParams().height;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            v.getLayoutParams().height = (int) a.getAnimatedValue();
            v.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.getLayoutParams().height = layoutHeight;
                v.setVisibility(endVisibility);
                v.requestLayout();
            }
        });
        animator.start();
    }

    /* Scrolls at once so view's top is at the top of the scroll view (posted: runs after the pending layout). */
    public static void focusOnView(final ScrollView sv, final View view) {
        sv.post(() -> sv.scrollTo(0, topInScrollView(sv, view)));
    }

    /* Same as focusOnView, with a smooth scroll. */
    public static void smoothFocusOnView(final ScrollView sv, final View view) {
        sv.post(() -> sv.smoothScrollTo(0, topInScrollView(sv, view)));
    }

    private static int topInScrollView(ScrollView sv, View view) {
        Rect r = new Rect();
        view.getDrawingRect(r);
        sv.offsetDescendantRectToMyCoords(view, r);
        return r.top;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A StringRequest with a JSON body (when given), the user's token (when given) and the UI language,
     * behind the progress dialog; a POST is never sent twice. On a failure onError runs (when given), then
     * the error body's "data" is shown.
     */
    static void request(Context ctx, int method, String url, String body, String api_token, Response.Listener<String> onResponse, Runnable onError) {
        SweetAlertDialog progress = showLoadingProgress(ctx);
        StringRequest request = new StringRequest(method, url, response -> {
            progress.dismiss();
            Log.d("DEBUGAPI", url + " >>> " + response);
            onResponse.onResponse(response);
        }, error -> {
            Log.e("VOLLEY", error.toString());
            progress.dismiss();
            if (onError != null) onError.run();
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    showErrorAlertDialog(ctx, new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).get("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (api_token != null) headers.put("Authorization", "Bearer " + api_token);
                headers.put("X-Localization", isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        if (method == Request.Method.POST) request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(request);
    }

    public static SweetAlertDialog showLoadingProgress(Context ctx) {
        SweetAlertDialog pDialog = new SweetAlertDialog(ctx, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText(ctx.getString(R.string.loading));
        pDialog.setCancelable(false);
        pDialog.show();
        return pDialog;
    }

    public static void showErrorAlertDialog(Context ctx, String msg) {
        showAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE, "Error...", msg);
    }

    public static void showBasicMessageAlertDialog(Context ctx, String msg) {
        showAlertDialog(ctx, SweetAlertDialog.NORMAL_TYPE, "", msg);
    }

    public static void showSuccessAlertDialog(Context ctx, String msg) {
        showAlertDialog(ctx, SweetAlertDialog.SUCCESS_TYPE, "", msg);
    }

    // Callers join messages with "<br>", so the text is read as HTML.
    private static void showAlertDialog(Context ctx, int type, String title, String msg) {
        new SweetAlertDialog(ctx, type)
                .setTitleText(title)
                .setContentText(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
                .show();
    }

    public static void showSnackBar(Activity activity, String msg) {
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    // The sign-in and sign-up screens, its callers, hold no progress bar to show or hide, so there is nothing to do.
    public static void showHideProgressBar(Context ctx, int show) {
    }

    /* The guest-cart id: made once, then read back from "PREF_UNIQUE_ID" on every call. */
    public static synchronized String obtainTempUniqueId(SharedPreferences sharedPrefs) {
        String uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            sharedPrefs.edit().putString("PREF_UNIQUE_ID", uniqueId).commit();
        }
        return uniqueId;
    }

    public static float round(float value, int decimalPlaces) {
        return new BigDecimal(Float.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).floatValue();
    }

    // The amount is shown as given ("- -" included), never parsed.
    public static void setTextWithCurrency(Context ctx, TextView tv, String amount) {
        tv.setText(amount + " KD");
    }

    public static String capitalize(String s) {
        if (isEmptyString(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /* Colours part inside tv's current text; spans set by earlier calls are kept. */
    public static void colorize_text(TextView tv, String part, int color) {
        tv.setText(colorSpan(new SpannableString(tv.getText()), part, color));
    }

    public static CharSequence colorized(String text, String word, int color) {
        return colorSpan(new SpannableString(text), word, color);
    }

    // Colours the first case-insensitive match of part; text without a match is returned as it is.
    private static Spannable colorSpan(Spannable text, String part, int color) {
        int start = isEmptyString(part) ? -1 : text.toString().toLowerCase().indexOf(part.toLowerCase());
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static void yoyo(Techniques technique, int duration, int repeat, View view) {
        YoYo.with(technique).duration(duration).repeat(repeat).playOn(view);
    }

    /* Saves bitmap to the media store for sharing; null when the store refuses it. */
    public static Uri getImageUri(Context ctx, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, "share", null);
        return path == null ? null : Uri.parse(path);
    }

    public static byte[] getFileDataFromBitmap(Context ctx, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /* "2024-03-05" -> "05 Mar 2024"; text that does not parse is returned unchanged. */
    public static String parseDateToAnotherFormat(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public static String getTodayDate() {
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    public static void openWebPage(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /* Replaces the content and adds the change to the back stack. */
    public static void goToScreen(Context ctx, Fragment fragment, Bundle bundle) {
        transaction(ctx, fragment, bundle).replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    /* Adds on top of the current content, so the screen below stays attached. */
    public static void openScreen(Context ctx, Fragment fragment, Bundle bundle) {
        transaction(ctx, fragment, bundle).add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    /* Adds on top of the current content, sliding up. */
    public static void openScreenUp(Context ctx, Fragment fragment, Bundle bundle) {
        transaction(ctx, fragment, bundle)
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    private static FragmentTransaction transaction(Context ctx, Fragment fragment, Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
    }
}
