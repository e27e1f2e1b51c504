/*
 * Gives code that shows the photo list a typed handle on fragment_photos: a final recyclerPhotos
 * field, plus static methods that either inflate the layout or bind a tree that is already
 * inflated. Overloads without a component pass DataBindingUtil.getDefaultComponent() on to their
 * component-taking versions. Those versions call ViewDataBinding's inflateInternal or bind with
 * R.layout.fragment_photos, so the layout id decides which concrete binding is built.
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
 * Binding for the fragment_photos layout: the list of downloaded photos.
 */
public abstract class FragmentPhotosBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerPhotos;

  /**
   * Receives the list view already located by the subclass. _localFieldCount goes to the base
   * class unchanged and sets how many observables it tracks.
   */
  protected FragmentPhotosBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerPhotos) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerPhotos = recyclerPhotos;
  }

  @NonNull
  public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component can be null when none was ever set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root. With false, root only supplies
    // layout params.
    return ViewDataBinding.<FragmentPhotosBinding>inflateInternal(inflater, R.layout.fragment_photos, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and no attach, so the caller must add the returned root to a view tree
    // itself.
    return ViewDataBinding.<FragmentPhotosBinding>inflateInternal(inflater, R.layout.fragment_photos, null, false, component);
  }

  public static FragmentPhotosBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPhotosBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentPhotosBinding)bind(component, view, R.layout.fragment_photos);
  }
}
