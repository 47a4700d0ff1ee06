// Stand-in for evrencoskun TableView's AdapterDataSetChangedListener: callbacks with empty defaults,
// called by AbstractTableAdapter.setAllItems.
package com.evrencoskun.tableview.adapter;

import java.util.List;

public abstract class AdapterDataSetChangedListener<CH, RH, C> {
    public void onCellItemsChanged(List<List<C>> cellItems) {
    }

    public void onColumnHeaderItemsChanged(List<CH> columnHeaderItems) {
    }

    public void onRowHeaderItemsChanged(List<RH> rowHeaderItems) {
    }
}
