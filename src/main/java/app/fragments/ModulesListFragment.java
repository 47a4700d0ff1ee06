/*
 * Lists one subject's modules and drives their download, playback, deletion and favorite state.
 * The host ModuleDetailsActivity holds the subject, the current module, the download service
 * intent and a per-module state keyed by the module id's hash code, so download state outlives
 * recreation of this view. onCreateView loads modules from Firestore when online or from the local
 * repository otherwise; both refill the same list in place and notify the adapter, whose observer
 * toggles the spinner and empty message. Adapter clicks arrive through the ModuleClickListener
 * callbacks, which gate downloads and playback on item order, login, license, space and network,
 * while download outcomes are handled in onItemClick and onProgress.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.account.network.ContentRepository;
import app.listener.ModuleClickListener;
import app.storage.AppUtils;
import app.storage.FavoritesStore;
import app.storage.FileStore;
import app.storage.LicenseStore;
import app.storage.UsageHistoryTasks;
import app.storage.UserSession;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.activities.VideoPlayerActivity;
import in.norlavia.learningappofficial.adapters.ModuleListAdapter;
import in.norlavia.learningappofficial.misc.DownloadResultReceiver;
import in.norlavia.learningappofficial.misc.ModuleDownloaderService;
import in.norlavia.learningappofficial.models.ModuleModel;
import in.norlavia.learningappofficial.models.SubjectModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ModulesListFragment extends Fragment implements ModuleClickListener {

    /**
     * Firestore client, used only by loadModulesFromFirestore.
     */
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    /**
     * Backing list shared with the adapter; it is replaced once in onCreateView before the adapter
     * is built and afterwards only cleared and refilled, so the adapter keeps seeing the same
     * instance.
     */
    private ArrayList<ModuleModel> modules = new ArrayList<>();

    /**
     * Null until onCreateView builds it, so every callback checks it before notifying.
     */
    private ModuleListAdapter adapter;

    /**
     * Taken from the host activity; supplies the Firestore subjectId filter, the repository query
     * key and the subject recorded with each playback.
     */
    private SubjectModel subject;

    /**
     * Host activity, cast once in onCreateView; it owns the per-module state, the current module
     * and the download service intent that this fragment reads and writes.
     */
    private ModuleDetailsActivity activity;

    /**
     * The three views of the download progress strip, shown by showDownloadProgress, updated by
     * onProgress and reset by hideDownloadProgress.
     */
    private TextView downloadTitleView;
    private ProgressBar downloadProgressBar;
    private TextView stopDownloadView;

    private RecyclerView modulesRecyclerView;
    private RelativeLayout downloadProgressHolder;
    private HashMap cache;

    /**
     * Finds the progress views, takes the subject from the host, titles the action bar, builds the
     * adapter over a fresh list, restores a strip for a download still in flight, registers the
     * empty-state observer and starts loading. When the host is null it ends in a
     * NullPointerException instead of returning a view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_modules_list, viewGroup, false);

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        this.activity = (ModuleDetailsActivity) getActivity();

        // assert runs only when assertions are enabled, so the null host is caught again by the
        // throw at the end of the method.
        assert this.activity != null : "Assertion failed";

        this.downloadProgressHolder = inflate.findViewById(R.id.rlayout_holder_download_progress_module_fragment);
        this.downloadTitleView = inflate.findViewById(R.id.tview_title_download_progress_module_fragment);
        this.downloadProgressBar = inflate.findViewById(R.id.pBar_download_progress_module_fragment);
        this.stopDownloadView = inflate.findViewById(R.id.tview_stop_download_progress_module_fragment);

        ModuleDetailsActivity detailsActivity = this.activity;
        // The subject may stay null here; later loads and playback throw or query with null in
        // that case.
        this.subject = detailsActivity != null ? detailsActivity.getSubjectModel() : null;

        String title = this.subject != null ? this.subject.getTitle() : null;

        ModuleDetailsActivity titleActivity = this.activity;
        if (titleActivity != null) {
            ActionBar supportActionBar = titleActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(title);
            }
        }
        this.modulesRecyclerView = inflate.findViewById(R.id.rview_modules_list_fragment);
        final TextView textView = inflate.findViewById(R.id.tview_emptyview_modules_list_fragment);
        final ProgressBar progressBar = inflate.findViewById(R.id.pBar_modules_list_fragment);
        // Created before the adapter so the adapter and both loaders share this one instance.
        this.modules = new ArrayList<>();
        if (detailsActivity != null) {
            ModuleListAdapter moduleListAdapter = new ModuleListAdapter(detailsActivity, this, this.modules);

            this.adapter = moduleListAdapter;
            RecyclerView recyclerView = this.modulesRecyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(moduleListAdapter);
            }
            // The host's current module is the one last passed to startDownload; it is cleared
            // again when the user stops a download.
            ModuleModel moduleModel = detailsActivity.getModuleModel();
            if (moduleModel != null) {
                // a download may still be running from before the view was recreated
                Integer moduleState = detailsActivity.getModuleState(moduleModel.getId() != null ? moduleModel.getId().hashCode() : 0);
                int downloadingState = ModuleListAdapter.Companion.getDownloadingState();
                // A null state means nothing is stored under that key (id hash code, 0 for a null
                // id); only an exact match with the downloading state reshows the strip, in
                // indeterminate mode.
                if (moduleState != null && moduleState == downloadingState) {
                    showDownloadProgress(moduleModel);
                }
                // Rebinding the stop label here restores cancelling after the view is recreated;
                // it is bound to the host's current module even when that module's download has
                // already ended.
                setupStopDownload(this.activity != null ? this.activity.getModuleModel() : null);
            }
            ModuleListAdapter observedAdapter = this.adapter;
            if (observedAdapter != null) {
                // Every notifyDataSetChanged from the loaders, dialogs and callbacks lands here:
                // the loading spinner is hidden in both branches, the empty message shows only for
                // an empty list, and a non-empty list scrolls to the module requested by the
                // intent.
                observedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        if (modules.size() > 0) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                            // Runs on each change notification, so the list jumps back to the
                            // requested module every time the adapter is refreshed, for example
                            // after a dialog closes.
                            scrollToRequestedModule();
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(R.string.no_data_available);
                            }
                        }
                    }
                });
            }

            // Network availability is sampled once here; the chosen source is not retried or
            // switched later.
            if (AppUtils.instance.isNetworkAvailable(this.activity)) {
                loadModulesFromFirestore();
            } else {
                loadModulesFromDatabase();
            }
            return inflate;
        }
        // Reached only when the host activity is null.
        throw new NullPointerException();
    }

    /**
     * Forces a full rebind of the rows each time the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays a module already on disk by resolving its local file path from the id and passing it
     * with the subject to playVideo. A null subject or an unresolvable path ends in a
     * NullPointerException.
     */
    private final void playModule(ModuleModel moduleModel) {
        FileStore fileStore = FileStore.instance;
        Context requireContext = requireContext();
        String filePath = fileStore.getFilePath(requireContext, moduleModel.getId());
        SubjectModel subjectModel = this.subject;
        if (subjectModel == null) {
            throw new NullPointerException();
        } else if (filePath != null) {
            playVideo(subjectModel, moduleModel, filePath);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Shows the strip as an indeterminate bar titled with the module; onProgress switches it to
     * determinate once both byte counts are positive.
     */
    private final void showDownloadProgress(ModuleModel moduleModel) {
        RelativeLayout relativeLayout = this.downloadProgressHolder;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        TextView textView = this.downloadTitleView;
        if (textView != null) {
            textView.setText("Initialising: " + moduleModel.getTitle());
        }

        ProgressBar progressBar = this.downloadProgressBar;
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Resets the bar to 0 of 0 and clears the title before hiding the strip, so the next download
     * starts from an empty bar.
     */
    private final void hideDownloadProgress() {
        ProgressBar progressBar = this.downloadProgressBar;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        if (progressBar != null) {
            progressBar.setMax(0);
        }

        TextView textView = this.downloadTitleView;
        if (textView != null) {
            textView.setText("");
        }

        RelativeLayout relativeLayout = this.downloadProgressHolder;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Offers to play a module that has just finished downloading; nothing is shown when the host
     * is null or finishing, so no dialog is attached to a closing window.
     */
    private final void showDownloadSuccessDialog(final ModuleModel moduleModel) {
        if (this.activity != null) {
            ModuleDetailsActivity detailsActivity = this.activity;
            if (detailsActivity == null) {
                throw new NullPointerException();
            } else if (!detailsActivity.isFinishing()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity)
                        .setTitle("Download Successful.")
                        .setMessage(AppUtils.instance.toHtml("<b>" + (moduleModel != null ? moduleModel.getTitle() : null) + "</b> has been downloaded successfully.\n" + "Would you like to watch it now?"))
                        .setCancelable(false)
                        .setPositiveButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                // Watch Now resolves the file from the module id and goes through playVideo, so
                // the viewing is recorded before the player opens; a missing subject, module or
                // path throws NullPointerException.
                dialogBuilder.setNeutralButton("Watch Now", new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        FileStore fileStore = FileStore.instance;
                        Context requireContext = requireContext();

                        String filePath = fileStore.getFilePath(requireContext, moduleModel != null ? moduleModel.getId() : null);
                        if (subject != null) {
                            ModuleModel downloadedModule = moduleModel;
                            if (downloadedModule != null) {
                                if (filePath != null) {
                                    playVideo(subject, downloadedModule, filePath);
                                } else {
                                    throw new NullPointerException();
                                }
                            } else {
                                throw new NullPointerException();
                            }
                        } else {
                            throw new NullPointerException();
                        }
                    }
                }).show();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Reports a failed download and refreshes the list on OK so the row redraws in the download
     * state set by onItemClick. The dialog cannot be dismissed without OK.
     */
    private final void showDownloadFailedDialog(ModuleModel moduleModel) {
        if (this.activity != null) {
            ModuleDetailsActivity detailsActivity = this.activity;
            if (detailsActivity == null) {
                throw new NullPointerException();
            } else if (!detailsActivity.isFinishing()) {
                new AlertDialog.Builder(this.activity).setMessage("Unable to download " + moduleModel.getTitle() + ".").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Scrolls to the module whose order arrived in the intent extra DATA_MODULE_ORDER; the default
     * -1, 0 or any negative order leaves the list where it is. A null host or intent throws
     * NullPointerException.
     */
    private final void scrollToRequestedModule() {
        ModuleDetailsActivity detailsActivity = this.activity;
        Intent intent = detailsActivity != null ? detailsActivity.getIntent() : null;
        if (intent != null) {
            long longExtra = intent.getLongExtra("DATA_MODULE_ORDER", -1);
            if (longExtra > 0) {
                // The long goes through its decimal string, so an order above Integer.MAX_VALUE
                // throws NumberFormatException instead of wrapping; an order of 3 becomes position
                // 2.
                int parseInt = Integer.parseInt(String.valueOf(longExtra));
                RecyclerView recyclerView = this.modulesRecyclerView;
                if (recyclerView != null) {
                    // module order starts at 1, adapter positions at 0
                    recyclerView.scrollToPosition(parseInt - 1);
                    return;
                }
                return;
            }
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Queries modulesList for documents whose subjectId equals the subject's id, ordered by
     * itemOrder ascending, and replaces the list contents with the mapped models. A failed task
     * keeps the previous contents and only prints the error.
     */
    private final void loadModulesFromFirestore() {
        this.firestore.collection("modulesList").whereEqualTo("subjectId", this.subject != null ? this.subject.getId() : null).orderBy("itemOrder", Query.Direction.ASCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public final void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot querySnapshot = task.getResult();
                    if (querySnapshot != null) {
                        List objects = querySnapshot.toObjects(ModuleModel.class);
                        // Null entries are dropped so the adapter never binds a null model.
                        List moduleList = kotlin.collections.CollectionsKt.filterNotNull(objects);
                        // Cleared and refilled in place rather than reassigned, because the
                        // adapter holds this same list.
                        modules.clear();
                        modules.addAll(moduleList);
                    }
                } else {
                    Exception exception = task.getException();
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                }
                // Runs after success, a null snapshot and failure alike, so the observer hides the
                // spinner in every outcome.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Offline path: asks ContentRepository for the subject's modules and replaces the list
     * contents on each emitted list. A null host or subject id throws NullPointerException before
     * any query.
     */
    private final void loadModulesFromDatabase() {
        ContentRepository contentRepository = ContentRepository.instance;
        ModuleDetailsActivity detailsActivity = this.activity;
        if (detailsActivity == null) {
            throw new NullPointerException();
        }
        String subjectId = this.subject != null ? this.subject.getId() : null;
        if (subjectId == null) {
            throw new NullPointerException();
        }
        // No subscribeOn or observeOn is applied here, so both consumers run on whatever thread
        // the repository's observable emits on.
        io.reactivex.Observable observable = contentRepository.getModules(detailsActivity, subjectId);
        // A null observable means nothing is loaded and the adapter is never notified.
        if (observable != null) {
            observable.subscribe(new Consumer<List<ModuleModel>>() {

                @Override
                public final void accept(List<ModuleModel> list) {
                    modules.clear();
                    modules.addAll(list);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, new Consumer<Throwable>() {

                @Override
                public final void accept(Throwable throwable) {
                    // Errors are printed and the adapter is still notified, so the observer hides
                    // the spinner and, for an empty list, shows the no-data message.
                    throwable.printStackTrace();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Records the viewing through UsageHistoryTasks, then opens VideoPlayerActivity with the file
     * path under DATA_PATH. recordUsage is called at once to build the Callable; only its call
     * runs on the io scheduler, and the player is started on the main thread.
     */
    private final void playVideo(SubjectModel subjectModel, ModuleModel moduleModel, final String filePath) {
        UsageHistoryTasks usageHistoryTasks = UsageHistoryTasks.instance;
        ModuleDetailsActivity detailsActivity = this.activity;
        if (detailsActivity == null) {
            throw new NullPointerException();
        }
        io.reactivex.Observable.fromCallable(usageHistoryTasks.recordUsage(detailsActivity, subjectModel, moduleModel)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).concatMap(new Function<Integer, io.reactivex.Observable<Object>>() {

            @Override
            public final io.reactivex.Observable<Object> apply(Integer result) {
                // The fragment may have been detached while the record was written; starting the
                // player only while still added avoids startActivity on a detached fragment, which
                // throws IllegalStateException.
                if (!(activity == null || !isAdded())) {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.putExtra("DATA_PATH", filePath);
                    startActivity(intent);
                }
                // An empty stream means the subscriber gets no value; if recording fails the error
                // reaches PrintErrorConsumer and the player never opens.
                return io.reactivex.Observable.empty();
            }
        }).subscribe(IgnoreResultConsumer.instance, PrintErrorConsumer.instance);
    }

    /**
     * Handles a finished download's result code: re-enables the host and hides the strip, then on
     * the success code marks the module playable and offers to watch it, and on the failure code
     * resets it to downloadable and reports the failure. Any other code only re-enables and hides.
     */
    @Override
    public void onItemClick(int resultCode, ModuleModel moduleModel) {
        if (this.activity != null) {
            this.activity.setEnabled(true);
        }

        hideDownloadProgress();
        if (resultCode == DownloadResultReceiver.companion.getSuccessCode()) {
            ModuleDetailsActivity detailsActivity = this.activity;
            if (detailsActivity != null) {
                detailsActivity.setModuleState(moduleModel.getId() != null ? moduleModel.getId().hashCode() : 0, ModuleListAdapter.Companion.getPlayState(), false);
            }
            showDownloadSuccessDialog(moduleModel);
        } else if (resultCode == DownloadResultReceiver.companion.getFailureCode()) {
            ModuleDetailsActivity detailsActivity2 = this.activity;
            if (detailsActivity2 != null) {
                detailsActivity2.setModuleState(moduleModel.getId() != null ? moduleModel.getId().hashCode() : 0, ModuleListAdapter.Companion.getDownloadState(), false);
            }
            showDownloadFailedDialog(moduleModel);
        }
    }

    /**
     * Starts ModuleDownloaderService with action DOWNLOAD_VIDEO, the module under DATA_MODEL and a
     * DownloadResultReceiver built on a Handler for the calling thread's looper and pointing back
     * at this fragment. The host keeps the module and the intent so the stop label can stop the
     * same service after the view is recreated.
     */
    public void startDownload(ModuleModel moduleModel) {
        if (this.activity != null) {
            this.activity.setModuleModel(moduleModel);
        }

        Intent intent = new Intent(this.activity, ModuleDownloaderService.class);
        intent.setAction("DOWNLOAD_VIDEO");
        intent.putExtra("receiver", new DownloadResultReceiver(new Handler(), this));
        intent.putExtra("DATA_MODEL", moduleModel);

        if (this.activity != null) {
            this.activity.setModuleDownloadServiceIntent(intent);
        }

        if (this.activity != null) {
            this.activity.startService(intent);
        }

        if (this.activity != null) {
            // The host is disabled while the download runs and re-enabled by onItemClick or the
            // stop label.
            this.activity.setEnabled(false);
        }

        // The cancel flag is static service state; it is cleared before the strip shows so
        // onProgress stops ignoring updates left over from an earlier cancel.
        ModuleDownloaderService.Companion.setDownloadCancelled(false);
        showDownloadProgress(moduleModel);
        setupStopDownload(moduleModel);
    }

    /**
     * Binds the stop label to cancel a download: stops the service from the stored intent, sets
     * the shared cancel flag so onProgress drops late updates, re-enables the host, resets the
     * module to downloadable, hides the strip and clears the host's current module.
     */
    private final void setupStopDownload(final ModuleModel moduleModel) {
        TextView textView = this.stopDownloadView;
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    Intent downloadServiceIntent;
                    if (activity != null) {
                        downloadServiceIntent = activity.getDownloadServiceIntent();
                    } else {
                        downloadServiceIntent = null;
                    }
                    // With no stored intent the service is not stopped and the flag stays as it
                    // was, but the UI is still reset.
                    if (downloadServiceIntent != null) {
                        if (activity != null) {
                            activity.stopService(downloadServiceIntent);
                        }

                        ModuleDownloaderService.Companion.setDownloadCancelled(true);
                    }
                    if (activity != null) {
                        activity.setEnabled(true);
                    }

                    if (activity != null) {
                        String id;
                        ModuleDetailsActivity detailsActivity = activity;
                        if (moduleModel != null) {
                            id = moduleModel.getId();
                        } else {
                            id = null;
                        }
                        // A null module or id falls back to key 0, matching the key used for null
                        // ids elsewhere.
                        detailsActivity.setModuleState(id != null ? id.hashCode() : 0, ModuleListAdapter.Companion.getDownloadState(), false);
                    }
                    hideDownloadProgress();

                    if (activity != null) {
                        activity.setModuleModel(null);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Switches the strip to determinate mode with raw byte counts. Updates are dropped after a
     * cancel, when the strip view is missing, or when either count is 0 or negative.
     */
    @Override
    public void onProgress(long total, long downloaded, ModuleModel moduleModel) {
        if (this.downloadProgressHolder != null && !ModuleDownloaderService.Companion.isDownloadCancelled() && downloaded > 0 && total > 0) {
            ProgressBar progressBar = this.downloadProgressBar;
            if (progressBar != null) {
                // Both counts are cast to int, so sizes past 2,147,483,647 bytes wrap to negative
                // values.
                progressBar.setProgress((int) downloaded);
            }
            if (progressBar != null) {
                progressBar.setMax((int) total);
            }
            if (progressBar != null) {
                progressBar.setIndeterminate(false);
            }

            TextView textView = this.downloadTitleView;
            if (textView != null) {
                textView.setText("Downloading: " + moduleModel.getTitle());
            }
        }
    }

    /**
     * Handles a row tap by the row's state. A row in the download state (or 0) with enough space
     * while the host's isCartEnabled is true goes to the download branch; otherwise a playable row
     * plays, and any other row explains the block: low space first, then no network, then the
     * single-downloads toast.
     */
    @Override
    public void onHolderClickAt(ModuleListAdapter.ModuleViewHolder moduleViewHolder, int state, ModuleModel moduleModel) {
        boolean cartEnabled;

        ModuleDetailsActivity detailsActivity = this.activity;
        if (detailsActivity != null) {
            cartEnabled = detailsActivity.isCartEnabled();
        } else {
            throw new NullPointerException();
        }

        FileStore fileStore = FileStore.instance;
        ModuleDetailsActivity detailsActivity2 = this.activity;

        if (detailsActivity2 == null) {
            throw new NullPointerException();
        }
        boolean hasEnoughSpace = fileStore.hasEnoughSpace(detailsActivity2, moduleModel);
        // Example: state is the download state and space is enough but isCartEnabled is false, so
        // this branch runs; it is not the play state and space is fine, so an offline device gets
        // the network toast and an online one the single-downloads toast. A row in any other state
        // with space, network and isCartEnabled true does nothing.
        if ((state != ModuleListAdapter.Companion.getDownloadState() && state != 0) || !hasEnoughSpace || !cartEnabled) {
            if (state == ModuleListAdapter.Companion.getPlayState()) {
                onDownloadRequested(moduleModel);
            } else if (!hasEnoughSpace) {
                AppUtils appUtils3 = AppUtils.instance;
                ModuleDetailsActivity detailsActivity7 = this.activity;

                if (detailsActivity7 != null) {
                    appUtils3.showAlert(detailsActivity7, "Unable to download module " + moduleModel.getTitle() + " due to low disk space.");
                } else {
                    throw new NullPointerException();
                }
            } else {
                ModuleDetailsActivity networkActivity = this.activity;
                if (networkActivity == null) {
                    throw new NullPointerException();
                }
                if (!AppUtils.instance.isNetworkAvailable(networkActivity)) {

                    AppUtils appUtils4 = AppUtils.instance;
                    ModuleDetailsActivity detailsActivity8 = this.activity;

                    if (detailsActivity8 != null) {
                        appUtils4.showToastRes(detailsActivity8, R.string.network_unavailable, true);
                    } else {
                        throw new NullPointerException();
                    }
                } else if (!cartEnabled) {

                    AppUtils appUtils5 = AppUtils.instance;
                    ModuleDetailsActivity detailsActivity9 = this.activity;

                    if (detailsActivity9 != null) {
                        appUtils5.showToastRes(detailsActivity9, R.string.video_single_downloads_only, true);
                    } else {
                        throw new NullPointerException();
                    }
                }
            }
        } else {
            // The first module (itemOrder 1) downloads without login or license; every other order
            // needs a logged-in email and a license, and a null order throws NullPointerException.
            // The download branch itself never checks the network.
            Long itemOrder = moduleModel.getItemOrder();
            if (itemOrder == null) {
                throw new NullPointerException();
            }
            if (itemOrder.longValue() != 1L) {
                UserSession userSession = UserSession.instance;
                ModuleDetailsActivity detailsActivity3 = this.activity;

                if (detailsActivity3 != null) {
                    if (userSession.hasUserEmail(detailsActivity3)) {
                        // Exceptions from the license lookup or download start are printed and the
                        // list is refreshed instead of leaving the row changed.
                        try {
                            LicenseStore licenseStore = LicenseStore.instance;
                            ModuleDetailsActivity detailsActivity4 = this.activity;

                            if (detailsActivity4 != null) {
                                if (licenseStore.hasLicense(detailsActivity4, moduleModel)) {
                                    // The row switches to its downloading look before the service
                                    // is started.
                                    moduleViewHolder.showDownloadingState(moduleModel);
                                    startDownload(moduleModel);
                                    return;
                                }
                                AppUtils appUtils = AppUtils.instance;
                                ModuleDetailsActivity detailsActivity5 = this.activity;

                                if (detailsActivity5 != null) {
                                    appUtils.showAlert(detailsActivity5, getResources().getString(R.string.need_to_purchase));
                                    return;
                                }
                                throw new NullPointerException();
                            }
                            throw new NullPointerException();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (this.adapter != null) {
                                this.adapter.notifyDataSetChanged();
                                return;
                            }
                            return;
                        }
                    } else {
                        AppUtils appUtils2 = AppUtils.instance;
                        ModuleDetailsActivity detailsActivity6 = this.activity;

                        if (detailsActivity6 != null) {
                            appUtils2.showToastRes(detailsActivity6, R.string.please_login, true);
                            return;
                        }
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                moduleViewHolder.showDownloadingState(moduleModel);
                startDownload(moduleModel);
            }
        }

    }

    /**
     * Toggles the module's favorite for logged-in users and swaps the icon through Glide; the
     * current state is read from FavoritesStore before the change, and a SQLException leaves the
     * icon unchanged. Logged-out users get a login alert.
     */
    @Override
    public void onImageClick(ImageView imageView, ModuleModel moduleModel) {
        AppUtils appUtils = AppUtils.instance;
        Context fragmentContext = requireContext();

        Drawable notFavoriteIcon = appUtils.getDrawableCompat(fragmentContext, R.drawable.ic_module_not_fav);

        Drawable favoriteIcon = appUtils.getDrawableCompat(fragmentContext, R.drawable.ic_module_is_fav);
        boolean isFavorite = FavoritesStore.instance.isFavorite(imageView.getContext(), moduleModel.getId());
        UserSession userSession = UserSession.instance;
        Context context = imageView.getContext();

        if (userSession.hasUserEmail(context)) {
            if (isFavorite) {
                try {
                    FavoritesStore favoritesStore = FavoritesStore.instance;

                    favoritesStore.remove(context, moduleModel);
                    Glide.with(imageView.getContext()).load(notFavoriteIcon).into(imageView);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FavoritesStore favoritesStore = FavoritesStore.instance;
                    favoritesStore.add(context, moduleModel);
                    Glide.with(imageView.getContext()).load(favoriteIcon).into(imageView);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            appUtils.showAlertRes(context, R.string.please_login);
        }
    }

    /**
     * Plays an already downloaded module; onHolderClickAt sends rows in the play state here. Order
     * 1 plays without checks, other orders need a logged-in email and a license, else a purchase
     * alert or a login toast.
     */
    public void onDownloadRequested(ModuleModel moduleModel) {
        Long itemOrder = moduleModel.getItemOrder();
        // A null order skips the free case and goes through the login and license checks, whereas
        // onHolderClickAt throws on a null order.
        if (itemOrder != null && itemOrder.longValue() == 1L) {
            // This call sits outside the try below, so a missing file for the first module
            // propagates its NullPointerException.
            playModule(moduleModel);
            return;
        }
        UserSession userSession = UserSession.instance;
        ModuleDetailsActivity detailsActivity = this.activity;

        if (detailsActivity != null) {
            if (userSession.hasUserEmail(detailsActivity)) {
                try {
                    LicenseStore licenseStore = LicenseStore.instance;
                    ModuleDetailsActivity detailsActivity2 = this.activity;

                    if (detailsActivity2 != null) {
                        if (licenseStore.hasLicense(detailsActivity2, moduleModel)) {
                            playModule(moduleModel);
                            return;
                        }
                        AppUtils appUtils = AppUtils.instance;
                        ModuleDetailsActivity detailsActivity3 = this.activity;

                        if (detailsActivity3 != null) {
                            appUtils.showAlert(detailsActivity3, getResources().getString(R.string.need_to_purchase));
                            return;
                        }
                        throw new NullPointerException();
                    }
                    throw new NullPointerException();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            } else {
                AppUtils appUtils2 = AppUtils.instance;
                ModuleDetailsActivity detailsActivity4 = this.activity;

                if (detailsActivity4 != null) {
                    appUtils2.showToastRes(detailsActivity4, R.string.please_login, true);
                    return;
                }
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }

    }

    /**
     * Asks before deleting the module's downloaded file; after a successful delete the module
     * returns to the download state and the list refreshes, otherwise a toast reports the failure.
     * A null path throws NullPointerException.
     */
    @Override
    public void onHolderClick(ModuleListAdapter.ModuleViewHolder moduleViewHolder, final ModuleModel moduleModel) {
        new AlertDialog.Builder(activity).setTitle("Confirm Delete").setMessage("Do you want to delete this module from your phone?\n\n You can download it again later.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        FileStore fileStore = FileStore.instance;
                        Context requireContext = requireContext();

                        String filePath = fileStore.getFilePath(requireContext, moduleModel.getId());
                        if (filePath != null) {
                            if (new File(filePath).delete()) {
                                if (activity != null) {
                                    // The third setModuleState argument is true here, while every
                                    // other caller in this class passes false.
                                    activity.setModuleState(moduleModel.getId() != null ? moduleModel.getId().hashCode() : 0, ModuleListAdapter.Companion.getDownloadState(), true);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                return;
                            }
                            AppUtils.instance.showToast(activity, "Unable to delete video.", true);
                            return;
                        }
                        throw new NullPointerException();
                    }
                }).setNeutralButton("No", null).show();
    }

    /**
     * Empties the cache map when one exists; called from onDestroyView.
     */
    public void clearCache() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
