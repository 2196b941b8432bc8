/*
 * Gives typed access to the pager layout's views. inflate loads R.layout.pager and passes the root
 * to bind. bind resolves ten children by id in a fixed order, with contentLayout as the exception:
 * it is taken as the root itself. A failed lookup throws a NullPointerException that names the id.
 * When every step succeeds, all twelve views, root included, are handed to the private
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;

public final class PagerBinding {
  private final RelativeLayout rootView;

  public final AppBarLayout appBar;

  public final Button actionButton;

  public final LinearLayout tabContainer;

  public final ImageView prevButton;

  public final ImageView nextButton;

  public final LinearLayout footerContainer;

  public final ViewPager viewPager;

  public final RelativeLayout headerLayout;

  /**
   * Set to the root itself, so contentLayout and getRoot() are one object, and rootView and
   * contentLayout receive the same reference.
   */
  public final RelativeLayout contentLayout;

  public final TextView titleView;

  public final Toolbar toolbar;

  private PagerBinding(RelativeLayout rootView, AppBarLayout appBar, Button actionButton,
      LinearLayout tabContainer, ImageView prevButton, ImageView nextButton,
      LinearLayout footerContainer, ViewPager viewPager, RelativeLayout headerLayout,
      RelativeLayout contentLayout, TextView titleView, Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.actionButton = actionButton;
    this.tabContainer = tabContainer;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.footerContainer = footerContainer;
    this.viewPager = viewPager;
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating detached still lets a non-null parent supply the root's layout params.
   * attachToParent true with a null parent throws at addView.
   */
  public static PagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PagerBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // The id is assigned before each lookup, so a break reports that lookup. For example, a
    // missing viewPager yields the resource name of R.id.viewPager even though six views were
    // found before it.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.pagerPrevButton;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.pagerNextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pagerFooterContainer;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // This cast sits between the headerLayout and titleView lookups. A root that is not a
      // RelativeLayout throws ClassCastException here, before titleView or toolbar are checked.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.pagerTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all ten lookups and the root cast have succeeded, so no constructor
      // argument is null.
      return new PagerBinding((RelativeLayout) rootView, appBar, actionButton, tabContainer,
          prevButton, nextButton, footerContainer, viewPager, headerLayout, contentLayout,
          titleView, toolbar);
    }
    // Turns the failing id into its resource name for the message. getResourceName throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
