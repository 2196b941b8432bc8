/*
 * Binds the category detail screen: a LinearLayout root holding a toolbar, a BarChart from the
 * charting library, a progress bar, a RecyclerView list and a FrameLayout used as a loading
 * overlay. inflate builds the tree against the given parent and binds it. bind resolves the five
 * ids in order and fails on the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;
import com.github.mikephil.charting.charts.BarChart;

/**
 * Views of the category detail screen: the bar chart over the list of entries.
 */
public final class FragmentCategoryDetailBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final BarChart barChart;

  /**
   * progressBar and loadingView are separate required views, so bind fails if either is absent.
   */
  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  public final FrameLayout loadingView;

  private FragmentCategoryDetailBinding(LinearLayout rootView, Toolbar toolbar, BarChart barChart,
      ProgressBar progressBar, RecyclerView recyclerView, FrameLayout loadingView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.barChart = barChart;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.loadingView = loadingView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with parent for layout parameters but never attaches during inflation. With
   * attachToParent true the root is added afterwards, which requires a non-null parent.
   */
  public static FragmentCategoryDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_category_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up toolbar, barChart, progressBar, recyclerView and loadingView in that order. For a
   * layout missing recyclerView, the message names id/recyclerView and loadingView is never looked
   * up.
   */
  public static FragmentCategoryDetailBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.barChart;
      BarChart barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      return new FragmentCategoryDetailBinding((LinearLayout) rootView, toolbar, barChart,
          progressBar, recyclerView, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
