/*
 * Shows the stored cart in a list, keeps a total price label in step with it, lets the user remove
 * items after a confirm dialog, and opens a payment screen on checkout. onCreate builds the server
 * endpoint URLs from a string resource, wires the adapter, checkout listener and data observer,
 * then loads items from CartStore into cartItems. onResume reloads that list each time the screen
 * returns. cartItems is handed to CartAdapter by reference, so each change to it is followed by a
 * refresh or notify call on the adapter.
 */
package in.norlavia.learningappofficial.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.listener.CartImageListener;
import app.storage.AppUtils;
import app.storage.CartStore;
import app.core.common.utils.payment.PaymentExtras;
import app.usage.payment.PaymentUtils;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.adapters.CartAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class CartActivity extends AppCompatActivity implements CartImageListener {

    /**
     * Merchant id, access code and currency are fixed here and sent trimmed as payment extras. If
     * any of them trims to an empty string, checkout shows an alert instead of starting payment.
     */
    private final String merchantId = "YOUR_MERCHANT_ID";
    private final String accessCode = "YOUR_ACCESS_CODE";
    private final String currency = "INR";
    /**
     * Starts empty and is replaced by generateOrderId on each valid checkout click, before the
     * intent extras are read.
     */
    private String orderId = "";
    private String redirectUrl;
    private String cancelUrl;
    private String rsaUrl;

    /**
     * The adapter receives this same list at construction, so clearing, adding to or removing from
     * it changes what the adapter shows once it is notified.
     */
    private final java.util.ArrayList<in.norlavia.learningappofficial.models.CartModel> cartItems = new java.util.ArrayList<>();
    private CartAdapter cartAdapter;
    private android.widget.TextView totalPriceView;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverUrl = getString(R.string.server_base_url);
        // Each URL is the base from resources with a path appended by plain concatenation, so the
        // base's trailing slash, or lack of one, carries straight into the result.
        redirectUrl = serverUrl + "/ccavResponseHandler.php";
        cancelUrl = serverUrl + "/ccavResponseHandler.php";
        rsaUrl = serverUrl + "/GetRSA.php";

        setContentView(R.layout.activity_cart);
        final android.widget.TextView emptyView = (android.widget.TextView)findViewById(R.id.tview_emptyview_cart_activity);
        android.widget.TextView checkout = (android.widget.TextView)findViewById(R.id.tview_checkout_cart_activity);
        totalPriceView = (android.widget.TextView)findViewById(R.id.tview_total_price_cart_activity);

        final androidx.recyclerview.widget.RecyclerView cartView = (androidx.recyclerview.widget.RecyclerView)findViewById(R.id.rview_cart_activity);
        // The adapter is built while the list is still empty; items are added further down and
        // then refresh is called.
        cartAdapter = new CartAdapter(this, cartItems);
        if (cartView != null) {
            cartView.setAdapter(cartAdapter);
        }

        if (checkout != null) {
            checkout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {
                    Integer totalPrice = null;
                    if (cartAdapter != null) {
                        totalPrice = cartAdapter.getTotalPrice();
                    }
                    // A null adapter, or a total of zero or less (for example an empty cart),
                    // takes the else branch and shows the no-items alert.
                    if (totalPrice != null && totalPrice > 0) {
                        generateOrderId();
                        String trim = null;
                        if (merchantId != null) {
                            trim = merchantId.trim();
                        }
                        String trim_access_code = null;
                        if (accessCode != null) {
                            trim_access_code = accessCode.trim();
                        }
                        String trim_currency = null;
                        if (currency != null) {
                            trim_currency = currency.trim();
                        }
                        // The amount is the integer's decimal text, e.g. 499 becomes "499", so it
                        // is never empty and its check below always passes.
                        String trim_amount = String.valueOf(totalPrice);
                        trim_amount = trim_amount.trim();

                        // Intrinsics.areEqual is a null-safe equals, so a null field counts as not
                        // equal to "" and passes this check.
                        if (!Intrinsics.areEqual((Object) trim, (Object) "") && !Intrinsics.areEqual((Object) trim_access_code, (Object) "") && !Intrinsics.areEqual((Object) trim_currency, (Object) "") && !Intrinsics.areEqual((Object) trim_amount, (Object) "")) {
                            Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                            intent.putExtra(PaymentExtras.Companion.merchantIdKey(), merchantId != null ? merchantId.trim() : null);
                            intent.putExtra(PaymentExtras.Companion.accessCodeKey(), accessCode != null ? accessCode.trim() : null);
                            intent.putExtra(PaymentExtras.Companion.orderIdKey(), orderId != null ? orderId.trim() : null);
                            intent.putExtra(PaymentExtras.Companion.currencyKey(), currency != null ? currency.trim() : null);
                            intent.putExtra(PaymentExtras.Companion.amountKey(), trim_amount.trim());
                            intent.putExtra(PaymentExtras.Companion.redirectUrlKey(), redirectUrl != null ? redirectUrl.trim() : null);
                            intent.putExtra(PaymentExtras.Companion.cancelUrlKey(), cancelUrl != null ? cancelUrl.trim() : null);
                            intent.putExtra(PaymentExtras.Companion.rsaUrlKey(), rsaUrl != null ? rsaUrl.trim() : null);

                            startActivity(intent);
                        } else {
                            AppUtils appUtils = AppUtils.INSTANCE;
                            android.content.Context context = view.getContext();
                            appUtils.showAlert(context, "All parameters are mandatory.");
                        }
                    } else {
                        AppUtils appUtils = AppUtils.INSTANCE;
                        android.content.Context context = view.getContext();
                        appUtils.showAlert(context, "It seems there are no items in cart.");
                    }
                }
            });
        }

        // Only onChanged is overridden, so item-range notifications do not reach this code. A
        // non-empty list only hides the empty view; the price text for that case comes from
        // updateTotalPrice.
        final androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer = new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (cartItems.size() > 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(android.view.View.GONE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setText(R.string.no_items_in_cart);
                    }

                    if (emptyView != null) {
                        emptyView.setVisibility(android.view.View.VISIBLE);
                    }

                    if (totalPriceView != null) {
                        totalPriceView.setText("--");
                    }
                }
            }
        };
        // Registered before the initial load, so a change notification from that first refresh
        // already reaches the observer.
        if (cartAdapter != null) {
            cartAdapter.registerAdapterDataObserver(observer);
        }

        try {
            // If the store throws SQLException, nothing is added, the total is not computed, and a
            // toast reports the failure.
            cartItems.addAll(CartStore.instance.getAll(this));
            if (cartAdapter != null) {
                cartAdapter.refresh();
            }
            updateTotalPrice();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            AppUtils.INSTANCE.showToast(this, "Unable to retrieve cart items.", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow acts the same as the back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so clearing first keeps the items from being
        // added twice.
        cartItems.clear();
        try {
            cartItems.addAll(CartStore.instance.getAll(this));
            if (cartAdapter != null) {
                cartAdapter.refresh();
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    private final void generateOrderId() {
        // Each call draws a new value from PaymentUtils.randomInt(0, 9999999) and stores its
        // decimal text. Earlier ids are not checked for repeats.
        orderId = String.valueOf(PaymentUtils.randomInt(0, 9999999));
    }

    private final void updateTotalPrice() {
        Integer totalPrice = null;
        if (cartAdapter != null) {
            totalPrice = cartAdapter.getTotalPrice();
        }
        if (totalPrice != null && totalPrice > 0) {
            java.util.Locale locale = java.util.Locale.getDefault();
            // With the default locale, a total of 1250 is shown as "₹1250/-". A zero, negative or
            // missing total shows "--" instead.
            String format = "₹%d/-";
            String price = String.format(locale, format, totalPrice);

            android.widget.TextView textView = totalPriceView;
            if (textView != null) {
                textView.setText(price);
            }
        } else {
            android.widget.TextView textView = totalPriceView;
            if (textView != null) {
                textView.setText("--");
            }
        }
    }

    @Override
    public void onImageClick(final android.widget.ImageView view, final in.norlavia.learningappofficial.models.CartModel model) {
        // The dialog uses the clicked image view's context. Nothing changes until "Yes" is
        // pressed.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext());
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure to remove this item from the cart?");
        builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
            @Override
            public final void onClick(android.content.DialogInterface dialog, int which) {
                try {
                    // The store is updated first; if it throws, the local list, total and adapter
                    // are left unchanged.
                    CartStore.instance.remove(view.getContext(), model);
                    // Removes the first element equal to model by CartModel's equals.
                    cartItems.remove(model);
                    updateTotalPrice();

                    if (cartAdapter != null) {
                        // notifyDataSetChanged triggers the observer's onChanged, which shows the
                        // empty view and "--" once the last item is removed.
                        cartAdapter.notifyDataSetChanged();
                    }
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        // A null listener means "No" only dismisses the dialog.
        builder.setNeutralButton("No", null);
        builder.show();
    }
}
