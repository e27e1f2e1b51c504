/*
 * Exposes the views of the activity_download_path_chooser layout as typed final fields: two
 * checkboxes with their folder icons, the path row and its label, the back and select-path icons,
 * the header and the banner. Callers obtain an instance only through the static inflate and bind
 * methods. These hand the layout id to the ViewDataBinding helpers, which create the concrete
 * subclass, and that subclass passes the located views to the protected constructor. inflate
 * builds a new view tree, while bind wraps one that was already inflated from this layout.
 * Overloads without a component argument use DataBindingUtil's default component.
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

import com.belverio.downloader.R;
import com.belverio.downloader.views.BannerAdView;

public abstract class ActivityDownloadPathChooserBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxPrivateFolder;

  @NonNull
  public final CheckBox checkboxPublicFolder;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgPrivateFolder;

  @NonNull
  public final ImageView imgPublicFolder;

  @NonNull
  public final ImageView imgSelectPath;

  @NonNull
  public final TextView lblDownloadPath;

  @NonNull
  public final BannerAdView relBanner;

  @NonNull
  public final RelativeLayout relChoosePath;

  @NonNull
  public final RelativeLayout relDownloadLocationHeader;

  /**
   * Each argument is a view the subclass already found; the fields are final and set only here, so
   * they keep pointing at the same views for the life of the binding.
   */
  protected ActivityDownloadPathChooserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox checkboxPrivateFolder, CheckBox checkboxPublicFolder,
      ImageView imgBack, ImageView imgPrivateFolder, ImageView imgPublicFolder,
      ImageView imgSelectPath, TextView lblDownloadPath, BannerAdView relBanner,
      RelativeLayout relChoosePath, RelativeLayout relDownloadLocationHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxPrivateFolder = checkboxPrivateFolder;
    this.checkboxPublicFolder = checkboxPublicFolder;
    this.imgBack = imgBack;
    this.imgPrivateFolder = imgPrivateFolder;
    this.imgPublicFolder = imgPublicFolder;
    this.imgSelectPath = imgSelectPath;
    this.lblDownloadPath = lblDownloadPath;
    this.relBanner = relBanner;
    this.relChoosePath = relChoosePath;
    this.relDownloadLocationHeader = relDownloadLocationHeader;
  }

  @NonNull
  public static ActivityDownloadPathChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so this overload and the four-argument one inflate the
    // same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDownloadPathChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root still provides layout parameters but the returned tree is
    // not added to it; when true it is added.
    return ViewDataBinding.<ActivityDownloadPathChooserBinding>inflateInternal(inflater, R.layout.activity_download_path_chooser, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDownloadPathChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDownloadPathChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with false returns an unattached tree that the caller has to place
    // into a hierarchy, for example through setContentView(getRoot()).
    return ViewDataBinding.<ActivityDownloadPathChooserBinding>inflateInternal(inflater, R.layout.activity_download_path_chooser, null, false, component);
  }

  public static ActivityDownloadPathChooserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDownloadPathChooserBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which binding to build for view, so view must have been inflated from
    // activity_download_path_chooser for the cast to succeed.
    return (ActivityDownloadPathChooserBinding)bind(component, view, R.layout.activity_download_path_chooser);
  }
}
