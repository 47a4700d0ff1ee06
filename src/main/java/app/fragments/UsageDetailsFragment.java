/*
 * Shows the stored usage history as a table with numbered rows and two columns (date, and module
 * with subject in parentheses), or a text message in its place when there are no rows.
 * onCreateView inflates the layout, titles the action bar, attaches an adapter whose change
 * listener re-checks visibility, then calls loadHistory. loadHistory runs the storage query on an
 * I/O thread and hands the list to HistoryObserver on the main thread. HistoryObserver rebuilds
 * the three shared lists and passes them to the adapter. onDestroyView disposes a pending load
 * through the Disposable captured in onSubscribe.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.evrencoskun.tableview.TableView;

import io.reactivex.Observable;
import io.reactivex.Observer;

import app.model.Cell;
import app.model.ColumnHeader;
import app.model.RowHeader;
import app.storage.AppUtils;
import app.storage.UsageHistoryTasks;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.adapters.UsageHistoryAdapter;
import in.norlavia.learningappofficial.models.UsageHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsageDetailsFragment extends Fragment {
    private MainActivity activity;
    private TableView tableView;
    private TextView emptyView;
    /**
     * Created in onCreateView; HistoryObserver feeds it and the view reads from it, so a null
     * adapter means results are built but never shown.
     */
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter<ColumnHeader, RowHeader, Cell> tableAdapter;
    private HashMap viewCache;
    /**
     * Assigned when the load subscribes and disposed in onDestroyView; it stays null until the
     * first load starts.
     */
    private io.reactivex.disposables.Disposable historyLoad;
    /**
     * These three lists are the only data the table shows. HistoryObserver fills them, setAllItems
     * passes these same instances, and toggleEmptyView reads cellRows, so they are cleared in
     * place and never replaced.
     */
    private final List<RowHeader> rowHeaders = new ArrayList<>();
    private final List<ColumnHeader> columnHeaders = new ArrayList<>();
    private final List<List<Cell>> cellRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_usage_details, viewGroup, false);
        this.tableView = view.findViewById(R.id.tblv_user_history);
        this.emptyView = view.findViewById(R.id.tview_emptyview_user_history);
        // getActivity returns null when the fragment is not attached; then none of the setup below
        // runs and the layout is returned without an adapter or a load.
        this.activity = (MainActivity) this.getActivity();
        if (this.activity != null) {
            MainActivity mainActivity = this.activity;
            if (mainActivity != null) {
                ActionBar actionBar = mainActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.title_usage_history);
                }
            }
            if (mainActivity == null) {
                throw new NullPointerException();
            }
            this.tableAdapter = new UsageHistoryAdapter(mainActivity);
            com.evrencoskun.tableview.adapter.AbstractTableAdapter<ColumnHeader, RowHeader, Cell> adapter = this.tableAdapter;
            if (adapter != null) {
                // Any change the adapter reports for cells, column headers or row headers
                // re-checks visibility. toggleEmptyView is never called directly elsewhere here,
                // so this listener is what switches between table and message after
                // HistoryObserver calls setAllItems.
                adapter.addAdapterDataSetChangedListener(new com.evrencoskun.tableview.adapter.AdapterDataSetChangedListener<Object, Object, Object>() {

                    @Override
                    public void onCellItemsChanged(List<List<Object>> list) {
                        super.onCellItemsChanged(list);
                        UsageDetailsFragment.this.toggleEmptyView();
                    }

                    @Override
                    public void onColumnHeaderItemsChanged(List<Object> list) {
                        super.onColumnHeaderItemsChanged(list);
                        UsageDetailsFragment.this.toggleEmptyView();
                    }

                    @Override
                    public void onRowHeaderItemsChanged(List<Object> list) {
                        super.onRowHeaderItemsChanged(list);
                        UsageDetailsFragment.this.toggleEmptyView();
                    }
                });
            }
            TableView tableView = this.tableView;
            if (tableView != null) {
                // The adapter is attached before the load starts, so results arriving on the main
                // thread always have a table to fill.
                tableView.setAdapter(this.tableAdapter);
            }
            // Runs every time a view is created, so returning to this screen reloads the history.
            this.loadHistory();
        }
        return view;
    }

    /**
     * Shows exactly one of emptyView and tableView, based on cellRows. Any rows show the table
     * (VISIBLE) and remove the text (GONE); no rows do the opposite.
     */
    private final void toggleEmptyView() {
        List<List<Cell>> list = this.cellRows;
        if (list != null) {
            if (list.size() > 0) {
                TextView textView = this.emptyView;
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                if (this.tableView != null) {
                    this.tableView.setVisibility(View.VISIBLE);
                }
            } else {
                TextView textView = this.emptyView;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
                if (this.tableView != null) {
                    this.tableView.setVisibility(View.GONE);
                }
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Fails with a NullPointerException if called before onCreateView has set activity;
     * onCreateView only calls it after that check.
     */
    private final void loadHistory() {
        UsageHistoryTasks usageHistoryTasks = UsageHistoryTasks.instance;
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            // fromCallable wraps the Callable returned by loadUsageHistory, so the query runs only
            // on subscription and on an I/O thread. observeOn moves delivery to the main thread,
            // where the adapter and views may be touched.
            Observable.fromCallable(usageHistoryTasks.loadUsageHistory(mainActivity)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new HistoryObserver());
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Empties viewCache if it has been created; a null map is left as it is.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
        // A load still running has no view to fill; the next view starts its own.
        if (this.historyLoad != null) {
            this.historyLoad.dispose();
        }
    }

    /**
     * Receives the loaded list once per load and rebuilds the table from it. The Disposable it
     * keeps is what onDestroyView uses to cancel.
     */
    private final class HistoryObserver
    implements Observer<List<UsageHistory>> {
        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            UsageDetailsFragment.this.historyLoad = d;
        }

        @Override
        public void onNext(List<UsageHistory> userHistory) {
            // A recreated view loads again, so the lists are refilled rather than added to.
            UsageDetailsFragment.this.columnHeaders.clear();
            UsageDetailsFragment.this.rowHeaders.clear();
            UsageDetailsFragment.this.cellRows.clear();
            // The header order must match the order cells are added below, with the date first and
            // the module second, or values land under the wrong titles.
            String[] headerTitles = new String[]{"Date", "Module Name"};
            int index = 0;
            int headerCount = headerTitles.length;
            while (index < headerCount) {
                String headerTitle = headerTitles[index];
                ColumnHeader columnHeader = new ColumnHeader();
                columnHeader.setValue(headerTitle);
                List<ColumnHeader> headers = UsageDetailsFragment.this.columnHeaders;
                if (headers != null) {
                    headers.add(columnHeader);
                }
                ++index;
            }
            int size = userHistory.size();
            int rowNumber = 0;
            while (rowNumber < size) {
                RowHeader rowHeader = new RowHeader();
                // The number is incremented before it is turned into text, so the labels start at
                // 1: three entries give "1", "2", "3".
                ++rowNumber;
                rowHeader.setValue(String.valueOf(rowNumber));
                List<RowHeader> rows = UsageDetailsFragment.this.rowHeaders;
                if (rows != null) {
                    rows.add(rowHeader);
                }
            }
            // Each history entry becomes one row of exactly two cells, so every row lines up with
            // the two column headers.
            for (UsageHistory usageHistory : userHistory) {
                List<Cell> row = new ArrayList<Cell>();
                Cell dateCell = new Cell();
                String date = usageHistory.getDate();
                if (date == null) {
                    throw new NullPointerException();
                }
                AppUtils appUtils = AppUtils.instance;
                // The date is stored as the text of a long number and parsed with Long.parseLong;
                // a non-numeric string throws NumberFormatException here.
                dateCell.setValue(appUtils.formatDate(Long.parseLong(date)));
                row.add(dateCell);
                Cell moduleCell = new Cell();
                // With module title "Algebra" and subject "Maths", for example, the cell reads
                // "Algebra (Maths)"; a null title appears as "null" through string concatenation.
                moduleCell.setValue(usageHistory.getModuleTitle() + " (" + usageHistory.getSubjectTitle() + ")");
                row.add(moduleCell);
                List<List<Cell>> cells = UsageDetailsFragment.this.cellRows;
                if (cells != null) {
                    cells.add(row);
                }
            }
            com.evrencoskun.tableview.adapter.AbstractTableAdapter<ColumnHeader, RowHeader, Cell> adapter = UsageDetailsFragment.this.tableAdapter;
            if (adapter != null) {
                // This hands over the same three lists, and the listener set in onCreateView then
                // shows the table or the message depending on whether cellRows has any rows.
                adapter.setAllItems(UsageDetailsFragment.this.columnHeaders, UsageDetailsFragment.this.rowHeaders, UsageDetailsFragment.this.cellRows);
            }
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
        }

        public HistoryObserver() {
        }
    }

}
