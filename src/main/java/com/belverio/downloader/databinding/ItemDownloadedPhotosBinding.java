/*
 * Declares the typed binding for the item_downloaded_photos layout. It exposes the checkbox and
 * the more-options icon, the two views with ids, and holds the photo variable read by the layout's
 * expressions. Static factories inflate the layout or attach to an existing view. The subclass
 * implements setPhoto and fills the image and text views on a later binding pass.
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
import com.belverio.downloader.model.Photo;

/**
 * Binding for one downloaded photo; the checkbox and the more-options icon take turns, as the
 * adapter decides.
 */
public abstract class ItemDownloadedPhotosBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxSelect;

  /**
   * Public because it has an id in the layout. No binding expression writes to it, so clicks and
   * visibility are handled by whoever holds the binding.
   */
  @NonNull
  public final ImageView imgShowMoreOption;

  /**
   * Stores the value passed to setPhoto and is read by getPhoto and by each binding pass; it is
   * null before the first set.
   */
  @Bindable
  protected Photo mPhoto;

  protected ItemDownloadedPhotosBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkboxSelect, ImageView imgShowMoreOption) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxSelect = checkboxSelect;
    this.imgShowMoreOption = imgShowMoreOption;
  }

  /**
   * The subclass keeps the photo and requests a rebind, so the views change on the next binding
   * pass rather than during this call.
   */
  public abstract void setPhoto(@Nullable Photo photo);

  @Nullable
  public Photo getPhoto() {
    return mPhoto;
  }

  @NonNull
  public static ItemDownloadedPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. A parent passed with attachToRoot false lends its layout params
    // without adding the view as a child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadedPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_downloaded_photos and returns the binding created for it.
    return ViewDataBinding.<ItemDownloadedPhotosBinding>inflateInternal(inflater, R.layout.item_downloaded_photos, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDownloadedPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params on the layout's root are not applied by a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadedPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDownloadedPhotosBinding>inflateInternal(inflater, R.layout.item_downloaded_photos, null, false, component);
  }

  public static ItemDownloadedPhotosBinding bind(@NonNull View view) {
    // Returns a binding for a view already inflated from item_downloaded_photos.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDownloadedPhotosBinding bind(@NonNull View view, @Nullable Object component) {
    // The shared helper's return type is ViewDataBinding, hence the cast.
    return (ItemDownloadedPhotosBinding)bind(component, view, R.layout.item_downloaded_photos);
  }
}
