/*
 * Click handler that scrolls the web view given at construction back to its top-left origin,
 * position (0, 0), on every click.
 */
package app.fragments;

import android.view.View;

import in.norlavia.learningappofficial.misc.ScrollableWebView;

final class ScrollToTopListener implements View.OnClickListener {
    final ScrollableWebView webView;

    @Override
    public final void onClick(View view) {
        this.webView.scrollTo(0, 0);
    }

    ScrollToTopListener(ScrollableWebView webView) {
        this.webView = webView;
    }
}
