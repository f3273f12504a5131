package com.evdalix.ekinglink.widget.treemenu;

import com.evdalix.ekinglink.widget.treemenu.model.IBreadcrumbItem;

/**
 * Told which crumb of a {@link BreadcrumbsView} the user tapped.
 */
public abstract class SimpleBreadcrumbsCallback<T extends IBreadcrumbItem> {

    public abstract void onBreadcrumbSelected(T item, int position);
}
