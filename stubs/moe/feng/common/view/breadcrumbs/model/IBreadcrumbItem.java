// Stand-in for moe.feng BreadcrumbsView's IBreadcrumbItem (0.2.x): one crumb, shown by its
// selected item.
package moe.feng.common.view.breadcrumbs.model;

public interface IBreadcrumbItem {
    String getSelectedItem();
}
