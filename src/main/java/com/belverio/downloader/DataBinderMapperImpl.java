/*
 * Connects Android layout resources to their generated binding classes for the androidx data
 * binding library. A static table turns each of twenty R.layout ids into a local constant from 1
 * to 20. getDataBinder switches on that constant, checks that the root view's tag equals the
 * matching "layout/<name>_0" string, and only then builds the corresponding *BindingImpl.
 * getLayoutId maps a tag string back to its R.layout id, and convertBrIdToString turns BR numbers
 * into property names. Both use lookup holders that are filled once during static initialisation
 * and never changed. collectDependencies supplies the library's base-adapters mapper alongside
 * this one.
 */
package com.belverio.downloader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belverio.downloader.databinding.ActivityBookmarkBindingImpl;
import com.belverio.downloader.databinding.ActivityDownloadPathChooserBindingImpl;
import com.belverio.downloader.databinding.ActivityHistoryBindingImpl;
import com.belverio.downloader.databinding.DialogShowAllTabsBindingImpl;
import com.belverio.downloader.databinding.FragmentBookmarkBindingImpl;
import com.belverio.downloader.databinding.FragmentHistoryBindingImpl;
import com.belverio.downloader.databinding.FragmentOthersBindingImpl;
import com.belverio.downloader.databinding.FragmentPhotosBindingImpl;
import com.belverio.downloader.databinding.FragmentSettingBindingImpl;
import com.belverio.downloader.databinding.FragmentVideoBindingImpl;
import com.belverio.downloader.databinding.ItemAllTabsBindingImpl;
import com.belverio.downloader.databinding.ItemBookmarkContentBindingImpl;
import com.belverio.downloader.databinding.ItemDownloadedOthersBindingImpl;
import com.belverio.downloader.databinding.ItemDownloadedPhotosBindingImpl;
import com.belverio.downloader.databinding.ItemDownloadedVideoBindingImpl;
import com.belverio.downloader.databinding.ItemDownloadingBindingImpl;
import com.belverio.downloader.databinding.ItemHistoryContentBindingImpl;
import com.belverio.downloader.databinding.ItemHistoryHeaderBindingImpl;
import com.belverio.downloader.databinding.ItemSimpleBookmarkBindingImpl;
import com.belverio.downloader.databinding.ItemSimpleHistoryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key. Callers
   * therefore treat 0 as "layout not handled by this mapper", so no layout may be given 0.
   */
  private static final int LAYOUT_ACTIVITYBOOKMARK = 1;

  private static final int LAYOUT_ACTIVITYDOWNLOADPATHCHOOSER = 2;

  private static final int LAYOUT_ACTIVITYHISTORY = 3;

  private static final int LAYOUT_DIALOGSHOWALLTABS = 4;

  private static final int LAYOUT_FRAGMENTBOOKMARK = 5;

  private static final int LAYOUT_FRAGMENTHISTORY = 6;

  private static final int LAYOUT_FRAGMENTOTHERS = 7;

  private static final int LAYOUT_FRAGMENTPHOTOS = 8;

  private static final int LAYOUT_FRAGMENTSETTING = 9;

  private static final int LAYOUT_FRAGMENTVIDEO = 10;

  private static final int LAYOUT_ITEMALLTABS = 11;

  private static final int LAYOUT_ITEMBOOKMARKCONTENT = 12;

  private static final int LAYOUT_ITEMDOWNLOADEDOTHERS = 13;

  private static final int LAYOUT_ITEMDOWNLOADEDPHOTOS = 14;

  private static final int LAYOUT_ITEMDOWNLOADEDVIDEO = 15;

  private static final int LAYOUT_ITEMDOWNLOADING = 16;

  private static final int LAYOUT_ITEMHISTORYCONTENT = 17;

  private static final int LAYOUT_ITEMHISTORYHEADER = 18;

  private static final int LAYOUT_ITEMSIMPLEBOOKMARK = 19;

  private static final int LAYOUT_ITEMSIMPLEHISTORY = 20;

  /**
   * Keyed by R.layout resource id, with the local LAYOUT_* constant as the value. The capacity of
   * 20 matches the number of entries put in the static block below. The table is only read after
   * class initialisation.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(20);

  static {
    // Each layout needs four matching pieces: an entry here, its own LAYOUT_* constant, a case in
    // getDataBinder, and a tag entry in InnerLayoutIdLookup. Missing any of them makes that layout
    // either return null or fail its tag check.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bookmark, LAYOUT_ACTIVITYBOOKMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_download_path_chooser, LAYOUT_ACTIVITYDOWNLOADPATHCHOOSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history, LAYOUT_ACTIVITYHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_show_all_tabs, LAYOUT_DIALOGSHOWALLTABS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bookmark, LAYOUT_FRAGMENTBOOKMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history, LAYOUT_FRAGMENTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_others, LAYOUT_FRAGMENTOTHERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photos, LAYOUT_FRAGMENTPHOTOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video, LAYOUT_FRAGMENTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_all_tabs, LAYOUT_ITEMALLTABS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_bookmark_content, LAYOUT_ITEMBOOKMARKCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_downloaded_others, LAYOUT_ITEMDOWNLOADEDOTHERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_downloaded_photos, LAYOUT_ITEMDOWNLOADEDPHOTOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_downloaded_video, LAYOUT_ITEMDOWNLOADEDVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_downloading, LAYOUT_ITEMDOWNLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_history_content, LAYOUT_ITEMHISTORYCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_history_header, LAYOUT_ITEMHISTORYHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_bookmark, LAYOUT_ITEMSIMPLEBOOKMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_history, LAYOUT_ITEMSIMPLEHISTORY);
  }

  /**
   * Builds the binding for a layout with a single root view. For example, R.layout.fragment_video
   * maps to 10 and lands in case LAYOUT_FRAGMENTVIDEO. That case needs the tag
   * "layout/fragment_video_0" and returns a new FragmentVideoBindingImpl. Any other tag throws
   * IllegalArgumentException, and an id not in the table returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId comes back as 0, which skips the whole block below and falls through to
    // the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so an untagged root of any mapped layout fails here
      // with RuntimeException and no binding is constructed.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBOOKMARK: {
          // Calling equals on the literal means a tag that is not a String simply fails the
          // comparison instead of throwing ClassCastException. It then ends up in the
          // IllegalArgumentException below.
          if ("layout/activity_bookmark_0".equals(tag)) {
            return new ActivityBookmarkBindingImpl(component, view);
          }
          // The message includes the tag that was received, so a layout inflated from the wrong
          // resource can be told apart from one with a stale tag.
          throw new IllegalArgumentException("The tag for activity_bookmark is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDOWNLOADPATHCHOOSER: {
          if ("layout/activity_download_path_chooser_0".equals(tag)) {
            return new ActivityDownloadPathChooserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_download_path_chooser is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHISTORY: {
          if ("layout/activity_history_0".equals(tag)) {
            return new ActivityHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_history is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSHOWALLTABS: {
          if ("layout/dialog_show_all_tabs_0".equals(tag)) {
            return new DialogShowAllTabsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_show_all_tabs is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBOOKMARK: {
          if ("layout/fragment_bookmark_0".equals(tag)) {
            return new FragmentBookmarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bookmark is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORY: {
          if ("layout/fragment_history_0".equals(tag)) {
            return new FragmentHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOTHERS: {
          if ("layout/fragment_others_0".equals(tag)) {
            return new FragmentOthersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_others is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTOS: {
          if ("layout/fragment_photos_0".equals(tag)) {
            return new FragmentPhotosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photos is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new FragmentSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEO: {
          if ("layout/fragment_video_0".equals(tag)) {
            return new FragmentVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALLTABS: {
          if ("layout/item_all_tabs_0".equals(tag)) {
            return new ItemAllTabsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_all_tabs is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBOOKMARKCONTENT: {
          if ("layout/item_bookmark_content_0".equals(tag)) {
            return new ItemBookmarkContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bookmark_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDOWNLOADEDOTHERS: {
          if ("layout/item_downloaded_others_0".equals(tag)) {
            return new ItemDownloadedOthersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_downloaded_others is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDOWNLOADEDPHOTOS: {
          if ("layout/item_downloaded_photos_0".equals(tag)) {
            return new ItemDownloadedPhotosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_downloaded_photos is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDOWNLOADEDVIDEO: {
          if ("layout/item_downloaded_video_0".equals(tag)) {
            return new ItemDownloadedVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_downloaded_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDOWNLOADING: {
          if ("layout/item_downloading_0".equals(tag)) {
            return new ItemDownloadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_downloading is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYCONTENT: {
          if ("layout/item_history_content_0".equals(tag)) {
            return new ItemHistoryContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYHEADER: {
          if ("layout/item_history_header_0".equals(tag)) {
            return new ItemHistoryHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLEBOOKMARK: {
          if ("layout/item_simple_bookmark_0".equals(tag)) {
            return new ItemSimpleBookmarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_bookmark is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLEHISTORY: {
          if ("layout/item_simple_history_0".equals(tag)) {
            return new ItemSimpleHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_history is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, because every one of the
    // twenty constants has a case that either returns or throws.
    return null;
  }

  /**
   * Handles layouts that have several root views. Every path here either returns null or throws,
   * because no layout in this mapper is built from a views array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // The null and empty guard must come before views[0] is read; without it an empty array would
    // throw ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only views[0] is checked for a tag, and only for mapped layouts. An unmapped id skips the
    // check even when the tag is null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Works in the opposite direction to getDataBinder, from tag string to R.layout id. For example,
   * "layout/item_downloading_0" gives R.layout.item_downloading.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same "not found" value that an unknown tag produces below.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // tmpVal is checked for null before the ternary unboxes it to int, which avoids a
    // NullPointerException for tags missing from the map.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Resolves a BR id to its property name through InnerBrLookup; for example, 5 gives
   * "isBookmarked", matching BR.isBookmarked.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for keys it lacks, so any id outside 0 to 11 yields null rather
    // than an error.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list on each call. The only element is the base-adapters mapper, and
   * capacity 1 matches that single add.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested static class, so under Java's class-initialisation rules its table is built
   * the first time convertBrIdToString touches it, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * The twelve entries must keep the same number-to-name pairs as the constants in BR; a
     * mismatch would make convertBrIdToString report the wrong property name.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bookmark");
      sKeys.put(2, "dateWiseHistory");
      sKeys.put(3, "headerTitle");
      sKeys.put(4, "history");
      sKeys.put(5, "isBookmarked");
      sKeys.put(6, "isSelected");
      sKeys.put(7, "otherModel");
      sKeys.put(8, "photo");
      sKeys.put(9, "tabs");
      sKeys.put(10, "video");
      sKeys.put(11, "viewModel");
    }
  }

  /**
   * Maps each root-view tag string to its R.layout id for getLayoutId. It is also built on first
   * use because it sits in its own static nested class.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The keys here are the same literals that getDataBinder compares against, so renaming a tag
     * means changing both places together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

    static {
      sKeys.put("layout/activity_bookmark_0", R.layout.activity_bookmark);
      sKeys.put("layout/activity_download_path_chooser_0", R.layout.activity_download_path_chooser);
      sKeys.put("layout/activity_history_0", R.layout.activity_history);
      sKeys.put("layout/dialog_show_all_tabs_0", R.layout.dialog_show_all_tabs);
      sKeys.put("layout/fragment_bookmark_0", R.layout.fragment_bookmark);
      sKeys.put("layout/fragment_history_0", R.layout.fragment_history);
      sKeys.put("layout/fragment_others_0", R.layout.fragment_others);
      sKeys.put("layout/fragment_photos_0", R.layout.fragment_photos);
      sKeys.put("layout/fragment_setting_0", R.layout.fragment_setting);
      sKeys.put("layout/fragment_video_0", R.layout.fragment_video);
      sKeys.put("layout/item_all_tabs_0", R.layout.item_all_tabs);
      sKeys.put("layout/item_bookmark_content_0", R.layout.item_bookmark_content);
      sKeys.put("layout/item_downloaded_others_0", R.layout.item_downloaded_others);
      sKeys.put("layout/item_downloaded_photos_0", R.layout.item_downloaded_photos);
      sKeys.put("layout/item_downloaded_video_0", R.layout.item_downloaded_video);
      sKeys.put("layout/item_downloading_0", R.layout.item_downloading);
      sKeys.put("layout/item_history_content_0", R.layout.item_history_content);
      sKeys.put("layout/item_history_header_0", R.layout.item_history_header);
      sKeys.put("layout/item_simple_bookmark_0", R.layout.item_simple_bookmark);
      sKeys.put("layout/item_simple_history_0", R.layout.item_simple_history);
    }
  }
}
