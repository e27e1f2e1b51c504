/*
 * Turns a Photo into the contents of one item_downloaded_photos row. The image path goes to
 * bindImageFromFile for the ImageView, and the title and size go to two TextViews. setPhoto sets
 * dirty bit 0x1 and invalidateAll sets bit 0x2. executeBindings acts on either bit by rewriting
 * all three views. The flags are changed only while holding the instance lock.
 */
package com.belverio.downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.BR;
import com.belverio.downloader.R;

/**
 * Shows the photo: its image through BinderKt.bindImageFromFile, then two lines of text.
 */
public class ItemDownloadedPhotosBindingImpl extends ItemDownloadedPhotosBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.checkbox_select, 4);
        // The checkbox and the more-options icon use slots 4 and 5, after slots 0 to 3 for the
        // root and the bound views; six slots in total.
        sViewsWithIds.put(R.id.img_show_more_option, 5);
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

    public ItemDownloadedPhotosBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemDownloadedPhotosBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[5]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that was used to find this view while mapping; the other bound views are
        // cleared the same way.
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view so that a later bind on that view returns it.
        setRootTag(root);
        // Makes the first pass run even if setPhoto is never called; without a photo, null goes to
        // the image helper and both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags from all ones to the refresh bit only, which is still inside
                // the 0x3 mask that executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports a pending binding whenever any flag bit is set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only BR.photo and returns false for other ids. A non-Photo value fails the cast
        // with ClassCastException.
        if (BR.photo == variableId) {
            setPhoto((com.belverio.downloader.model.Photo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPhoto(@Nullable com.belverio.downloader.model.Photo Photo) {
        this.mPhoto = Photo;
        synchronized(this) {
            // Locked because executeBindings zeroes the flags under the same lock, and an unlocked
            // write could be lost.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners on this binding, then schedules the rebind.
        notifyPropertyChanged(BR.photo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed at field level (a count of 0 is passed up), so edits inside a Photo
        // need a new setPhoto or invalidateAll before they show.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the flags and zeroes them atomically, so a setPhoto during this pass leaves a
        // fresh bit and a new pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String photoImagePath = null;
        java.lang.String photoImageTitle = null;
        java.lang.String photoImageSize = null;
        com.belverio.downloader.model.Photo photo = mPhoto;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null photo keeps the path, title and size null, and they are still handed to
                // the views.
                if (photo != null) {
                    // read photo.imagePath, photo.imageTitle, photo.imageSize
                    photoImagePath = photo.getImagePath();
                    photoImageTitle = photo.getImageTitle();
                    photoImageSize = photo.getImageSize();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1
            com.belverio.downloader.helpers.BinderKt.bindImageFromFile(this.mboundView1, photoImagePath);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, photoImageTitle);
            // Example: setPhoto(p) makes the flags 0x1, and 0x1 & 0x3 = 1, so p's path, title and
            // size reach the image view and both text views together.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, photoImageSize);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
