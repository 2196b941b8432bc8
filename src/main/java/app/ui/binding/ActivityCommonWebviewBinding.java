/*
 * Holds typed references to the views of the activity_common_webview layout, so callers can use
 * them without looking each one up by id. A caller gets an instance through inflate, which builds
 * a detached view tree from that layout, or through bind, which takes a tree that is already
 * inflated. bind resolves each required child by id in a fixed order and passes every reference to
 * the private constructor. All fields are final and set once, so an instance stays tied to the
 * tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the web view screen: the header bar, the refreshable web view and the bottom navigation bar.
 */
public final class ActivityCommonWebviewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot; bind requires the view it is given to be
   * a LinearLayout.
   */
  private final LinearLayout rootView;

  public final ConstraintLayout headerLayout;

  public final TextView titleText;

  public final TextView closeText;

  public final TextView contactText;

  public final ImageView closeButton;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final WebView webView;

  public final LinearLayout navigationBar;

  public final ImageView backButton;

  public final ImageView forwardButton;

  public final ImageView reloadButton;

  private ActivityCommonWebviewBinding(LinearLayout rootView, ConstraintLayout headerLayout,
      TextView titleText, TextView closeText, TextView contactText, ImageView closeButton,
      SwipeRefreshLayout swipeRefreshLayout, WebView webView, LinearLayout navigationBar,
      ImageView backButton, ImageView forwardButton, ImageView reloadButton) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.closeText = closeText;
    this.contactText = contactText;
    this.closeButton = closeButton;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.webView = webView;
    this.navigationBar = navigationBar;
    this.backButton = backButton;
    this.forwardButton = forwardButton;
    this.reloadButton = reloadButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the tree comes back unattached and the root's layout parameters
   * from XML are not applied until a caller adds it somewhere. The result then goes through bind,
   * so a missing id fails here too.
   */
  public static ActivityCommonWebviewBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_common_webview, null, false));
  }

  /**
   * rootView must be a LinearLayout that holds every id below, or the cast at the end throws
   * ClassCastException. Lookups run top to bottom and stop at the first absent view, so only that
   * one is reported even when several are missing.
   */
  public static ActivityCommonWebviewBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.closeText;
      TextView closeText = ViewBindings.findChildViewById(rootView, id);
      if (closeText == null) {
        break missingId;
      }

      id = R.id.contactText;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      LinearLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      ImageView reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      return new ActivityCommonWebviewBinding((LinearLayout) rootView, headerLayout, titleText,
          closeText, contactText, closeButton, swipeRefreshLayout, webView, navigationBar,
          backButton, forwardButton, reloadButton);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, and
    // the message carries it. For example, if the web view is absent, the name ends in id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
