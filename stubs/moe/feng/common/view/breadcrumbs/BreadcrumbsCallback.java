// Stand-in for moe.feng BreadcrumbsView's BreadcrumbsCallback (0.2.x).
package moe.feng.common.view.breadcrumbs;

import moe.feng.common.view.breadcrumbs.model.IBreadcrumbItem;

/**
 * Hooks a BreadcrumbsView reports crumb taps through; DefaultBreadcrumbsCallback turns a tap into
 * onNavigateBack.
 */
public interface BreadcrumbsCallback<T extends IBreadcrumbItem> {
    void onNavigateBack(T item, int position);

    void onNavigateNewLocation(T newItem, int changedPosition);

    void onItemClick(BreadcrumbsView view, int position);
}
