/*
 * Callback contract for a delete button press and for toggling select all.
 */
package com.belverio.downloader.interfaces

interface OnDeleteOperationSelect {
    fun onDeleteButtonClick()
    fun onAllSelect(isChecked:Boolean)
}
