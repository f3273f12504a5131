// Stand-in for ConvenientBanner 2.0.x (com.bigkoo:convenientbanner, not served by the registry):
// called with the data position of a tapped page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
