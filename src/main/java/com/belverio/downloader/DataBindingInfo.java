/*
 * Declares an empty public class whose only member is a no-argument constructor.
 */
package com.belverio.downloader;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
