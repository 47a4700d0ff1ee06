// Stand-in for evrencoskun TableView (0.8.x): lays the adapter's corner, column headers, row
// headers and cells out as plain nested LinearLayouts inside a vertical and a horizontal scroller.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * Builds every header and cell view in one pass on each layoutTable call and recycles none of
 * them, unlike the library's TableView, which shows each part through its own RecyclerView. The
 * column-header row and the row headers sit inside the same scrollers as the cells, so they scroll
 * away with them instead of staying pinned. Only the cells of row headers that exist are shown:
 * extra cell rows are dropped.
 */
public class TableView extends FrameLayout {
    private final LinearLayout table;
    private AbstractTableAdapter<?, ?, ?> adapter;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(table);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setTableView(this);
        }
        layoutTable();
    }

    /** Rebuilds every row from the adapter's current items. */
    public void layoutTable() {
        table.removeAllViews();
        if (adapter == null) {
            return;
        }
        List<?> columnHeaders = orEmpty(adapter.getColumnHeaderItems());
        List<?> rowHeaders = orEmpty(adapter.getRowHeaderItems());
        List<?> cells = orEmpty(adapter.getCellItems());

        LinearLayout header = newRow();
        View corner = adapter.onCreateCornerView();
        if (corner != null) {
            header.addView(corner);
        }
        for (int column = 0; column < columnHeaders.size(); column++) {
            AbstractViewHolder holder = adapter.onCreateColumnHeaderViewHolder(header,
                    adapter.getColumnHeaderItemViewType(column));
            adapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            header.addView(holder.itemView);
        }

        for (int row = 0; row < rowHeaders.size(); row++) {
            LinearLayout rowLayout = newRow();
            AbstractViewHolder rowHolder = adapter.onCreateRowHeaderViewHolder(rowLayout,
                    adapter.getRowHeaderItemViewType(row));
            adapter.onBindRowHeaderViewHolder(rowHolder, rowHeaders.get(row), row);
            rowLayout.addView(rowHolder.itemView);
            List<?> rowCells = row < cells.size()
                    ? orEmpty((List<?>) cells.get(row)) : Collections.emptyList();
            for (int column = 0; column < rowCells.size(); column++) {
                AbstractViewHolder cellHolder = adapter.onCreateCellViewHolder(rowLayout,
                        adapter.getCellItemViewType(column));
                adapter.onBindCellViewHolder(cellHolder, rowCells.get(column), column, row);
                rowLayout.addView(cellHolder.itemView);
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        table.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static List<?> orEmpty(List<?> list) {
        return list != null ? list : Collections.emptyList();
    }
}
