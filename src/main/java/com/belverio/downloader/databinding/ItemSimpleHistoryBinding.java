/*
 * Defines the start-page history binding: a nullable History kept in a protected field and static
 * factories for R.layout.item_simple_history. The getter only reads the field; the entry is
 * written through the abstract setter, which a concrete subclass implements to store it and
 * schedule a rebind, and each overload without a component forwards to its deprecated counterpart
 * with the default component.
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
import com.belverio.downloader.data.History;

/**
 * Binding for one read-only history row of the start page; the whole row is the click target.
 */
public abstract class ItemSimpleHistoryBinding extends ViewDataBinding {
  /**
   * Assigning this directly skips the dirty flag, so the row keeps its old content; use
   * setHistory.
   */
  @Bindable
  protected History mHistory;

  protected ItemSimpleHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHistory(@Nullable History history);

  @Nullable
  public History getHistory() {
    return mHistory;
  }

  @NonNull
  public static ItemSimpleHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; with true, the row is added to
    // root.
    return ViewDataBinding.<ItemSimpleHistoryBinding>inflateInternal(inflater, R.layout.item_simple_history, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSimpleHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSimpleHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and unattached; the caller adds getRoot() to a container.
    return ViewDataBinding.<ItemSimpleHistoryBinding>inflateInternal(inflater, R.layout.item_simple_history, null, false, component);
  }

  public static ItemSimpleHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSimpleHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated history row rather than inflating a new one.
    return (ItemSimpleHistoryBinding)bind(component, view, R.layout.item_simple_history);
  }
}
