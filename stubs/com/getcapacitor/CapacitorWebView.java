/* Stand-in for the bridge library's web view, which holds the bridge that it belongs to. */
package com.getcapacitor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CapacitorWebView extends WebView {
  private Bridge bridge;

  public CapacitorWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBridge(Bridge bridge) {
    this.bridge = bridge;
  }
}
