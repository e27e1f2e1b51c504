/*
 * Declares the typed binding for the item_downloading layout, with six public view fields and
 * factories that inflate the layout or wrap an existing view. No variable is declared, so no model
 * value reaches these views through a binding pass. Text, progress, checkbox state and click
 * handling all have to be applied directly through the fields by the code that holds the binding.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;

/**
 * Binding for one running download (Pump or M3U8): the adapters fill the title, progress,
 * size and status themselves; imgCancelDownload cancels, checkboxSelect selects.
 */
public abstract class ItemDownloadingBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxSelect;

  /**
   * Has no behaviour inside the binding; a cancel action only exists if a listener is attached to
   * this view from outside.
   */
  @NonNull
  public final ImageView imgCancelDownload;

  /**
   * Written only from outside; the binding holds no value that it could copy into this view.
   */
  @NonNull
  public final TextView lblDownloadingSize;

  @NonNull
  public final TextView lblDownloadingStatus;

  @NonNull
  public final TextView lblDownloadingTitle;

  /**
   * The binding never sets this bar's value or range; they come from the layout and from callers.
   */
  @NonNull
  public final ProgressBar progressDownloading;

  /**
   * Each view is stored once in a final field, so the references stay fixed for the life of the
   * binding.
   */
  protected ItemDownloadingBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkboxSelect, ImageView imgCancelDownload, TextView lblDownloadingSize, TextView lblDownloadingStatus, TextView lblDownloadingTitle, ProgressBar progressDownloading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxSelect = checkboxSelect;
    this.imgCancelDownload = imgCancelDownload;
    this.lblDownloadingSize = lblDownloadingSize;
    this.lblDownloadingStatus = lblDownloadingStatus;
    this.lblDownloadingTitle = lblDownloadingTitle;
    this.progressDownloading = progressDownloading;
  }

  @NonNull
  public static ItemDownloadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. Passing the parent with attachToRoot false gives the row the
    // parent's layout params without attaching it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates item_downloading and returns the binding created for the new view tree.
    return ViewDataBinding.<ItemDownloadingBinding>inflateInternal(inflater, R.layout.item_downloading, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDownloadingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params on the layout's root are not applied by a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDownloadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDownloadingBinding>inflateInternal(inflater, R.layout.item_downloading, null, false, component);
  }

  public static ItemDownloadingBinding bind(@NonNull View view) {
    // Wraps a view already inflated from item_downloading, so its six views can be reached through
    // the fields.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDownloadingBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast because the base helper returns ViewDataBinding.
    return (ItemDownloadingBinding)bind(component, view, R.layout.item_downloading);
  }
}
