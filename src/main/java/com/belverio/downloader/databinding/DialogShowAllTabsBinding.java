/*
 * Exposes the views of the dialog_show_all_tabs layout as typed final fields and holds a
 * ShowAllTabsViewModel that the concrete subclass sets. Instances come only from the static
 * inflate and bind methods, which pass the layout id to the ViewDataBinding helpers; those build
 * the subclass, and it hands the found views to the protected constructor. inflate creates a new
 * view tree, while bind wraps one already inflated from this layout. Overloads without a component
 * argument use DataBindingUtil's default component.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belverio.downloader.R;
import com.belverio.downloader.viewmodels.ShowAllTabsViewModel;

public abstract class DialogShowAllTabsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgAddTab;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDeleteAllTab;

  /**
   * Root of the layout; the subclass takes it from slot 0, not from an id lookup.
   */
  @NonNull
  public final LinearLayout linearRoot;

  @NonNull
  public final RecyclerView recyclerAllTabs;

  /**
   * Starts null and is written only by the subclass's setViewModel; getViewModel returns it
   * unchanged.
   */
  @Bindable
  protected ShowAllTabsViewModel mViewModel;

  /**
   * Stores the views the subclass located; the view model is not passed here and stays null until
   * setViewModel runs.
   */
  protected DialogShowAllTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgAddTab, ImageView imgBack, ImageView imgDeleteAllTab, LinearLayout linearRoot,
      RecyclerView recyclerAllTabs) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAddTab = imgAddTab;
    this.imgBack = imgBack;
    this.imgDeleteAllTab = imgDeleteAllTab;
    this.linearRoot = linearRoot;
    this.recyclerAllTabs = recyclerAllTabs;
  }

  /**
   * The subclass also calls this from setVariable when the variable id is BR.viewModel.
   */
  public abstract void setViewModel(@Nullable ShowAllTabsViewModel viewModel);

  @Nullable
  public ShowAllTabsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DialogShowAllTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogShowAllTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root supplies only layout parameters and the tree is returned
    // unattached; with true it is added to root.
    return ViewDataBinding.<DialogShowAllTabsBinding>inflateInternal(inflater, R.layout.dialog_show_all_tabs, root, attachToRoot, component);
  }

  @NonNull
  public static DialogShowAllTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogShowAllTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return a detached tree, which the caller must place into a window or
    // hierarchy itself.
    return ViewDataBinding.<DialogShowAllTabsBinding>inflateInternal(inflater, R.layout.dialog_show_all_tabs, null, false, component);
  }

  public static DialogShowAllTabsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogShowAllTabsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects which binding to build for view, so view must come from
    // dialog_show_all_tabs for the cast to hold.
    return (DialogShowAllTabsBinding)bind(component, view, R.layout.dialog_show_all_tabs);
  }
}
