/*
 * Hosts a drill-down screen that opens on the syllabus, class or subject passed in the launch
 * intent and shows the matching list fragment under a breadcrumb trail of Home plus the model's
 * title. Fragments call back into the activity for the chosen models, the download service intent
 * and per-module states, which are kept in a SparseIntArray keyed by the hash of the module id.
 * Back presses and breadcrumb taps read that state, so a module marked as downloading raises a
 * confirm dialog before the screen can be left. The toolbar cart icon is refreshed from CartStore
 * when the menu is built and on every resume.
 */
package `in`.norlavia.learningappofficial.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.fragments.ClassesListFragment
import app.fragments.ModulesListFragment
import app.fragments.SubjectsFragment
import app.storage.AppUtils
import app.storage.CartStore

import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.adapters.ModuleListAdapter
import `in`.norlavia.learningappofficial.misc.ModuleDownloaderService
import `in`.norlavia.learningappofficial.models.BaseModel
import `in`.norlavia.learningappofficial.models.ClassModel
import `in`.norlavia.learningappofficial.models.ModuleModel
import `in`.norlavia.learningappofficial.models.SubjectModel
import `in`.norlavia.learningappofficial.models.SyllabusModel

import java.sql.SQLException

import moe.feng.common.view.breadcrumbs.BreadcrumbsView
import moe.feng.common.view.breadcrumbs.DefaultBreadcrumbsCallback
import moe.feng.common.view.breadcrumbs.model.BreadcrumbItem

class ModuleDetailsActivity : AppCompatActivity() {

    var breadcrumbsView: BreadcrumbsView? = null
        private set

    var syllabusModel: SyllabusModel? = null
        private set
    var classModel: ClassModel? = null
    var subjectModel: SubjectModel? = null
    private var cartIcon: ImageView? = null
    private var modulesFragment: ModulesListFragment? = null
    private var syllabusFragment: ClassesListFragment? = null
    var moduleModel: ModuleModel? = null
    var downloadServiceIntent: Intent? = null
        private set
    /**
     * Maps a module id hash to a ModuleListAdapter state; SparseIntArray.get returns 0 for a key
     * that was never stored.
     */
    private val moduleStates = SparseIntArray()
    /**
     * Set from outside through setEnabled and read only by isCartEnabled.
     */
    private var enabled = true

    /**
     * Removes only the last crumb, and only when the trail is not empty. breadcrumbsView must
     * already be assigned, as it is in onCreate.
     */
    private fun clearBreadcrumbs() {
        if (breadcrumbsView!!.items.size > 0) {
            breadcrumbsView?.removeLastItem()
        }
    }

    private fun setCartIconEmpty() {
        cartIcon?.setImageResource(R.drawable.cart_4)
    }

    private fun setCartIconFilled() {
        cartIcon?.setImageResource(R.drawable.cart_5)
    }

