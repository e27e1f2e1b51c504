/*
 * Defines the history row binding: two views handed in at construction, a DateWiseHistory and a
 * bookmark flag kept in protected fields, and static factories for R.layout.item_history_content.
 * Getters only read the fields; writes go through the abstract setters, which a concrete subclass
 * implements to store the value and schedule a rebind. Every factory overload without a component
 * forwards to its deprecated counterpart with DataBindingUtil.getDefaultComponent().
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;
import com.belverio.downloader.model.DateWiseHistory;

/**
 * Binding for one history row; imgHistoryAddBookmark shows whether the site is bookmarked, and
 * checkboxSelect takes its place in selection mode.
 */
public abstract class ItemHistoryContentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxSelect;

  @NonNull
  public final ImageView imgHistoryAddBookmark;

  /**
   * Assigning this field directly marks nothing dirty, so the views keep the old entry; go through
   * setDateWiseHistory.
   */
  @Bindable
  protected DateWiseHistory mDateWiseHistory;

  /**
   * False until setIsBookmarked is called.
   */
  @Bindable
  protected boolean mIsBookmarked;

  /**
   * The two views are stored as given; _localFieldCount is the number of observable fields the
   * base tracks, and the subclass passes 0.
   */
  protected ItemHistoryContentBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkboxSelect, ImageView imgHistoryAddBookmark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxSelect = checkboxSelect;
    this.imgHistoryAddBookmark = imgHistoryAddBookmark;
  }

  public abstract void setDateWiseHistory(@Nullable DateWiseHistory dateWiseHistory);

  @Nullable
  public DateWiseHistory getDateWiseHistory() {
    return mDateWiseHistory;
  }

  public abstract void setIsBookmarked(boolean isBookmarked);

  public boolean getIsBookmarked() {
    return mIsBookmarked;
  }

  @NonNull
  public static ItemHistoryContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoryContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; with true, the inflated row is
    // added to root.
    return ViewDataBinding.<ItemHistoryContentBinding>inflateInternal(inflater, R.layout.item_history_content, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHistoryContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoryContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller must place getRoot() in a container
    // itself.
    return ViewDataBinding.<ItemHistoryContentBinding>inflateInternal(inflater, R.layout.item_history_content, null, false, component);
  }

  public static ItemHistoryContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHistoryContentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from item_history_content instead of inflating a new one.
    return (ItemHistoryContentBinding)bind(component, view, R.layout.item_history_content);
  }
}
