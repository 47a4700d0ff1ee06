// Stand-in for evrencoskun TableView's AbstractTableAdapter (0.8.x, Context constructor): holds the
// three item lists, creates and binds holders for TableView, and reports item changes to listeners.
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the three item lists and rebuilds the whole attached table synchronously in setAllItems,
 * while the library's adapter hands the lists to a RecyclerView adapter for each part. The Context
 * argument is dropped here, unlike the library, which keeps it. Only whole-table replacement
 * exists: the library's row, column and cell update methods are absent.
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    private List<CH> columnHeaderItems;
    private List<RH> rowHeaderItems;
    private List<List<C>> cellItems;
    private TableView tableView;
    private final List<AdapterDataSetChangedListener> listeners = new ArrayList<>();

    public AbstractTableAdapter(Context context) {
    }

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract View onCreateCornerView();

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel,
            int columnPosition, int rowPosition);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder,
            Object columnHeaderItemModel, int columnPosition);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder,
            Object rowHeaderItemModel, int rowPosition);

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);

    public abstract int getCellItemViewType(int position);

    /** Stores the items, re-lays out the attached table, then tells every listener. */
    @SuppressWarnings("unchecked")
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems,
            List<List<C>> cellItems) {
        this.columnHeaderItems = columnHeaderItems;
        this.rowHeaderItems = rowHeaderItems;
        this.cellItems = cellItems;
        if (tableView != null) {
            tableView.layoutTable();
        }
        for (AdapterDataSetChangedListener listener : new ArrayList<>(listeners)) {
            listener.onColumnHeaderItemsChanged(columnHeaderItems);
            listener.onRowHeaderItemsChanged(rowHeaderItems);
            listener.onCellItemsChanged(cellItems);
        }
    }

    public void addAdapterDataSetChangedListener(AdapterDataSetChangedListener listener) {
        listeners.add(listener);
    }

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public List<CH> getColumnHeaderItems() {
        return columnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return rowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return cellItems;
    }
}
