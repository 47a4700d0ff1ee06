// Stand-in for moe.feng BreadcrumbsView (0.2.x): a horizontal row of clickable TextViews, one per
// crumb (its selected item), with " > " TextViews between them. Tapping crumb i calls
// callback.onItemClick(this, i).
package moe.feng.common.view.breadcrumbs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import moe.feng.common.view.breadcrumbs.model.IBreadcrumbItem;

import java.util.ArrayList;
import java.util.List;

public class BreadcrumbsView extends LinearLayout {
    private final List<IBreadcrumbItem> items = new ArrayList<>();
    private BreadcrumbsCallback callback;

    public BreadcrumbsView(Context context) {
        this(context, null);
    }

    public BreadcrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The live list; after changing it, pass it to setItems to refresh the row. */
    public List<IBreadcrumbItem> getItems() {
        return items;
    }

    public void setItems(List<IBreadcrumbItem> newItems) {
        List<IBreadcrumbItem> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
        refresh();
    }

    public void addItem(IBreadcrumbItem item) {
        items.add(item);
        refresh();
    }

    public void removeLastItem() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
            refresh();
        }
    }

    /** Drops every crumb after position. */
    public void removeItemAfter(int position) {
        while (items.size() > position + 1) {
            items.remove(items.size() - 1);
        }
        refresh();
    }

    public void setCallback(BreadcrumbsCallback callback) {
        this.callback = callback;
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                TextView separator = new TextView(getContext());
                separator.setText(" > ");
                addView(separator);
            }
            final int position = i;
            TextView crumb = new TextView(getContext());
            crumb.setText(items.get(i).getSelectedItem());
            crumb.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onItemClick(this, position);
                }
            });
            addView(crumb);
        }
    }
}
