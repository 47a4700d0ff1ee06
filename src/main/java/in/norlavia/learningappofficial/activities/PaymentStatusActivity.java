/*
 * Shows the outcome of a payment whose status and order id arrive as intent extras. Only the OKAY
 * status keeps the screen open: it shows success and the order id, then processCart reads every
 * cart row from the local database, turns each into a license through LicenseStore and uploads the
 * list in one AccountService call. When the upload succeeds, onLicensesReceived saves each license
 * and removes its class from the cart; an upload error shows an activation failure toast. Every
 * other status, including a missing one, shows a toast and finishes the activity.
 */
package in.norlavia.learningappofficial.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.dao.Dao;

import app.account.network.AccountService;
import app.database.DatabaseHelper;
import app.storage.CartStore;
import app.storage.LicenseStore;
import app.storage.AppUtils;

import kotlin.collections.CollectionsKt;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.LicenseModel;

import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PaymentStatusActivity extends AppCompatActivity {

    // ---------------------------------------------------------------------------------------------
    // PROPERTIES
    // ---------------------------------------------------------------------------------------------

    private String orderId;
    /**
     * Both view fields are null-checked wherever used, so a layout without these ids only skips
     * the update.
     */
    private ImageView statusIcon;
    private TextView orderIdView;

    // ---------------------------------------------------------------------------------------------
    // METHODS
    // ---------------------------------------------------------------------------------------------

    private final void showActivationError(Throwable err) {
        // Used as the upload's error callback, so it runs once per failed uploadLicenses call.
        AppUtils.INSTANCE.showToast(PaymentStatusActivity.this,
                "License activation failed.", true);
        err.printStackTrace();
    }

    /**
     * The local cart is cleared only when uploadCartItems returns without an SQLException; a
     * database error leaves the cart untouched and shows a generic error toast.
     */
    private void processCart() {
        try {
            uploadCartItems();
            CartStore.instance.clear(this);
        } catch (SQLException err) {
            err.printStackTrace();
            AppUtils.INSTANCE.showToastRes(this, R.string.unknown_err_msg, false);
        }
    }

    private void showFailureIcon() {
        Drawable icon = AppUtils.INSTANCE.getDrawableCompat(this, R.drawable.ic_payment_error);
        if (statusIcon != null) statusIcon.setImageDrawable(icon);
    }

    private void showSuccessIcon() {
        Drawable icon = AppUtils.INSTANCE.getDrawableCompat(this, R.drawable.ic_payment_success);
        if (statusIcon != null) statusIcon.setImageDrawable(icon);
    }

    /**
     * Visibility and text change only when the intent carried an id; e.g. an id of ORD1 is shown
     * as "Transaction ID: ORD1".
     */
    private void showOrderId() {
        if (orderId != null) {
            if (orderIdView != null) orderIdView.setVisibility(View.VISIBLE);
            if (orderIdView != null) {
                String format = "Transaction ID: %s";
                String result = String.format(format, orderId);
                orderIdView.setText(result);
            }
        }
    }

    /**
     * Maps every cart row to a LicenseModel with LicenseStore.createLicense, then sends the whole
     * list in a single upload request.
     */
    private void uploadCartItems() throws SQLException {

        DatabaseHelper database = AppUtils.INSTANCE.getDatabaseHelper(this);
        Dao<CartModel, String> cartDao = database.getCartDao();

        Iterable cartItems;
        if (cartDao != null) {
            cartItems = cartDao.queryForAll();
        } else {
            cartItems = null;
        }

        Iterable iterable = cartItems;
        // collectionSizeOrDefault presizes the list to the source's size when it is a Collection
        // and to 10 otherwise; a 3-row cart from queryForAll gives capacity 3.
        Collection licenses =
                new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

        for (Object item : iterable) {
            CartModel cartItem = (CartModel) item;
            LicenseModel license = LicenseStore.instance.createLicense(this, cartItem);
            licenses.add(license);
        }

        // The same licenses list goes to onLicensesReceived on success, so the objects saved
        // locally are the ones that were uploaded.
        AccountService.INSTANCE.uploadLicenses(this, (List) licenses)
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public final void accept(String s) {
                                onLicensesReceived((List) licenses);
                            }
                        },
                        new Consumer<Throwable>() {

                            @Override
                            public final void accept(Throwable it) {
                                showActivationError(it);
                            }
                        }
                );

        database.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_status);

        statusIcon = (ImageView) this.findViewById(R.id.imgview_icon_payment_status_activity);
        TextView statusMsgView = (TextView) this.findViewById(R.id.tview_payment_status_activity);
        TextView detailsView = (TextView) this.findViewById(R.id.tview_msg_payment_status_activity);
        orderIdView = (TextView) this.findViewById(R.id.tview_order_id_payment_activity);
        TextView backButton = (TextView) this.findViewById(R.id.tview_go_back_payments_activity);

        Intent intent = getIntent();
        this.orderId = intent.getStringExtra("DATA_ORDER_ID");

        String orderStatus = intent.getStringExtra("DATA_TRANSACTION_STATUS");
        // Each handled status leaves this labelled block with break allBlock; a null status or any
        // value outside the four cases drops out of the switch into the generic failure steps
        // below.
        allBlock:
        {
            if (orderStatus != null) {
                switch (orderStatus) {
                    // Success is the only case that keeps the activity open and starts turning the
                    // cart into licenses.
                    case "OKAY":
                        if (statusMsgView != null) statusMsgView.setText(R.string.transaction_success);
                        if (detailsView != null) detailsView.setText(R.string.modules_activated);
                        showSuccessIcon();
                        showOrderId();
                        processCart();
                        break allBlock;
                    // FAIL sets the failure icon and text, but finish is called right away, so the
                    // toast is what the user actually notices.
                    case "FAIL":
                        showFailureIcon();
                        if (statusMsgView != null) statusMsgView.setText(getString(R.string.transaction_failed));
                        AppUtils.INSTANCE.showToastRes(this, R.string.transaction_failed, true);
                        finish();
                        break allBlock;
                    case "ABORT":
                        AppUtils.INSTANCE.showToastRes(this, R.string.transaction_user_cancel, true);
                        finish();
                        break allBlock;
                    // A denied transaction shows the contact-support message and closes the
                    // screen.
                    case "DENY":
                        AppUtils.INSTANCE.showToastRes(this, R.string.contact_support, true);
                        finish();
                        break allBlock;
                }
            }
            // Reached only for a null status or an unknown value, shown as a generic failure
            // before finishing.
            showFailureIcon();
            if (statusMsgView != null) {
                statusMsgView.setText(getString(R.string.something_went_wrong));
            }
            AppUtils.INSTANCE.showToastRes(this, R.string.unknown_err_msg, true);
            finish();
        }

        // Wired after the status handling; in the cases that call finish the screen is already
        // closing, so the button matters for OKAY.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Each license is saved and removed from the cart on its own, so one failure shows its own
     * toast without stopping the rest.
     */
    private void onLicensesReceived(List<? extends LicenseModel> licenses) {

        for (LicenseModel license : licenses) {
            // e.g. class title "Physics" with syllabus "Grade 10" gives "Physics (Grade 10)" for
            // the toasts.
            String moduleTitle =
                    license.getClassTitle() + " (" + license.getSyllabusTitle() + ")";
            try {
                LicenseStore.instance.save(this, license);
                // A new CartModel carrying only the license's class id is built to identify which
                // cart entry CartStore.remove should drop.
                CartModel cartItem = new CartModel();
                cartItem.setClassId(license.getClassId());
                CartStore.instance.remove(this, cartItem);
                AppUtils.INSTANCE.showToast(
                        this,
                        "License activated: " + moduleTitle,
                        true
                );
            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.INSTANCE.showToast(this,
                        "Unable to activate license: " + moduleTitle, true);
            }
        }
    }

}
