/*
 * Gives typed access to the views of the calendar layout. inflate builds the tree from
 * R.layout.calendar, adds it to the parent only when asked, and passes the root to bind. bind
 * looks up each required child by id and stops at the first one it cannot find. It calls the
 * private constructor only after all lookups succeed, so a returned instance never holds a null
 * field. getRoot hands back the top of the tree as a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.fenbevik.obvito.ui.views.CalendarView;
import com.fenbevik.obvito.ui.views.NestedScrollViewCustom;

import com.fenbevik.obvito.R;

public final class CalendarBinding {
  /**
   * Top of the inflated tree, typed as the LinearLayout that bind casts it to and returned
   * unchanged by getRoot.
   */
  private final LinearLayout rootView;

  public final AppBarLayout appBar;

  public final CalendarView calendarView;

  public final ImageView prevButton;

  public final ImageView nextButton;

  public final LinearLayout headerContainer;

  public final NestedScrollViewCustom scrollView;

  public final LinearLayout emptyContainer;

  public final RecyclerView rvItems;

  public final TextView titleView;

  public final Toolbar toolbar;

  public final LinearLayout llContentDate;

  /**
   * Reached only from bind, after every child lookup has returned non-null, so each public field
   * is set exactly once to a found view.
   */
  private CalendarBinding(LinearLayout rootView, AppBarLayout appBar, CalendarView calendarView,
      ImageView prevButton, ImageView nextButton, LinearLayout headerContainer,
      NestedScrollViewCustom scrollView, LinearLayout emptyContainer, RecyclerView rvItems,
      TextView titleView, Toolbar toolbar, LinearLayout llContentDate) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.calendarView = calendarView;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.headerContainer = headerContainer;
    this.scrollView = scrollView;
    this.emptyContainer = emptyContainer;
    this.rvItems = rvItems;
    this.titleView = titleView;
    this.toolbar = toolbar;
    this.llContentDate = llContentDate;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToRoot false lets a non-null parent supply layout params for the root
   * while keeping it detached until the explicit addView. When attachToParent is true the parent
   * must be non-null, or addView throws a NullPointerException. A null parent with false is
   * accepted, and the root then gets no parent-derived layout params.
   */
  public static CalendarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CalendarBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // id is reassigned before each lookup, so after a break it still names the lookup that failed.
    // For example, if appBar is found but calendarView is not, the exception reports
    // R.id.calendarView. Lookups run in field order, so only the first absent view is reported
    // even when several are missing.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.calendarPrevButton;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.calendarNextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.calendarHeaderContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.calendarScrollView;
      NestedScrollViewCustom scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.calendarEmptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.rvItems;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.calendarTitleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.llContentDate;
      LinearLayout llContentDate = ViewBindings.findChildViewById(rootView, id);
      if (llContentDate == null) {
        break missingId;
      }

      // Runs only when all eleven lookups returned non-null. The cast comes after the lookups and
      // throws ClassCastException if the layout root is not a LinearLayout.
      return new CalendarBinding((LinearLayout) rootView, appBar, calendarView, prevButton,
          nextButton, headerContainer, scrollView, emptyContainer, rvItems, titleView,
          toolbar, llContentDate);
    }
    // Resolves the numeric id to its package:type/entry name for a readable message.
    // getResourceName throws Resources.NotFoundException instead if these resources do not know
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
