/*
 * Plays one video inline by loading the embed page for the videoID argument into a WebView with
 * JavaScript turned on.
 */
package net.brivaria.sumafruits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Inline player for ProductDetails' fl_youtube: a WebView on the embed page of the "videoID"
 * argument.
 */
public class YoutubeFragment extends Fragment {

    public YoutubeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.youtube_screen, container, false);
        WebView wv_youtube = v.findViewById(R.id.wv_youtube);
        // The embed page's player needs JavaScript to run.
        wv_youtube.getSettings().setJavaScriptEnabled(true);
        wv_youtube.setWebChromeClient(new WebChromeClient());
        // Without arguments the id is empty, and the bare embed path is loaded.
        String videoID = getArguments() != null ? getArguments().getString("videoID") : "";
        wv_youtube.loadUrl("https://www.youtube.com/embed/" + videoID);
        return v;
    }
}
