/*
 * Binds the downloading row by collecting its six id-bearing views and RelativeLayout root into an
 * array and passing the views to the base constructor; setVariable stores nothing and
 * executeBindings touches no view, so the only state is one dirty bit. The constructor's
 * invalidateAll sets that bit and requests a rebind, executeBindings clears it, and
 * hasPendingBindings is true only in between.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;

/**
 * Layout with no variables and no expressions, so binding only clears the dirty flag.
 */
public class ItemDownloadingBindingImpl extends ItemDownloadingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each id maps to its index in the array that mapBindings fills; index 0 is the root, so
        // ids start at 1 and the array needs 7 entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.lbl_downloading_title, 1);
        sViewsWithIds.put(R.id.progress_downloading, 2);
        sViewsWithIds.put(R.id.lbl_downloading_size, 3);
        sViewsWithIds.put(R.id.lbl_downloading_status, 4);
        sViewsWithIds.put(R.id.checkbox_select, 5);
        sViewsWithIds.put(R.id.img_cancel_download, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ItemDownloadingBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemDownloadingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views go to the base in parameter order, not index order: checkbox 5, cancel image
        // 6, size 3, status 4, title 1, progress bar 2; the leading 0 means no observable fields
        // are tracked.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns instead of ORing, so the all-ones starting flags drop to the single bit 0x1.
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
