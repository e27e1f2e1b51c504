/*
 * Typed access to the fragment_others layout, whose one bound view, the others list, is held as a
 * final field. All the inflate and bind statics reach ViewDataBinding's inflateInternal or bind
 * with R.layout.fragment_others to build the concrete binding, and the ones without a component
 * pass DataBindingUtil's default.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belverio.downloader.R;

/**
 * Binding for the fragment_others layout: the list of downloaded other files.
 */
public abstract class FragmentOthersBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerOthers;

  /**
   * Passed the already-found list, so the field stays fixed.
   */
  protected FragmentOthersBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerOthers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerOthers = recyclerOthers;
  }

  /**
   * With attachToRoot false the caller adds the view itself, as a Fragment's onCreateView
   * requires; root still supplies layout params.
   */
  @NonNull
  public static FragmentOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentOthersBinding>inflateInternal(inflater, R.layout.fragment_others, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOthersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, layout_ attributes on the layout's root are ignored.
    return ViewDataBinding.<FragmentOthersBinding>inflateInternal(inflater, R.layout.fragment_others, null, false, component);
  }

  public static FragmentOthersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOthersBinding bind(@NonNull View view, @Nullable Object component) {
    // Valid only for a view inflated from fragment_others; the id selects which binding is built.
    return (FragmentOthersBinding)bind(component, view, R.layout.fragment_others);
  }
}
