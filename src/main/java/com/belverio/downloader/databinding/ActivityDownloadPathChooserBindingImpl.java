/*
 * Builds the download location screen binding by resolving ten views once and handing them up to
 * ActivityDownloadPathChooserBinding. The static table gives each view id a slot in the array that
 * mapBindings fills while walking the tree under root; slot 0 is the root itself. With no layout
 * variables, the rebind cycle only tracks one flag: invalidateAll sets it and schedules a rebind,
 * and executeBindings clears it without changing any view.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;

public class ActivityDownloadPathChooserBindingImpl extends ActivityDownloadPathChooserBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each slot here must match an index read in the private constructor and stay below the 11
        // passed to mapBindings; for example rel_choose_path fills slot 7, which the constructor
        // passes as relChoosePath.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rel_download_location_header, 1);
        sViewsWithIds.put(R.id.img_back, 2);
        sViewsWithIds.put(R.id.checkbox_private_folder, 3);
        sViewsWithIds.put(R.id.img_private_folder, 4);
        sViewsWithIds.put(R.id.checkbox_public_folder, 5);
        sViewsWithIds.put(R.id.img_public_folder, 6);
        sViewsWithIds.put(R.id.rel_choose_path, 7);
        sViewsWithIds.put(R.id.lbl_download_path, 8);
        sViewsWithIds.put(R.id.img_select_path, 9);
        sViewsWithIds.put(R.id.rel_banner, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ActivityDownloadPathChooserBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots are the root at index 0 plus the ten ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityDownloadPathChooserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the parent constructor, not slot order: slot 3 becomes
        // checkboxPrivateFolder and slot 5 becomes checkboxPublicFolder.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (com.belverio.downloader.views.BannerAdView) bindings[10]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            );
        // The root has no id entry, so it comes from slot 0 of the array.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // After the root tag is cleared, this stores the binding on root so a later lookup on that
        // view finds this instance.
        setRootTag(root);
        // Marks the binding dirty, which makes the first scheduled pass call executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Any nonzero flag value means a rebind is still pending.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag, because no expressions are bound to these views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
