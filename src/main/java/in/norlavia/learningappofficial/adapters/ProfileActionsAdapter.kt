/*
 * Supplies a fixed array of profile action labels to a list view, with one TextView row per label.
 * Rows are recycled by keeping a holder in each view's tag. The label "Logout" is drawn in dark
 * red and every other label in black.
 */
package `in`.norlavia.learningappofficial.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.storage.AppUtils
import `in`.norlavia.learningappofficial.R

class ProfileActionsAdapter(private val data: Array<String>) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): String {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the label's hash, so two equal labels share an id.
        return data[position].hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View?
        val holder: ViewHolder

        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_common_tview, null)
            holder.textView = view?.findViewById(R.id.tview_common_tview_layout)
            view?.tag = holder
        } else {
            view = convertView
            // A recycled view carries the holder stored in its tag when it was first inflated.
            holder = convertView.tag as ViewHolder
        }

        val context = view!!.context

        val item = data[position]

        // This is an exact, case-sensitive match. The colour is set in both branches so that a
        // reused Logout row does not stay red.
        if ("Logout" == item) {
            val color = AppUtils.getColorCompat(context!!, android.R.color.holo_red_dark)
            holder.textView?.setTextColor(color)
        } else {
            val color = AppUtils.getColorCompat(context!!, android.R.color.black)
            holder.textView?.setTextColor(color)
        }

        holder.textView?.text = item

        return view
    }

    inner class ViewHolder {
        var textView: TextView? = null
    }
}
