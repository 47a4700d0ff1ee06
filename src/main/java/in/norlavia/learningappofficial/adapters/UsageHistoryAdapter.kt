/*
 * Feeds a TableView with cells, column headers and row headers, plus one corner view. Each create
 * method inflates its own layout from the constructor's context and wraps it in the matching
 * holder. Each bind method casts the item to its model type and copies its value into that
 * holder's text view. Cells and column headers are also set to wrap their content, so they size to
 * their text.
 */
package `in`.norlavia.learningappofficial.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.model.Cell
import app.model.ColumnHeader
import app.model.RowHeader
import com.evrencoskun.tableview.adapter.AbstractTableAdapter
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import `in`.norlavia.learningappofficial.R

/**
 * Only the context is held here; the column, row and cell data are handed in through the
 * AbstractTableAdapter base class.
 */
class UsageHistoryAdapter(private val context: Context) : AbstractTableAdapter<ColumnHeader, RowHeader, Cell>(context) {
    override fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder {
        val layout: View = LayoutInflater.from(context).inflate(R.layout.tableview_cell_layout, parent, false)
        return MyCellViewHolder(layout)
    }

    /**
     * Returns 0 for every index, as do getRowHeaderItemViewType and getCellItemViewType.
     */
    override fun getColumnHeaderItemViewType(index: Int): Int {
        return 0
    }

    override fun getRowHeaderItemViewType(index: Int): Int {
        return 0
    }

    override fun onCreateRowHeaderViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder {
        val layout: View = LayoutInflater.from(context).inflate(R.layout.tableview_row_header_layout, parent, false)
        return MyRowHeaderViewHolder(layout)
    }

    override fun onCreateColumnHeaderViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder {
        val layout: View = LayoutInflater.from(context).inflate(R.layout.tableview_column_header_layout, parent, false)
        return MyColumnHeaderViewHolder(layout)
    }

    override fun onCreateCornerView(): View {
        // The corner is inflated with no parent, so its root's layout attributes are not applied
        // from a parent here.
        return LayoutInflater.from(context).inflate(R.layout.tableview_corner_layout, null)
    }

    override fun getCellItemViewType(index: Int): Int {
        return 0
    }

    override fun onBindCellViewHolder(holder: AbstractViewHolder?, item: Any?, row: Int, column: Int) {
        // A null item leaves the text null. The holder cast holds because onCreateCellViewHolder
        // only ever returns MyCellViewHolder.
        val model = item as Cell?
        val cellHolder = holder as MyCellViewHolder
        cellHolder.textView?.text = model?.value
        // The params exist because the view was inflated against its parent. Setting WRAP_CONTENT
        // before requestLayout lets each cell take its text's width.
        val layoutParams = cellHolder.itemView.layoutParams

        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        cellHolder.textView?.requestLayout()
    }

    override fun onBindColumnHeaderViewHolder(holder: AbstractViewHolder?, item: Any?, column: Int) {
        val model = item as ColumnHeader?
        val columnHeaderViewHolder = holder as MyColumnHeaderViewHolder
        columnHeaderViewHolder.textView?.text = model?.value
        val layoutParams = columnHeaderViewHolder.itemView.layoutParams

        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        columnHeaderViewHolder.textView?.requestLayout()
    }

    override fun onBindRowHeaderViewHolder(holder: AbstractViewHolder?, item: Any?, row: Int) {
        // Row headers keep the width from their layout; only the text is set.
        val model = item as RowHeader?
        val rowHeaderViewHolder = holder as MyRowHeaderViewHolder
        rowHeaderViewHolder.textView?.text = model?.value
    }

    inner class MyCellViewHolder(view: View?) : AbstractViewHolder(view) {
        /**
         * This is null when the view is null or the layout has no view with this id, which the
         * bind methods tolerate through safe calls.
         */
        val textView = view?.findViewById<TextView?>(R.id.tviewCellText)
    }

    inner class MyColumnHeaderViewHolder(itemView: View?) : AbstractViewHolder(itemView) {
        val textView = itemView?.findViewById<TextView?>(R.id.column_header_textView)
    }

    inner class MyRowHeaderViewHolder(itemView: View?) : AbstractViewHolder(itemView) {
        val textView = itemView?.findViewById<TextView?>(R.id.row_header_textview)
    }
}
