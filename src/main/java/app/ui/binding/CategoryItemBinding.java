/*
 * Binds one row of the category edit list: a FrameLayout root over two LinearLayouts, background
 * and viewForeground, plus the icon, name and sort image. inflate takes the list's parent for
 * layout parameters and binds the new row. bind checks the five required ids in order before
 * building the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one row of the category edit list: icon, name and the drag handle on viewForeground,
 * which swipes move over background.
 */
public final class CategoryItemBinding {
  private final FrameLayout rootView;

  /**
   * Both layers are required ids, so bind fails if either one is absent, even when the other row
   * views exist.
   */
  public final LinearLayout background;

  public final LinearLayout viewForeground;

  public final ImageView icon;

  public final TextView name;

  public final ImageView imageSort;

  private CategoryItemBinding(FrameLayout rootView, LinearLayout background,
      LinearLayout viewForeground, ImageView icon, TextView name, ImageView imageSort) {
    this.rootView = rootView;
    this.background = background;
    this.viewForeground = viewForeground;
    this.icon = icon;
    this.name = name;
    this.imageSort = imageSort;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is always told not to attach. With attachToParent true the root is then added
   * through addView, which needs a non-null parent.
   */
  public static CategoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout. Of background, viewForeground, icon, name and imageSort,
   * checked in that order, the first one that is absent is the one named in the exception.
   */
  public static CategoryItemBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.viewForeground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.imageSort;
      ImageView imageSort = ViewBindings.findChildViewById(rootView, id);
      if (imageSort == null) {
        break missingId;
      }

      return new CategoryItemBinding((FrameLayout) rootView, background, viewForeground, icon, name,
          imageSort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
