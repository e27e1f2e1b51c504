/*
 * Exposes the views of the activity_history layout as typed final fields so screen code can use
 * them directly. The fields mirror the bookmark screen's binding except that the list is
 * recyclerHistory. Instances are made only by the static inflate and bind methods, which give the
 * layout id to the ViewDataBinding helpers; those create the concrete subclass, which passes the
 * found views to the protected constructor. inflate creates a new view tree, while bind wraps one
 * already inflated from activity_history.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belverio.downloader.R;
import com.belverio.downloader.views.BannerAdView;

public abstract class ActivityHistoryBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxAll;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final RecyclerView recyclerHistory;

  @NonNull
  public final BannerAdView relBanner;

  @NonNull
  public final RelativeLayout relHistoryHeader;

  /**
   * Stores the views the subclass located; _localFieldCount sets how many observed fields the base
   * class tracks, and the subclass passes 0.
   */
  protected ActivityHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkboxAll, ImageView imgBack, ImageView imgDelete, TextView lblTitle,
      RecyclerView recyclerHistory, BannerAdView relBanner, RelativeLayout relHistoryHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxAll = checkboxAll;
    this.imgBack = imgBack;
    this.imgDelete = imgDelete;
    this.lblTitle = lblTitle;
    this.recyclerHistory = recyclerHistory;
    this.relBanner = relBanner;
    this.relHistoryHeader = relHistoryHeader;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, as every overload without a component argument
    // does.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is false, root only lends layout parameters and the returned tree stays
    // unattached; if true it is added to root.
    return ViewDataBinding.<ActivityHistoryBinding>inflateInternal(inflater, R.layout.activity_history, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false give a detached tree, which the caller must add to a hierarchy by
    // itself.
    return ViewDataBinding.<ActivityHistoryBinding>inflateInternal(inflater, R.layout.activity_history, null, false, component);
  }

  public static ActivityHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the helper which binding to create for view, so view has to come from
    // activity_history for the cast to hold.
    return (ActivityHistoryBinding)bind(component, view, R.layout.activity_history);
  }
}
