/*
 * Assigns fixed int ids 0 to 11 to bindable property names. DataBinderMapperImpl's InnerBrLookup
 * maps the same numbers back to these names as strings.
 */
package com.belverio.downloader;

public class BR {
  public static final int _all = 0;

  public static final int bookmark = 1;

  public static final int dateWiseHistory = 2;

  public static final int headerTitle = 3;

  public static final int history = 4;

  public static final int isBookmarked = 5;

  public static final int isSelected = 6;

  public static final int otherModel = 7;

  public static final int photo = 8;

  public static final int tabs = 9;

  public static final int video = 10;

  public static final int viewModel = 11;
}
