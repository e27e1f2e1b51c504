/*
 * Declares the typed binding for the item_downloaded_video layout. It exposes the checkbox and the
 * more-options icon and holds the video variable that the layout's expressions read. Static
 * factories inflate the layout or wrap an existing view. The subclass implements setVideo and
 * fills the thumbnail and two text views on a later binding pass.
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
import com.belverio.downloader.model.Video;

/**
 * Binding for one downloaded video; the checkbox and the more-options icon take turns, as the
 * adapter decides.
 */
public abstract class ItemDownloadedVideoBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxSelect;

  /**
   * Exposed because it has an id. The binding itself never writes to it, so listeners and
   * visibility are set by the caller.
   */
  @NonNull
  public final ImageView imgShowMoreOption;

  /**
   * Value from the last setVideo, returned by getVideo and read on each binding pass; it is null
   * until set.
   */
  @Bindable
  protected Video mVideo;

  protected ItemDownloadedVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkboxSelect, ImageView imgShowMoreOption) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxSelect = checkboxSelect;
    this.imgShowMoreOption = imgShowMoreOption;
  }

  /**
   * The subclass stores the video and schedules a rebind, so the views change on the next binding
   * pass rather than during this call.
   */
  public abstract void setVideo(@Nullable Video video);

  @Nullable
  public Video getVideo() {
    return mVideo;
  }

  @NonNull
  public static ItemDownloadedVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component. Giving the parent with attachToRoot false applies the parent's
    // layout params without attaching the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadedVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_downloaded_video and returns the binding created for it.
    return ViewDataBinding.<ItemDownloadedVideoBinding>inflateInternal(inflater, R.layout.item_downloaded_video, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDownloadedVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params on the root of item_downloaded_video are not
    // applied by a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadedVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDownloadedVideoBinding>inflateInternal(inflater, R.layout.item_downloaded_video, null, false, component);
  }

  public static ItemDownloadedVideoBinding bind(@NonNull View view) {
    // Wraps an already inflated item_downloaded_video view instead of inflating another.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDownloadedVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // Cast needed because the helper returns the base ViewDataBinding.
    return (ItemDownloadedVideoBinding)bind(component, view, R.layout.item_downloaded_video);
  }
}
