/*
 * Builds the history screen binding by locating its views once and handing them to
 * ActivityHistoryBinding. The static table gives each view id a slot in the array that mapBindings
 * fills while walking the tree under root, with the root in slot 0. Having no layout variables,
 * the rebind cycle uses one flag: invalidateAll sets it and requests a rebind, and executeBindings
 * clears it and changes no view.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.R;

public class ActivityHistoryBindingImpl extends ActivityHistoryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots must agree with the indexes the private constructor reads and stay below the 8
        // given to mapBindings; for example recycler_history fills slot 6, which becomes
        // recyclerHistory.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rel_history_header, 1);
        sViewsWithIds.put(R.id.img_back, 2);
        sViewsWithIds.put(R.id.lbl_title, 3);
        sViewsWithIds.put(R.id.checkbox_all, 4);
        sViewsWithIds.put(R.id.img_delete, 5);
        sViewsWithIds.put(R.id.recycler_history, 6);
        sViewsWithIds.put(R.id.rel_banner, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ActivityHistoryBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots are the root at index 0 plus the seven table ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (com.belverio.downloader.views.BannerAdView) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            );
        // The root RelativeLayout is not in the id table, so it is read from slot 0.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Once the root's tag is cleared, this records the binding on root so a later lookup on
        // that view returns it.
        setRootTag(root);
        // Marks the binding dirty so the first scheduled pass runs executeBindings.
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
                // Any nonzero value means bindings are still pending.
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
            // Resetting the flag is the whole pass, since no expressions are bound.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
