/*
 * Displays the bundled help page from the app's assets in a ScrollableWebView, with a floating
 * button for jumping back to the top. The fragment registers itself as the web view's scroll
 * callback, so each reported scroll toggles the button through onScrolled. The button starts
 * hidden, and a click runs ScrollToTopListener, which scrolls the page back to (0, 0).
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.misc.ScrollableWebView;

import app.storage.AppUtils;

import java.util.HashMap;

public final class HelpFragment extends Fragment implements ScrollableWebView.ScrollCallback {
    private FloatingActionButton scrollFab;
    private HashMap viewCache;

    // Show the scroll-to-top button once the page has been scrolled far enough, hide it otherwise
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // Only the vertical offset t decides: t = 599 hides the button, while t = 600 or more
        // shows it; the horizontal values are ignored.
        if (t >= 600) {
            if (scrollFab != null) {
                scrollFab.show();
            }
        } else if (scrollFab != null) {
            scrollFab.hide();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        MainActivity mainActivity = (MainActivity)this.getActivity();
        if (mainActivity != null) {
            ActionBar ab = mainActivity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.user_guide);
            }
        }

        // The web view is used without a null check after findViewById, so the layout must contain
        // this id.
        ScrollableWebView webView = (ScrollableWebView)rootView.findViewById(R.id.webview_help_fragment);
        scrollFab = rootView.findViewById(R.id.fab_scroll_help_fragment);
        // Hidden up front so the button only appears once a scroll reaches the threshold.
        if (scrollFab != null) {
            scrollFab.hide();
        }

        webView.setScrollCallback(this);
        AppUtils appUtils = AppUtils.INSTANCE;
        Context context = this.requireContext();
        webView.setBackgroundColor(appUtils.getColorCompat(context, R.color.white));
        webView.loadUrl("file:///android_asset/help.html");

        if (this.scrollFab != null) {
            this.scrollFab.setOnClickListener(new ScrollToTopListener(webView));
        }

    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
