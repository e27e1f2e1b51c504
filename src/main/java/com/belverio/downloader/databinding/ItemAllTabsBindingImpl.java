/*
 * Binds one item of the all-tabs list to a Tabs value and a selection flag. Each setter stores its
 * value, ORs in its own dirty bit (0x1 for isSelected, 0x2 for tabs), notifies the property and
 * schedules a rebind, while invalidateAll sets 0x4. executeBindings copies and clears the bits
 * under the lock, then rewrites only the views whose inputs changed. The icon, title and address
 * are rewritten when tabs or everything changed, and the title's selected state when isSelected or
 * everything changed.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.BR;
import com.belverio.downloader.R;

/**
 * Shows the tab's icon, title and address; the title is bold when isSelected.
 */
public class ItemAllTabsBindingImpl extends ItemAllTabsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the close button is placed by id, in slot 4. Slots 1 to 3 are the views
        // executeBindings writes, and slot 0 is the root, which the superclass keeps as
        // relTabMain.
        sViewsWithIds.put(R.id.img_close_tab, 4);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public ItemAllTabsBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at index 0 plus indices 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemAllTabsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.relTabMain.setTag(null);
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
                // Assigned, not ORed, so bits 0x1 and 0x2 are dropped. Nothing is lost, because
                // 0x4 is in both masks that executeBindings tests.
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
        if (BR.isSelected == variableId) {
            // The cast unboxes a Boolean: a null variable throws NullPointerException and any
            // other type throws ClassCastException.
            setIsSelected((boolean) variable);
        }
        else if (BR.tabs == variableId) {
            setTabs((com.belverio.downloader.data.Tabs) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsSelected(boolean IsSelected) {
        this.mIsSelected = IsSelected;
        synchronized(this) {
            // ORed in, so a pending 0x2 or 0x4 is kept and the next pass still covers it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isSelected);
        super.requestRebind();
    }

    @Override
    public void setTabs(@Nullable com.belverio.downloader.data.Tabs Tabs) {
        this.mTabs = Tabs;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.tabs);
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
            // Copying and clearing under the lock means a setter that runs during this pass sets a
            // fresh bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        byte[] tabsIcon = null;
        java.lang.String tabsTitle = null;
        java.lang.String tabsSiteUrl = null;
        boolean isSelected = mIsSelected;
        com.belverio.downloader.data.Tabs tabs = mTabs;

        // Mask 0x6 is tabs (0x2) or a full invalidation (0x4). For example, setIsSelected alone
        // leaves dirtyFlags at 0x1, and 0x1 & 0x6 is 0, so the icon, title and address are not
        // rewritten.
        if ((dirtyFlags & 0x6L) != 0) {
                // A null tabs leaves all three values null, and those nulls are still pushed to
                // the views below.
                if (tabs != null) {
                    // read tabs.icon, tabs.title, tabs.siteUrl
                    tabsIcon = tabs.getIcon();
                    tabsTitle = tabs.getTitle();
                    tabsSiteUrl = tabs.getSiteUrl();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            // api target 1
            com.belverio.downloader.helpers.BinderKt.bindImageFromUrl(this.mboundView1, tabsIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, tabsTitle);
            com.belverio.downloader.helpers.BinderKt.bindTabSiteUrl(this.mboundView3, tabsSiteUrl);
        }
        // Mask 0x5 is isSelected (0x1) or a full invalidation (0x4). After setTabs alone,
        // dirtyFlags is 0x2 and 0x2 & 0x5 is 0, so the selected styling stays as it was.
        if ((dirtyFlags & 0x5L) != 0) {
            // api target 1
            com.belverio.downloader.helpers.BinderKt.bindIsSelected(this.mboundView2, isSelected);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
