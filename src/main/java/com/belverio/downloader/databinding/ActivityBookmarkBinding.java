/*
 * Exposes the views of the activity_bookmark layout as typed final fields, so screen code can use
 * them without looking each one up by id. Instances come only from the static inflate and bind
 * methods, which pass the layout id to the ViewDataBinding helpers. Those helpers build the
 * concrete subclass, and it hands the located views to the protected constructor. The inflate
 * variants create a new view tree, while bind wraps a tree already inflated from the same layout.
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

public abstract class ActivityBookmarkBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxAll;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final RecyclerView recyclerBookmark;

  @NonNull
  public final BannerAdView relBanner;

  @NonNull
  public final RelativeLayout relHistoryHeader;

  /**
   * Stores each view the subclass has already found; _localFieldCount tells the base class how
   * many observed fields to track, and the subclass passes 0.
   */
  protected ActivityBookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkboxAll, ImageView imgBack, ImageView imgDelete, TextView lblTitle,
      RecyclerView recyclerBookmark, BannerAdView relBanner, RelativeLayout relHistoryHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxAll = checkboxAll;
    this.imgBack = imgBack;
    this.imgDelete = imgDelete;
    this.lblTitle = lblTitle;
    this.recyclerBookmark = recyclerBookmark;
    this.relBanner = relBanner;
    this.relHistoryHeader = relHistoryHeader;
  }

  @NonNull
  public static ActivityBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component argument forward DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the tree comes back
    // unattached; with true it is added to root.
    return ViewDataBinding.<ActivityBookmarkBinding>inflateInternal(inflater, R.layout.activity_bookmark, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return a detached tree, so the caller must add getRoot() to a view
    // hierarchy itself.
    return ViewDataBinding.<ActivityBookmarkBinding>inflateInternal(inflater, R.layout.activity_bookmark, null, false, component);
  }

  public static ActivityBookmarkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBookmarkBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the helper which binding to build for view, so view must come from
    // activity_bookmark for this cast to hold.
    return (ActivityBookmarkBinding)bind(component, view, R.layout.activity_bookmark);
  }
}
