/*
 * Called by a search source once a search has ended; its results can be read there.
 */
package com.evdalix.ekinglink.util.search;

public interface SearchCallback {

    void onSearchFinished(BaseSearch search);

}
