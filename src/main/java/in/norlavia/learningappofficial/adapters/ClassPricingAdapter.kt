/*
 * Feeds one class's pricing strings to a Spinner, one TextView row per string, and reuses
 * convertView rows through a holder kept in the view's tag.
 */
package `in`.norlavia.learningappofficial.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import `in`.norlavia.learningappofficial.R

class ClassPricingAdapter(private val context : Context, private val list : ArrayList<String>) : BaseAdapter() {

    inner class ViewHolder {
        var label : TextView? = null
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): String {
        return list[position]
    }

    /**
     * Ids come from string hash codes, so equal prices share an id.
     */
    override fun getItemId(position: Int): Long {
        return list[position].hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var resultView : View
        var pricingViewHolder : ViewHolder
        // A new row stores its holder in tag; a reused row reads it back and skips another
        // findViewById.
        if(convertView == null) {
            resultView = LayoutInflater.from(context).inflate(R.layout.layout_common_tview, null)
            pricingViewHolder = ViewHolder()
            pricingViewHolder.label = resultView.findViewById(R.id.tview_common_tview_layout)
            resultView.tag = pricingViewHolder
        } else {
            resultView = convertView
            pricingViewHolder = resultView.tag as ViewHolder
        }

        // The label is set on both paths, because a reused row still shows its old price.
        pricingViewHolder.label?.text = list[position]

        return resultView
    }
}
