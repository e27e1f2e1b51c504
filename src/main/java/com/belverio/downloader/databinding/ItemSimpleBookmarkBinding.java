/*
 * Defines the start-page bookmark binding: a nullable Bookmark kept in a protected field and
 * static factories for R.layout.item_simple_bookmark. The getter only reads the field; the
 * bookmark is written through the abstract setter, which a concrete subclass implements to store
 * it and schedule a rebind, and each overload without a component forwards to its deprecated
 * counterpart with the default component.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;
import com.belverio.downloader.data.Bookmark;

/**
 * Binding for one read-only bookmark row of the start page; the whole row is the click target.
 */
public abstract class ItemSimpleBookmarkBinding extends ViewDataBinding {
  /**
   * Assigning this directly skips the dirty flag, so the row keeps showing the old bookmark; use
   * setBookmark.
   */
  @Bindable
  protected Bookmark mBookmark;

  protected ItemSimpleBookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setBookmark(@Nullable Bookmark bookmark);

  @Nullable
  public Bookmark getBookmark() {
    return mBookmark;
  }

  @NonNull
  public static ItemSimpleBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; with true, the row is added to
    // root.
    return ViewDataBinding.<ItemSimpleBookmarkBinding>inflateInternal(inflater, R.layout.item_simple_bookmark, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSimpleBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and unattached; the caller adds getRoot() to a container.
    return ViewDataBinding.<ItemSimpleBookmarkBinding>inflateInternal(inflater, R.layout.item_simple_bookmark, null, false, component);
  }

  public static ItemSimpleBookmarkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSimpleBookmarkBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated bookmark row rather than inflating a new one.
    return (ItemSimpleBookmarkBinding)bind(component, view, R.layout.item_simple_bookmark);
  }
}
