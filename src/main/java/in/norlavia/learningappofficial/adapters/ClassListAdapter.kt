/*
 * Shows a list of ClassModel entries as RecyclerView rows with a thumbnail, title, HTML subjects
 * line, pricing Spinner and cart label. Each bind fills the spinner from the model's pricing
 * strings and sends taps on the row, title, subjects and thumbnail to ClassClickListener.onClick.
 * It then asks LicenseStore whether the class id has a valid license. Unlicensed rows keep the
 * spinner and report the chosen price index on cart taps; licensed rows show a green purchased
 * label instead.
 */
package `in`.norlavia.learningappofficial.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ClassClickListener
import app.storage.AppUtils
import app.storage.LicenseStore
import com.bumptech.glide.Glide
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.models.ClassModel

class ClassListAdapter(private var itemInterface: ClassClickListener, private val list: ArrayList<ClassModel>) : RecyclerView.Adapter<ClassListAdapter.ClassListViewHolder>() {

    inner class ClassListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootNode = itemView.findViewById<LinearLayout>(R.id.linearlayout_holder_classes_list_item)
        val thumbView: ImageView? = itemView.findViewById(R.id.imgview_thumb_classes_list_item)
        val titleView: TextView? = itemView.findViewById(R.id.tview_title_classes_list_item)
        val subjectsView: TextView? = itemView.findViewById(R.id.tview_subjects_classes_list_item)
        val pricing = itemView.findViewById<Spinner>(R.id.spinner_pricing_classes_list_item)
        val addToCartView: TextView? = itemView.findViewById(R.id.tview_add_to_cart_classes_list_item)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ClassListViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_classes_list_item, null)
        return ClassListViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ClassListViewHolder, i: Int) {
        // The index comes from the holder's adapter position, not from i.
        val position = viewHolder.adapterPosition
        val classModel = list[position]
        val pricing = classModel.pricing
        val context = viewHolder.rootNode.context
        // A new pricing adapter is made on every bind, so a recycled row's spinner does not keep
        // the previous class's prices.
        val adapter = ClassPricingAdapter(context, pricing)

        loadThumbnail(viewHolder.thumbView, classModel)
        viewHolder.titleView?.text = classModel.title
        val html = AppUtils.toHtml("<b>Subjects:</b> ${classModel.descr}")
        viewHolder.subjectsView?.text = html
        // Hands the cart label to the listener on every bind, before the license check below sets
        // how it responds to clicks.
        itemInterface.onTextClick(viewHolder.addToCartView!!, classModel)
        viewHolder.pricing.adapter = adapter
        // One listener is shared so that tapping any of these four views reports the same
        // classModel.
        val onClickListener = View.OnClickListener {
            itemInterface.onClick(it, classModel)
        }
        viewHolder.rootNode.setOnClickListener(onClickListener)
        viewHolder.titleView?.setOnClickListener(onClickListener)
        viewHolder.subjectsView?.setOnClickListener(onClickListener)
        viewHolder.thumbView?.setOnClickListener(onClickListener)
        try {
            // A null id throws here and is caught below, so neither branch runs and the row keeps
            // its last pricing visibility and cart listener.
            val cid = classModel.id!!
            val isValid = LicenseStore.instance.isLicenseValid(context, cid)
            if (!isValid) {
                viewHolder.pricing.visibility = View.VISIBLE
                viewHolder.addToCartView?.setOnClickListener {
                    // selectedItemPosition indexes classModel.pricing; with prices [A, B] and B
                    // chosen, it passes 1.
                    itemInterface.onTextClickAt((it as TextView), classModel, viewHolder.pricing.selectedItemPosition)
                }
            } else {
                // Already purchased: show the purchased state and hide the pricing choice
                val textColor = AppUtils.getColorCompat(context, R.color.white)
                val backgroundColor = AppUtils.getColorCompat(context, R.color.darkGreen)
                viewHolder.addToCartView.setTextColor(textColor)
                viewHolder.addToCartView.setBackgroundColor(backgroundColor)
                viewHolder.addToCartView.setText(R.string.purchased)
                viewHolder.pricing.visibility = View.GONE
                // Clearing the listener stops a purchased row from keeping an add-to-cart handler
                // left on a recycled holder.
                viewHolder.addToCartView.setOnClickListener(null)
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Loads the image from the storage reference built from thumbPath. A null view or thumbPath
     * throws out of onBindViewHolder, because this call sits outside the try.
     */
    private fun loadThumbnail(view: ImageView?, classModel: ClassModel) {
        val requestOptions = AppUtils.defaultRequestOptions()
        Glide.with(view!!.context)
                .applyDefaultRequestOptions(requestOptions)
                .load(AppUtils.getStorageReference(classModel.thumbPath!!))
                .into(view)
    }
}
