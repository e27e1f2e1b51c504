/*
 * Declares the views that settings code reaches directly, the SettingViewModel variable, and the
 * static entry points that inflate or bind fragment_setting. A concrete subclass calls the
 * protected constructor with views it has already located, so all eighteen view fields are final
 * and set once. setViewModel is left to the subclass, while getViewModel here only returns the
 * stored reference. Each inflate or bind overload without a component fills in
 * DataBindingUtil.getDefaultComponent() and delegates to its component-taking twin, which passes
 * R.layout.fragment_setting to ViewDataBinding.
 */
package com.belverio.downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;
import com.belverio.downloader.viewmodels.SettingViewModel;

/**
 * Binding for the settings screen: every row the fragment listens to, and the viewModel whose
 * stored settings the rows show.
 */
public abstract class FragmentSettingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView lblClearCache;

  @NonNull
  public final TextView lblClearHistory;

  @NonNull
  public final TextView lblFeedback;

  @NonNull
  public final TextView lblHowToUse;

  @NonNull
  public final TextView lblPrivacyPolicy;

  @NonNull
  public final TextView lblRateOurApp;

  @NonNull
  public final TextView lblShareApp;

  @NonNull
  public final TextView lblUserAgreement;

  @NonNull
  public final LinearLayout linearCheckForUpdate;

  @NonNull
  public final LinearLayout linearHomepage;

  @NonNull
  public final LinearLayout linearLanguage;

  @NonNull
  public final LinearLayout linearSearchEngine;

  @NonNull
  public final RelativeLayout relDownloadLocation;

  @NonNull
  public final SwitchCompat switchBlockAds;

  @NonNull
  public final SwitchCompat switchDownloadWifi;

  @NonNull
  public final SwitchCompat switchIncognitoOn;

  @NonNull
  public final SwitchCompat switchSavePassword;

  @Bindable
  protected SettingViewModel mViewModel;

  /**
   * Arguments are positional, so the subclass's super call must list the views in exactly this
   * order. Swapping two views of the same type, such as two switches, would compile but bind the
   * wrong views. _localFieldCount goes to the base class as the number of observables to track.
   */
  protected FragmentSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgBack, TextView lblClearCache, TextView lblClearHistory, TextView lblFeedback, TextView lblHowToUse, TextView lblPrivacyPolicy, TextView lblRateOurApp, TextView lblShareApp, TextView lblUserAgreement, LinearLayout linearCheckForUpdate, LinearLayout linearHomepage, LinearLayout linearLanguage, LinearLayout linearSearchEngine, RelativeLayout relDownloadLocation, SwitchCompat switchBlockAds, SwitchCompat switchDownloadWifi, SwitchCompat switchIncognitoOn, SwitchCompat switchSavePassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.lblClearCache = lblClearCache;
    this.lblClearHistory = lblClearHistory;
    this.lblFeedback = lblFeedback;
    this.lblHowToUse = lblHowToUse;
    this.lblPrivacyPolicy = lblPrivacyPolicy;
    this.lblRateOurApp = lblRateOurApp;
    this.lblShareApp = lblShareApp;
    this.lblUserAgreement = lblUserAgreement;
    this.linearCheckForUpdate = linearCheckForUpdate;
    this.linearHomepage = linearHomepage;
    this.linearLanguage = linearLanguage;
    this.linearSearchEngine = linearSearchEngine;
    this.relDownloadLocation = relDownloadLocation;
    this.switchBlockAds = switchBlockAds;
    this.switchDownloadWifi = switchDownloadWifi;
    this.switchIncognitoOn = switchIncognitoOn;
    this.switchSavePassword = switchSavePassword;
  }

  /**
   * Implemented by the concrete binding, which stores the model, sets a dirty bit and schedules a
   * rebind.
   */
  public abstract void setViewModel(@Nullable SettingViewModel viewModel);

  @Nullable
  public SettingViewModel getViewModel() {
    // Returns the stored model only. Nothing is read from it here.
    return mViewModel;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component can be null when none was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root. When it is false, root only
    // supplies layout params for the new root view.
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add the returned root view to a
    // tree itself.
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, null, false, component);
  }

  public static FragmentSettingBinding bind(@NonNull View view) {
    // Binds a view tree that was already inflated from fragment_setting, instead of inflating a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Passing the layout id lets data binding pick the binding class built for this view. The cast
    // then narrows that result to this type.
    return (FragmentSettingBinding)bind(component, view, R.layout.fragment_setting);
  }
}
