/*
 * Opens the payment page passed under the "payurl" argument in a WebView with JavaScript and DOM
 * storage turned on. A spinner shows while the page loads, and a reload button loads the same URL
 * again. Both the toolbar back control and the device back key go to Home instead of popping the
 * back stack.
 */
package net.brivaria.sumafruits;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PaymentFragment extends Fragment {
    private FragmentTransaction fragmentTransaction;

    FragmentManager fragmentManager;
    Context ctx;
    View v;
    ProgressBar pb_spinner;
    Button btn_reload;

    String payurl,json_url,content,title,context,language;
    ProgressDialog pd;
    TextView toolbarTextView;
    TextView tv_content;

    FrameLayout fl_back,fl_search,fl_back_right,fl_drawer;

    /**
     * Every resume shows the back control and hides the right-side back and search controls.
     */
    @Override
    public void onResume() {
        super.onResume();

        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_back.setVisibility(View.VISIBLE);

        fl_back_right = getActivity().findViewById(R.id.fl_back_right);
        fl_back_right.setVisibility(View.GONE);

        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_search.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.payment_screen, container, false);

        ctx = getActivity();
        fragmentManager = getFragmentManager();


        if (getArguments() != null) {
            payurl = getArguments().getString("payurl");


            Log.d("DEBUGAPI", "payurl  >>> "+payurl);
        }




        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.payment_caps));

        fl_back = getActivity().findViewById(R.id.fl_back);

        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_drawer.setVisibility(View.GONE);

        final WebView browser = v.findViewById(R.id.webview);
        pb_spinner = v.findViewById(R.id.pb_spinner);
        btn_reload = v.findViewById(R.id.btn_reload);




        // The spinner appears on progress updates and is hidden once progress reaches 100.
        browser.setWebChromeClient(new WebChromeClient() {
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {

                if (mProgress == null) {

                    pb_spinner.setVisibility(View.VISIBLE);

                }

                if (progress == 100) {

                    pb_spinner.setVisibility(View.GONE);

                }

            }
        });


        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        browser.setWebViewClient(new WebViewClient());
        // Clearing the cache and history keeps an earlier session's pages and back entries from
        // being reused.
        browser.clearCache(true);
        browser.clearHistory();
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setDomStorageEnabled(true);


        // Without a URL argument nothing is loaded and the WebView stays blank.
        if(!AppHelper.isEmptyString(payurl)){
            browser.loadUrl(payurl);
        }


        fl_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Navigate to Home ...
                AppHelper.goToScreen(ctx, new Home(),null);

            }
        });

        btn_reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                browser.loadUrl(payurl);

            }
        });


        setupBackKeyListener();

        return v;
    }

    /**
     * The root view must be focusable and focused to receive key events. A back press opens Home,
     * and every other key event is consumed as well because both branches return true.
     */
    private void setupBackKeyListener() {
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    AppHelper.openScreen(ctx, new Home(), null);

                    return true;
                }
                else {

                    return true;
                }

            }
        });

    }

}
