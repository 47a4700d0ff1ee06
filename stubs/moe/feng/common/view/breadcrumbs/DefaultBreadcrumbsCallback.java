// Stand-in for moe.feng BreadcrumbsView's DefaultBreadcrumbsCallback (0.2.x): a tap on a crumb
// drops the crumbs after it and navigates back to it.
package moe.feng.common.view.breadcrumbs;

import moe.feng.common.view.breadcrumbs.model.IBreadcrumbItem;

public abstract class DefaultBreadcrumbsCallback<T extends IBreadcrumbItem>
        implements BreadcrumbsCallback<T> {
    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(BreadcrumbsView view, int position) {
        if (position < 0 || position >= view.getItems().size()) {
            return;
        }
        view.removeItemAfter(position);
        onNavigateBack((T) view.getItems().get(position), position);
    }
}
