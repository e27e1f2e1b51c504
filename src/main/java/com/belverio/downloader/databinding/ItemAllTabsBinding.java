/*
 * Holds the two views that item code reaches directly and the two variables, isSelected and tabs,
 * that drive the item's content. It also offers the static ways to inflate or bind item_all_tabs.
 * The concrete subclass supplies both setters, which store the value and schedule a rebind, while
 * the getters here only return what was last stored. Each overload without a component passes
 * DataBindingUtil.getDefaultComponent() on to its component-taking twin.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;
import com.belverio.downloader.data.Tabs;

/**
 * Binding for one tab of the all-tabs grid: relTabMain (the root) selects the tab, imgCloseTab
 * closes it. getTabs carries no @Nullable, as TabsAdapter passes it on to a non-null parameter.
 */
public abstract class ItemAllTabsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgCloseTab;

  @NonNull
  public final RelativeLayout relTabMain;

  @Bindable
  protected boolean mIsSelected;

  /**
   * Null until setTabs runs, so getTabs returns null before the first bind.
   */
  @Bindable
  protected Tabs mTabs;

  /**
   * Receives views already located in the inflated tree. The fields are final, so these views
   * cannot be swapped after construction.
   */
  protected ItemAllTabsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgCloseTab, RelativeLayout relTabMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgCloseTab = imgCloseTab;
    this.relTabMain = relTabMain;
  }

  public abstract void setIsSelected(boolean isSelected);

  public boolean getIsSelected() {
    return mIsSelected;
  }

  public abstract void setTabs(@Nullable Tabs tabs);

  public Tabs getTabs() {
    return mTabs;
  }

  @NonNull
  public static ItemAllTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAllTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new tree is added to root. When it is false, root only
    // supplies layout params.
    return ViewDataBinding.<ItemAllTabsBinding>inflateInternal(inflater, R.layout.item_all_tabs, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAllTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAllTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root to a list or other tree
    // itself.
    return ViewDataBinding.<ItemAllTabsBinding>inflateInternal(inflater, R.layout.item_all_tabs, null, false, component);
  }

  public static ItemAllTabsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAllTabsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets data binding pick which binding class to build for this view before the
    // cast narrows it.
    return (ItemAllTabsBinding)bind(component, view, R.layout.item_all_tabs);
  }
}
