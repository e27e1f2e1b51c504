/*
 * Declares the typed binding for the item_downloaded_others layout. It holds two id-bearing views,
 * the checkbox and the more-options icon, plus the otherModel variable that the layout's
 * expressions read. Static factories inflate the layout or wrap an existing view. The concrete
 * subclass implements setOtherModel and fills the remaining views on a later binding pass.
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
import com.belverio.downloader.model.OtherModel;

/**
 * Binding for one downloaded other file (apk, mp3, ...); the checkbox and the more-options icon
 * take turns, as the adapter decides.
 */
public abstract class ItemDownloadedOthersBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxSelect;

  /**
   * This view is exposed because it has an id in the layout. The binding's expressions never write
   * to it, so any listener or visibility change has to come from the holder of the binding.
   */
  @NonNull
  public final ImageView imgShowMoreOption;

  /**
   * Holds the value from setOtherModel, which getOtherModel returns; it is null until a model is
   * set.
   */
  @Bindable
  protected OtherModel mOtherModel;

  protected ItemDownloadedOthersBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkboxSelect, ImageView imgShowMoreOption) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxSelect = checkboxSelect;
    this.imgShowMoreOption = imgShowMoreOption;
  }

  /**
   * The subclass stores the model and schedules a rebind, so the views update on the next binding
   * pass rather than during this call.
   */
  public abstract void setOtherModel(@Nullable OtherModel otherModel);

  @Nullable
  public OtherModel getOtherModel() {
    return mOtherModel;
  }

  @NonNull
  public static ItemDownloadedOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component. With the parent as root and attachToRoot false, the row gets
    // the parent's layout params without being added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadedOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_downloaded_others and returns the binding created for the result.
    return ViewDataBinding.<ItemDownloadedOthersBinding>inflateInternal(inflater, R.layout.item_downloaded_others, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDownloadedOthersBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so layout params declared on the root of item_downloaded_others are not
    // applied by a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadedOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDownloadedOthersBinding>inflateInternal(inflater, R.layout.item_downloaded_others, null, false, component);
  }

  public static ItemDownloadedOthersBinding bind(@NonNull View view) {
    // Binds to a view that was already inflated from item_downloaded_others rather than creating a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDownloadedOthersBinding bind(@NonNull View view, @Nullable Object component) {
    // Cast from the base ViewDataBinding that the shared helper returns.
    return (ItemDownloadedOthersBinding)bind(component, view, R.layout.item_downloaded_others);
  }
}
