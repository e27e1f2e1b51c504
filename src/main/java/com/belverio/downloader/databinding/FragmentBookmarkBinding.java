/*
 * Typed access to the fragment_bookmark layout, holding its ad frame and bookmark list as final
 * fields. Every inflate and bind static ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.fragment_bookmark, which builds the concrete binding; the overloads without a component
 * pass DataBindingUtil's default one.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belverio.downloader.R;

/**
 * Binding for the fragment_bookmark layout: the bookmark list of the start page, and the ad space shown in its place when the list is empty.
 */
public abstract class FragmentBookmarkBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout nativeAdBookmark;

  @NonNull
  public final RecyclerView recyclerBookmark;

  /**
   * Views come in already found, so the fields are fixed for the binding's life.
   */
  protected FragmentBookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout nativeAdBookmark, RecyclerView recyclerBookmark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nativeAdBookmark = nativeAdBookmark;
    this.recyclerBookmark = recyclerBookmark;
  }

  /**
   * root supplies layout params; pass attachToRoot false where the caller adds the view itself, as
   * a Fragment's onCreateView must.
   */
  @NonNull
  public static FragmentBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBookmarkBinding>inflateInternal(inflater, R.layout.fragment_bookmark, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout's own root layout_ attributes are not applied as layout params.
    return ViewDataBinding.<FragmentBookmarkBinding>inflateInternal(inflater, R.layout.fragment_bookmark, null, false, component);
  }

  public static FragmentBookmarkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBookmarkBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_bookmark; the layout id tells the
    // mapper which binding to create.
    return (FragmentBookmarkBinding)bind(component, view, R.layout.fragment_bookmark);
  }
}
