/*
 * Fills a history row from a DateWiseHistory and a bookmark flag using three dirty bits: 0x1 for a
 * new entry, 0x2 for a new flag and 0x4 for invalidateAll. Each setter stores its value, ORs in
 * its bit, notifies property listeners and requests a rebind; executeBindings then takes and
 * clears the bits under the lock and updates only the views whose inputs changed. The entry's
 * image, title and URL go to the icon and two text views, and the flag goes to
 * imgHistoryAddBookmark through BinderKt.bindIsBookmarked.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.BR;
import com.belverio.downloader.R;

/**
 * Shows the history entry, and the bookmark icon from isBookmarked (which the adapter sets from a
 * background coroutine; the rebind it requests runs on the main thread).
 */
public class ItemHistoryContentBindingImpl extends ItemHistoryContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the checkbox is found by id, at index 5; indices 1 to 4 are the views the layout
        // marks for binding, and 0 is the root.
        sViewsWithIds.put(R.id.checkbox_select, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public ItemHistoryContentBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemHistoryContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 5 is the checkbox and index 4 the bookmark image; the base stores them in its
        // public fields.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.ImageView) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // imgHistoryAddBookmark is only assigned inside the super constructor, so its tag can be
        // cleared only after that call.
        this.imgHistoryAddBookmark.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls in both masks in executeBindings (0x5 and 0x6), so a full invalidation
                // refreshes every view.
                mDirtyFlags = 0x4L;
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
        if (BR.dateWiseHistory == variableId) {
            setDateWiseHistory((com.belverio.downloader.model.DateWiseHistory) variable);
        }
        else if (BR.isBookmarked == variableId) {
            // The cast unboxes, so a null or non-Boolean value here throws instead of being
            // ignored.
            setIsBookmarked((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDateWiseHistory(@Nullable com.belverio.downloader.model.DateWiseHistory DateWiseHistory) {
        this.mDateWiseHistory = DateWiseHistory;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.dateWiseHistory);
        super.requestRebind();
    }

    @Override
    public void setIsBookmarked(boolean IsBookmarked) {
        this.mIsBookmarked = IsBookmarked;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isBookmarked);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means a setter that runs during
            // this pass sets a fresh bit and schedules another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        byte[] dateWiseHistoryImage = null;
        java.lang.String dateWiseHistoryMainTitle = null;
        java.lang.String dateWiseHistorySiteUrl = null;
        com.belverio.downloader.model.DateWiseHistory dateWiseHistory = mDateWiseHistory;
        boolean isBookmarked = mIsBookmarked;

        // 0x5 matches a new entry or a full invalidation; a null entry leaves all three values
        // null, so the views are cleared rather than skipped.
        if ((dirtyFlags & 0x5L) != 0) {
                if (dateWiseHistory != null) {
                    // read dateWiseHistory.image, dateWiseHistory.mainTitle, dateWiseHistory.siteUrl
                    dateWiseHistoryImage = dateWiseHistory.getImage();
                    dateWiseHistoryMainTitle = dateWiseHistory.getMainTitle();
                    dateWiseHistorySiteUrl = dateWiseHistory.getSiteUrl();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // api target 1
            com.belverio.downloader.helpers.BinderKt.bindImageFromUrl(this.mboundView1, dateWiseHistoryImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dateWiseHistoryMainTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dateWiseHistorySiteUrl);
        }
        // 0x6 matches a flag change or a full invalidation. Example: setIsBookmarked(true) alone
        // leaves flags 0x2; 0x2 & 0x5 is 0, so only the bookmark icon is rebound.
        if ((dirtyFlags & 0x6L) != 0) {
            // api target 1
            com.belverio.downloader.helpers.BinderKt.bindIsBookmarked(this.imgHistoryAddBookmark, isBookmarked);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
