// Stand-in for moe.feng BreadcrumbsView's BreadcrumbItem (0.2.x): a crumb over a list of choices,
// the first of which is selected at first.
package moe.feng.common.view.breadcrumbs.model;

import java.util.List;

public class BreadcrumbItem implements IBreadcrumbItem {
    private final List<String> items;
    private String selectedItem;

    public BreadcrumbItem(List<String> items) {
        this.items = items;
        this.selectedItem = items != null && !items.isEmpty() ? items.get(0) : null;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }
}
