package com.quavotro.lib.ui;

/**
 * An interface to get the callback result from the custom list view.
 */
public interface OnCustomListClick {
    /**
     * Method for set the click listener from this custom list view
     * @param position of the item selected
     */
    void onClick(int position);

    /**
     * Interface to pass from this this object to the targeted view so the targeted view know which
     * view that might need to initialize the loading status.
     *
     * @param firstVisibleItem first visible item from the list view
     * @param visibleItemCount total count of the visible list
     * @param totalItemCount total count item in the list (included all hidden lists)
     */
    void onListLoading(int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
