/*
 * Declares the typed binding for the item_bookmark_content layout. It holds the checkbox as a
 * public field and keeps the bookmark variable that the layout's expressions read. Static
 * factories either inflate the layout or wrap a view that already exists. The concrete subclass
 * implements setBookmark and turns the stored bookmark into view content on a later binding pass.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;
import com.belverio.downloader.data.Bookmark;

/**
 * Binding for one row of the bookmark screen; checkboxSelect is shown in selection mode.
 */
public abstract class ItemBookmarkContentBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxSelect;

  /**
   * Last value given to setBookmark, read back by getBookmark and by the subclass when it rebinds.
   * It stays null until a bookmark is set.
   */
  @Bindable
  protected Bookmark mBookmark;

  protected ItemBookmarkContentBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkboxSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxSelect = checkboxSelect;
  }

  /**
   * The subclass stores the value in mBookmark and schedules a rebind, so the row's views change
   * on the next binding pass rather than during this call.
   */
  public abstract void setBookmark(@Nullable Bookmark bookmark);

  @Nullable
  public Bookmark getBookmark() {
    return mBookmark;
  }

  @NonNull
  public static ItemBookmarkContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. Passing the list's parent as root with attachToRoot
    // false gives the row layout params from that parent without adding it as a child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBookmarkContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_bookmark_content and returns the binding created for it, with the given
    // component handed to the binding.
    return ViewDataBinding.<ItemBookmarkContentBinding>inflateInternal(inflater, R.layout.item_bookmark_content, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBookmarkContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params declared on the row's root are not applied by a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBookmarkContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemBookmarkContentBinding>inflateInternal(inflater, R.layout.item_bookmark_content, null, false, component);
  }

  public static ItemBookmarkContentBinding bind(@NonNull View view) {
    // Wraps a view already inflated from item_bookmark_content instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBookmarkContentBinding bind(@NonNull View view, @Nullable Object component) {
    // The base helper returns ViewDataBinding, so the result is cast to this type.
    return (ItemBookmarkContentBinding)bind(component, view, R.layout.item_bookmark_content);
  }
}