    private fun showDownloadInProgressDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Download in Progress")
        builder.setMessage(moduleModel!!.title + " is currently being downloaded and it will be cancelled if you leave now. Would you still like to go back?")
        // The download service is stopped only when an intent was registered through
        // setModuleDownloadServiceIntent. Without one, the crumb is still removed but the activity
        // stays open.
        builder.setPositiveButton("Yes, Cancel Download", DialogInterface.OnClickListener { _, _ ->
            clearBreadcrumbs()
            if (downloadServiceIntent != null) {
                stopService(downloadServiceIntent)
                ModuleDownloaderService.isDownloadCancelled = true
                // Moves the module back to downloadState so it no longer counts as downloading. A
                // null module is keyed as 0.
                setModuleState(moduleModel?.id?.hashCode() ?: 0, ModuleListAdapter.downloadState)
                finish()
            }
        })
        // No only dismisses the dialog. setCancelable(false) blocks dismissal by the back key or
        // an outside tap.
        builder.setNeutralButton("No", null)
        builder.setCancelable(false)
        builder.show()
    }

    fun getModulesFragment(): ModulesListFragment {
        if (modulesFragment == null) {
            modulesFragment = ModulesListFragment()
        }
        return modulesFragment!!
    }

    /**
     * Cart actions need both the local flag and a live network, so either being false disables
     * them.
     */
    val isCartEnabled: Boolean
        get() = enabled && AppUtils.isNetworkAvailable(this)

    fun updateCartIcon() {
        try {
            // If the store read throws, the icon keeps its previous image.
            if (CartStore.instance.getAll(this).size > 0)
                setCartIconFilled()
            else
                setCartIconEmpty()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // A launch with a positive DATA_MODULE_ORDER closes at once and skips the download check.
        // The default of -1, and 0, fall through to the checks below.
        if (intent.getLongExtra("DATA_MODULE_ORDER", -1) > 0) {
            finish()
        } else if (moduleModel != null && moduleStates.get(moduleModel?.id?.hashCode() ?: 0) == ModuleListAdapter.downloadingState) {
            showDownloadInProgressDialog()
        } else {
            // Drops the title crumb before the default back handling runs.
            clearBreadcrumbs()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_details)

        // The extra must be present and a BaseModel, otherwise the cast throws.
        val model = intent.getSerializableExtra("DATA_MODEL") as BaseModel
        breadcrumbsView = findViewById<View>(R.id.breadcrumbsview_module_details_activity) as BreadcrumbsView

        // The crumbs are added only on a fresh start, so a recreated activity does not add them
        // again. The callback is set on every start, since a recreated view has none.
        if (savedInstanceState == null) {
            val items = ArrayList<String>()
            items.add("Home")
            breadcrumbsView?.addItem(BreadcrumbItem(items))
            val items2 = ArrayList<String>()
            items2.add(model.title)
            breadcrumbsView?.addItem(BreadcrumbItem(items2))
        }
        breadcrumbsView?.setCallback(object : DefaultBreadcrumbsCallback<BreadcrumbItem>() {
            // Kept across clicks, so while moduleModel is null the last computed value is reused.
            private var isDownloading: Boolean = false

            override fun onNavigateBack(item: BreadcrumbItem, position: Int) {
                showFragment(position)
                // Pops one more back-stack entry after showFragment has run its own transaction.
                supportFragmentManager.popBackStackImmediate()
            }

            override fun onItemClick(view: BreadcrumbsView, i: Int) {
                if (moduleModel != null)
                    isDownloading = moduleStates.get(moduleModel?.id?.hashCode() ?: 0) == ModuleListAdapter.downloadingState
                // Only the Home crumb at index 0, which finishes the activity, is guarded during a
                // download. Other crumbs navigate as usual.
                if (isDownloading) {
                    if (i != 0)
                        super.onItemClick(view, i)
                    else
                        showDownloadInProgressDialog()
                } else
                    super.onItemClick(view, i)
            }

            override fun onNavigateNewLocation(item: BreadcrumbItem, position: Int) {

            }
        })

        // Any other BaseModel subtype leaves the container empty.
        when (model) {
            is SyllabusModel -> {
                syllabusModel = model
                // Caches the class list so showFragment(1) can later show this same instance
                // again.
                if (syllabusFragment == null)
                    syllabusFragment = ClassesListFragment()
                AppUtils.showFragment(this, syllabusFragment!!)
            }
            is ClassModel -> {
                classModel = model
                AppUtils.showFragment(this, SubjectsFragment())
            }
            is SubjectModel -> {
                subjectModel = model
                AppUtils.showFragment(this, ModulesListFragment())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        val item = menu.findItem(R.id.action_cart)
        item.setActionView(R.layout.layout_cart_state_change)
        // The custom action view takes its own clicks, so taps reach openCartActivity rather than
        // onOptionsItemSelected.
        cartIcon = item.actionView!!.findViewById(R.id.imgview_cart_state_change)
        cartIcon?.setOnClickListener { openCartActivity(it) }
        updateCartIcon()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up button goes through the same checks as the back key.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the icon on return, for example from CartActivity, where the cart may have
        // changed.
        updateCartIcon()
    }

    private fun openCartActivity(view: View) {
        val intent = Intent(view.context, CartActivity::class.java)
        startActivity(intent)
    }

    /**
     * Maps a crumb position to a screen. For example, 0 finishes the activity and 3 shows the
     * cached modules list; positions above 3 do nothing.
     */
    private fun showFragment(i: Int) {
        when (i) {
            0 -> finish()
            1 -> {
                supportFragmentManager.popBackStackImmediate()
                if (syllabusFragment == null) {
                    syllabusFragment = ClassesListFragment()
                    AppUtils.showFragment(this, syllabusFragment!!)
                } else {
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.show(syllabusFragment!!)
                    fragmentTransaction.commit()
                }
            }
            2 -> {
                // Unlike case 1, this pop is queued rather than immediate, so it runs after the
                // new subjects fragment is requested.
                supportFragmentManager.popBackStack()
                AppUtils.showFragment(this, SubjectsFragment())
            }
            3 -> AppUtils.showFragment(this, getModulesFragment())
        }
    }

    fun setModuleDownloadServiceIntent(moduleDownloadServiceIntent: Intent) {
        downloadServiceIntent = moduleDownloadServiceIntent
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun getModuleState(moduleId: Int): Int? {
        return moduleStates.get(moduleId)
    }

    /**
     * SparseIntArray.indexOfKey returns a negative value for an unknown id. This lets callers tell
     * an absent module from one stored as 0, which getModuleState cannot do.
     */
    fun getModuleStateIndex(moduleId: Int): Int? {
        return moduleStates.indexOfKey(moduleId)
    }

    // A module in the play state keeps it unless forcePlay is set
    fun setModuleState(moduleId: Int, moduleState: Int, forcePlay: Boolean = false) {
        // Example: if playState is stored, setModuleState(id, downloadState) keeps playState,
        // while the same call with forcePlay = true overwrites it.
        val mStateValue = moduleStates.get(moduleId)

        if (mStateValue >= 0) {
            if (mStateValue != ModuleListAdapter.playState || forcePlay) {
                moduleStates.put(moduleId, moduleState)
            }
        } else {
            moduleStates.put(moduleId, moduleState)
        }
    }
}
