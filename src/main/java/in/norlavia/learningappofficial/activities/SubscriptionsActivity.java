/*
 * Lists the licenses kept in LicenseStore in a RecyclerView, loading them once when the screen is
 * created. The adapter wraps the activity's own list, so that list is refilled in place and the
 * adapter notified, rather than a new adapter being set.
 */
package in.norlavia.learningappofficial.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.LicenseStore;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.adapters.SubscriptionAdapter;
import in.norlavia.learningappofficial.models.LicenseModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class SubscriptionsActivity extends AppCompatActivity {
    private final ArrayList<LicenseModel> subscriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_subscriptions);
        RecyclerView view = (RecyclerView) findViewById(R.id.rview_subscriptions_activity);
        RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> adapter = new SubscriptionAdapter(subscriptions);
        // A missing view leaves the adapter unattached; the list is still loaded into it.
        if (view != null) {
            view.setAdapter(adapter);
        }
        // A SQLException is only printed, leaving the list empty.
        try {
            List<LicenseModel> list = LicenseStore.instance.getAll(this);
            subscriptions.clear();
            subscriptions.addAll(list);
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow acts like Back; every other item gets the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
