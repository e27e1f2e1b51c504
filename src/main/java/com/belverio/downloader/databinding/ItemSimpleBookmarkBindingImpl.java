/*
 * Shows a Bookmark in a start-page row using two dirty bits: 0x1 when setBookmark runs and 0x2 for
 * invalidateAll. setBookmark stores the value, ORs in its bit, notifies listeners and requests a
 * rebind; executeBindings takes and clears the flags under the lock and, when either bit is set,
 * reads the image, main title and site URL from the bookmark and pushes them into the icon and two
 * text views.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.BR;
import com.belverio.downloader.R;

/**
 * Shows the bookmark: its image through BinderKt.bindImageFromUrl, then two lines of text.
 */
public class ItemSimpleBookmarkBindingImpl extends ItemSimpleBookmarkBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No view is looked up by id; mapBindings places the icon, title and URL views at indices
        // 1 to 3.
        sViewsWithIds = null;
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

    public ItemSimpleBookmarkBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four entries: the LinearLayout root at 0 and the three bound views after it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemSimpleBookmarkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the all-ones starting flags become just 0x2.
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
        if (BR.bookmark == variableId) {
            // A value of another type throws ClassCastException; null is stored and clears the row
            // on the next bind.
            setBookmark((com.belverio.downloader.data.Bookmark) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBookmark(@Nullable com.belverio.downloader.data.Bookmark Bookmark) {
        this.mBookmark = Bookmark;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bookmark);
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
            // Copying and zeroing the flags in one locked step keeps a setBookmark call made
            // during this pass from being lost; it sets a new bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        byte[] bookmarkImage = null;
        java.lang.String bookmarkMainTitle = null;
        java.lang.String bookmarkSiteUrl = null;
        com.belverio.downloader.data.Bookmark bookmark = mBookmark;

        // 0x3 matches either bit; for example flags 0x1 after setBookmark give 0x1 & 0x3 = 0x1.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null bookmark all three values stay null, so the image and both texts are
                // reset rather than left showing the previous bookmark.
                if (bookmark != null) {
                    // read bookmark.image, bookmark.mainTitle, bookmark.siteUrl
                    bookmarkImage = bookmark.getImage();
                    bookmarkMainTitle = bookmark.getMainTitle();
                    bookmarkSiteUrl = bookmark.getSiteUrl();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1
            com.belverio.downloader.helpers.BinderKt.bindImageFromUrl(this.mboundView1, bookmarkImage);
            // The text calls sit in the same block as the image, so the three views change
            // together.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, bookmarkMainTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, bookmarkSiteUrl);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
