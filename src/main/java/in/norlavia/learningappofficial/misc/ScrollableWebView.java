/*
 * A WebView that passes every scroll offset change to an optional callback after the base class
 * has handled it. It reports new and old left and top values. Its three constructors match
 * WebView's, so it can be created in code or from XML.
 */
package in.norlavia.learningappofficial.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class ScrollableWebView extends WebView {
  private ScrollableWebView.ScrollCallback callback;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      // The callback is read once into a local, so a single call uses one reference throughout.
      ScrollableWebView.ScrollCallback scrollCallback = this.callback;
      if(scrollCallback != null) {
        scrollCallback.onScrolled(l, t, oldl, oldt);
      }
    }

    /**
     * Only one callback is kept, and each call replaces it. Passing null stops forwarding.
     */
    public final void setScrollCallback(ScrollableWebView.ScrollCallback callback) {
      this.callback = callback;
    }

    public ScrollableWebView(Context context) {
      super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    public interface ScrollCallback {
      void onScrolled(int left, int top, int oldLeft, int oldTop);
    }
}
