/*
 * Callback that the adapter's scroll listener calls when the list nears its end.
 */
package com.altelor.ladiesstylishtopphotoeditor;

public interface OnLoadMoreListener {
    void onLoadMore();
}
