/*
 * Toolbar page that loads a given URL into a WebView. show stores the URL before the base show
 * adds the fragment, so onCreateView finds it when the view is inflated; dismissing needs no extra
 * cleanup.
 */
package app.locationtracker.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import vvv.locationtracker.R;

public class HtmlDocFragment extends BaseToolbarFragment {
  private String url;

  public void show(FragmentActivity fm, int titleRes, String url) {
    this.url = url;
    super.show(fm, R.layout.fragment_html_doc, titleRes);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.inflateContent(inflater, container, savedInstanceState);
    ((WebView)rootView.findViewById(R.id.htmlContent)).loadUrl(url);
    return rootView;
  }

  @Override
  void onBeforeDismiss() { }
}
