/*
 * Fills the settings screen from a SettingViewModel. The constructor maps 25 views out of the
 * inflated root, hands eighteen of them to FragmentSettingBinding, keeps the six plain text views
 * it writes to, and then marks everything dirty. setViewModel, or setVariable with BR.viewModel,
 * stores the model, sets a dirty bit and asks for a rebind. executeBindings then takes and clears
 * the bits under the lock, reads the model's current settings value and version, and writes them
 * to text views and switches. Bit 0x1 means the model changed and 0x2 means a full invalidation;
 * either one leads to the same full pass.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.BR;
import com.belverio.downloader.R;

/**
 * Shows the settings row of viewModel.settings (its current value; the fragment sets viewModel
 * again on each emission) and the app version. Nothing is shown for fields still null.
 */
public class FragmentSettingBindingImpl extends FragmentSettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the views listed here are placed by id, in slots 11 to 24. Slots 1 to 10 hold the
        // views executeBindings writes to and have no entry here, and slot 0 holds the root.
        sViewsWithIds.put(R.id.img_back, 11);
        sViewsWithIds.put(R.id.rel_download_location, 12);
        sViewsWithIds.put(R.id.linear_homepage, 13);
        sViewsWithIds.put(R.id.linear_search_engine, 14);
        sViewsWithIds.put(R.id.linear_language, 15);
        sViewsWithIds.put(R.id.lbl_clear_history, 16);
        sViewsWithIds.put(R.id.lbl_clear_cache, 17);
        sViewsWithIds.put(R.id.lbl_how_to_use, 18);
        sViewsWithIds.put(R.id.lbl_rate_our_app, 19);
        sViewsWithIds.put(R.id.lbl_user_agreement, 20);
        sViewsWithIds.put(R.id.lbl_privacy_policy, 21);
        sViewsWithIds.put(R.id.lbl_share_app, 22);
        sViewsWithIds.put(R.id.lbl_feedback, 23);
        sViewsWithIds.put(R.id.linear_check_for_update, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView9;
    @NonNull
    private final android.widget.TextView mboundView10;

    public FragmentSettingBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is one more than the highest slot index, 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 registers no observables with the base class. A new settings value therefore
        // reaches the views only after setViewModel or invalidateAll sets a dirty bit.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[7]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // The switches were already assigned by the super call, so their mapping tags are cleared
        // through those fields rather than through new locals.
        this.switchDownloadWifi.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.switchBlockAds.setTag(null);
        this.switchSavePassword.setTag(null);
        this.switchIncognitoOn.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        // Stores this binding on the root view, so a later bind or DataBindingUtil.getBinding on
        // that view returns this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier 0x1 is dropped. Nothing is lost, because
                // executeBindings treats 0x1 and 0x2 alike under mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and leaves the binding untouched. For this id, a value that
        // is not a SettingViewModel throws ClassCastException at the cast, while null is stored
        // as-is.
        if (BR.viewModel == variableId) {
            setViewModel((com.belverio.downloader.viewmodels.SettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.belverio.downloader.viewmodels.SettingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORed in, so a pending 0x2 from invalidateAll survives.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding for BR.viewModel, then schedules executeBindings. The
        // views themselves change only when that pass runs.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered for observation, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setViewModel arriving during this pass sets
        // a fresh bit and triggers another pass, instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.belverio.downloader.data.Setting> viewModelSettings = null;
        com.belverio.downloader.data.Setting viewModelSettingsGetValue = null;
        java.lang.String viewModelCurrentVersion = null;
        java.lang.String downloadLocation = null;
        java.lang.String homePage = null;
        java.lang.String searchEngine = null;
        java.lang.String selectedLanguage = null;
        boolean isPrivateFolder = false;
        boolean downloadOverWifi = false;
        boolean isBlockAds = false;
        boolean savePassword = false;
        boolean incognitoOn = false;
        // Read once into a local, so the whole pass works on one model even if setViewModel
        // replaces it meanwhile.
        com.belverio.downloader.viewmodels.SettingViewModel viewModel = mViewModel;

        // 0x3 covers both bits. For example, after setViewModel alone dirtyFlags is 0x1, and 0x1 &
        // 0x3 is non-zero, so everything is read.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settings, viewModel.currentVersion
                    viewModelSettings = viewModel.getSettings();
                    viewModelCurrentVersion = viewModel.getCurrentVersion();
                }
                // Null chain: a null model leaves settings null, and a LiveData with no value yet
                // returns null. Either way every string below stays null and every boolean stays
                // false.
                if (viewModelSettings != null) {
                    // read viewModel.settings.getValue()
                    viewModelSettingsGetValue = viewModelSettings.getValue();
                }
                if (viewModelSettingsGetValue != null) {
                    downloadLocation = viewModelSettingsGetValue.getDownloadLocation();
                    homePage = viewModelSettingsGetValue.getHomePage();
                    searchEngine = viewModelSettingsGetValue.getSearchEngine();
                    selectedLanguage = viewModelSettingsGetValue.getSelectedLanguage();
                    // safeUnbox turns a null Boolean into false. For example, if isBlockAds()
                    // returns null, isBlockAds becomes false and switchBlockAds is shown unchecked
                    // instead of throwing.
                    isPrivateFolder = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSettingsGetValue.isPrivateFolder());
                    downloadOverWifi = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSettingsGetValue.getDownloadOverWifi());
                    isBlockAds = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSettingsGetValue.isBlockAds());
                    savePassword = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSettingsGetValue.getSavePassword());
                    incognitoOn = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSettingsGetValue.getIncognitoOn());
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, downloadLocation);
            com.belverio.downloader.helpers.BinderKt.bindIsPrivateFolder(this.mboundView2, isPrivateFolder);
            // The library setChecked calls the switch only when its state differs, so rebinding an
            // unchanged value does not fire the switch's change listener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchDownloadWifi, downloadOverWifi);
            com.belverio.downloader.helpers.BinderKt.bindIsOn(this.switchDownloadWifi, downloadOverWifi);
            // TextViewBindingAdapter.setText skips the write when the text is unchanged. A null
            // value leaves the view empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, homePage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, searchEngine);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchBlockAds, isBlockAds);
            com.belverio.downloader.helpers.BinderKt.bindIsOn(this.switchBlockAds, isBlockAds);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchSavePassword, savePassword);
            com.belverio.downloader.helpers.BinderKt.bindIsOn(this.switchSavePassword, savePassword);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchIncognitoOn, incognitoOn);
            com.belverio.downloader.helpers.BinderKt.bindIsOn(this.switchIncognitoOn, incognitoOn);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, selectedLanguage);
            // The version is read from the model itself, not from settings, so it still shows
            // while the settings value is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, viewModelCurrentVersion);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
