/*
 * Gives typed access to the form layout's views, with the root typed as a RelativeLayout. inflate
 * loads R.layout.form, optionally attaches it to a parent, and delegates to bind. bind resolves
 * nine required children in a fixed order and builds an instance only when every one is present.
 * Otherwise it throws a NullPointerException that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;

public final class FormBinding {
  /**
   * Root of the form tree, held with the RelativeLayout type and exposed through getRoot.
   */
  private final RelativeLayout rootView;

  public final AppBarLayout appBar;

  public final Button saveButton;

  public final EditText inputField;

  public final ImageView scanButton;

  public final LinearLayout formContainer;

  public final LinearLayout footerContainer;

  public final RecyclerView listView;

  public final RecyclerView suggestionList;

  public final Toolbar toolbar;

  private FormBinding(RelativeLayout rootView, AppBarLayout appBar, Button saveButton,
      EditText inputField, ImageView scanButton, LinearLayout formContainer,
      LinearLayout footerContainer, RecyclerView listView, RecyclerView suggestionList,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.saveButton = saveButton;
    this.inputField = inputField;
    this.scanButton = scanButton;
    this.formContainer = formContainer;
    this.footerContainer = footerContainer;
    this.listView = listView;
    this.suggestionList = suggestionList;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The root is always inflated detached and added by hand, so a non-null parent still supplies
   * its layout params. Passing true with a null parent fails at addView with a
   * NullPointerException.
   */
  public static FormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FormBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // Checks run in this order, so if both saveButton and toolbar were absent, only
    // R.id.saveButton appears in the message. The id stays assigned to the failing lookup when the
    // block is left.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.inputField;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.scanButton;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.formContainer;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.formFooterContainer;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.formListView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.suggestionList;
      RecyclerView suggestionList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All nine lookups have succeeded here. The RelativeLayout cast of the root is the last
      // check and throws ClassCastException if the layout's top element has another type.
      return new FormBinding((RelativeLayout) rootView, appBar, saveButton, inputField, scanButton,
          formContainer, footerContainer, listView, suggestionList, toolbar);
    }
    // getResourceName gives the readable name of the failing id and throws
    // Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
