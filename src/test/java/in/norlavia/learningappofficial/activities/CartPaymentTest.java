/*
 * Covers the cart and checkout: adding classes at chosen prices from the class list, removing them
 * in the cart, and paying through WebViewActivity. A custom WebView shadow records the form the
 * app posts. Tests read the order id and fields from it and check with the StandInServer that the
 * encrypted amount decrypts to the cart total. The gateway's reply is played by posting the order
 * id to the server's response handler and handing its JSON to the page's HTMLOUT bridge.
 * PaymentStatusActivity then shows the outcome.
 */
package in.norlavia.learningappofficial.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.TestCatalog;
import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.SyllabusModel;
import in.norlavia.learningappofficial.models.user.NewUserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.core.common.utils.payment.PaymentExtras;
import app.storage.CartStore;
import app.storage.LicenseStore;
import app.storage.UserSession;
import app.usage.payment.PaymentConfig;
import standin.StandInServer;

/** The cart, checkout through the payment page and the payment status branches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CartPaymentTest.PostRecordingWebView.class)
public class CartPaymentTest {

    /** Robolectric's WebView drops postUrl; this one keeps what was posted, as the page would get it. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both stay null until the app posts; checkout waits on postedData.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            // The body is kept as text so it can be parsed like a query string.
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    private StandInServer server;

    @Before
    public void setUp() {
        server = AppRun.startServer();
        NewUserModel user = new NewUserModel();
        user.setName("Asha Rao");
        user.setEmail("asha@example.com");
        // Each test starts with this user saved in the session.
        UserSession.INSTANCE.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the properties TestCatalog.use set, so the next test's catalog starts from none.
        TestCatalog.reset();
    }

    @Test
    public void addTwoClassesAtChosenPricesThenRemoveThemAndEmptyCartIsRefused() throws Exception {
        new TestCatalog().syllabus("s1", "CBSE", 1)
                .classOf("s1", "c9", "Class 9", 1, "6 months: #499", "12 months: #899")
                .classOf("s1", "c10", "Class 10", 2, "6 months: #299", "12 months: #549")
                .use();
        SyllabusModel syllabus = new SyllabusModel();
        syllabus.setId("s1");
        syllabus.setTitle("CBSE");
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailsActivity.class)
                .putExtra("DATA_MODEL", syllabus);
        ModuleDetailsActivity classes = AppRun.open(details);
        RecyclerView list = classes.findViewById(R.id.rview_classes_list_fragment);
        // Rows bind after the catalog query answers, so the test waits for both.
        AppRun.idleUntil(() -> list.getChildCount() == 2);

        ((Spinner) list.getChildAt(0).findViewById(R.id.spinner_pricing_classes_list_item)).setSelection(1);
        addToCart(list.getChildAt(0));
        addToCart(list.getChildAt(1));
        TextView added = list.getChildAt(0).findViewById(R.id.tview_add_to_cart_classes_list_item);
        assertEquals(classes.getString(R.string.added_to_cart), added.getText().toString());

        classes.findViewById(R.id.imgview_cart_state_change).performClick();
        Activity cart = AppRun.follow(classes);
        List<String> shown = AppRun.texts(cart.getWindow().getDecorView());
        // The # in the stored price is shown as ₹, and the total is 899 + 299 = 1198.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Class 9", "Duration: 12 months",
                "Price: ₹899", "Class 10", "Duration: 6 months", "Price: ₹299", "₹1198/-")));

        RecyclerView items = cart.findViewById(R.id.rview_cart_activity);
        // Row 0 is Class 9; deleting asks for confirmation first.
        items.getChildAt(0).findViewById(R.id.imgview_delete_cart_list_item).performClick();
        AppRun.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> items.getChildCount() == 1);
        shown = AppRun.texts(cart.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Class 10") && shown.contains("₹299/-"));
        assertTrue(!shown.contains("Class 9"));
        // The removal reaches the stored cart, not only the list.
        assertEquals(1, CartStore.instance.getAll(cart).size());

        items.getChildAt(0).findViewById(R.id.imgview_delete_cart_list_item).performClick();
        AppRun.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> items.getChildCount() == 0);
        shown = AppRun.texts(cart.getWindow().getDecorView());
        // An empty cart shows its message and -- where the total was.
        assertTrue(shown.toString(), shown.contains(cart.getString(R.string.no_items_in_cart)) && shown.contains("--"));
        cart.findViewById(R.id.tview_checkout_cart_activity).performClick();
        // Checkout is refused with a dialog and no activity starts.
        assertEquals("It seems there are no items in cart.", message(AppRun.dialog()));
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void checkoutPostsTheEncryptedAmountAndAnUnpaidOrderFails() throws Exception {
        WebViewActivity page = checkout("6 months: #499", "12 months: #899");
        PostRecordingWebView web = Shadow.extract(page.findViewById(R.id.webview_activity));
        assertEquals(PaymentConfig.instance.getTransactionUrl(), web.postedUrl);
        // Prefixing ? lets Uri read the posted form body as a query.
        Uri form = Uri.parse("?" + web.postedData);
        String orderId = form.getQueryParameter("order_id");
        String base = page.getString(R.string.server_base_url);
        // The merchant fields come from the app's settings, and both return addresses point at the
        // response handler on the app's server.
        assertEquals(Arrays.asList("YOUR_ACCESS_CODE", "YOUR_MERCHANT_ID", base + "/ccavResponseHandler.php",
                        base + "/ccavResponseHandler.php"),
                Arrays.asList(form.getQueryParameter("access_code"), form.getQueryParameter("merchant_id"),
                        form.getQueryParameter("redirect_url"), form.getQueryParameter("cancel_url")));
        assertTrue(server.requests().contains("/GetRSA.php"));
        // The app fetched the public key from the server, so the server can decrypt the value: 499
        // + 899 = 1398.
        assertEquals("amount=1398&currency=INR", server.decrypt(form.getQueryParameter(PaymentExtras.Companion.encValKey())));

        Activity status = answer(page, orderId);
        TextView message = status.findViewById(R.id.tview_payment_status_activity);
        // The server was not told the order is paid, so the status screen reports failure and
        // finishes.
        assertEquals(status.getString(R.string.transaction_failed), message.getText().toString());
        assertEquals(status.getString(R.string.transaction_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(status.isFinishing());
        // A failed payment leaves both cart items in place.
        assertEquals(2, CartStore.instance.getAll(status).size());
    }

    @Test
    public void paidOrderBuildsLicencesFromTheCartButTheRefusedUploadStoresNone() throws Exception {
        WebViewActivity page = checkout("12 months: #899");
        PostRecordingWebView web = Shadow.extract(page.findViewById(R.id.webview_activity));
        String orderId = Uri.parse("?" + web.postedData).getQueryParameter("order_id");
        // Marks this order paid on the server, so the handler's answer reports success.
        server.setPaid(orderId);

        Activity status = answer(page, orderId);
        List<String> shown = AppRun.texts(status.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(status.getString(R.string.transaction_success),
                status.getString(R.string.modules_activated), "Transaction ID: " + orderId)));
        // The licence upload happens after the status screen shows. The server refuses it, and 1.5
        // seconds are then allowed for the app to handle that answer.
        AppRun.idleUntil(() -> server.requests().contains("/dtls/uploadLicenses"));
        long answered = System.currentTimeMillis() + 1500;
        AppRun.idleUntil(() -> System.currentTimeMillis() > answered);
        // The refused upload leaves no licence stored, while the cart is still emptied.
        assertTrue(LicenseStore.instance.getAll(status).isEmpty());
        assertTrue(CartStore.instance.getAll(status).isEmpty());
    }

    @Test
    public void otherGatewayAnswersEndOnTheirOwnMessages() {
        // Each gateway status and the toast it must produce; the status screen is opened directly
        // with the status as an extra.
        String[][] cases = {
                {"ABORT", status(R.string.transaction_user_cancel)},
                {"DENY", status(R.string.contact_support)},
                {"TIMEOUT", status(R.string.unknown_err_msg)},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentStatusActivity.class)
                    .putExtra("DATA_TRANSACTION_STATUS", c[0]);
            Activity status = AppRun.open(intent);
            // The status names a failing case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(c[0], status.isFinishing());
        }
    }

    private static String status(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void addToCart(View row) {
        row.findViewById(R.id.tview_add_to_cart_classes_list_item).performClick();
    }

    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Puts the classes in the cart, taps checkout and waits until the payment page is posted. */
    private WebViewActivity checkout(String... prices) throws Exception {
        for (int i = 0; i < prices.length; i++) {
            CartModel item = new CartModel();
            // Class ids are c0, c1 and so on, one per price, in the order given.
            item.setClassId("c" + i);
            item.setTitle("Class " + i);
            item.setSyllabusTitle("CBSE");
            item.setThumbPath(TestCatalog.BUCKET + "thumbs/c" + i + ".png");
            item.setPriceAndDuration(prices[i]);
            CartStore.instance.insert(RuntimeEnvironment.getApplication(), item);
        }
        Activity cart = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));
        cart.findViewById(R.id.tview_checkout_cart_activity).performClick();
        WebViewActivity page = (WebViewActivity) AppRun.follow(cart);
        PostRecordingWebView web = Shadow.extract(page.findViewById(R.id.webview_activity));
        // The post arrives after background work, so the test waits until the shadow has recorded
        // it.
        AppRun.idleUntil(() -> web.postedData != null);
        return page;
    }

    /** Plays the gateway page: the handler's answer for the order goes to the HTMLOUT bridge. */
    private Activity answer(WebViewActivity page, String orderId) throws Exception {
        PostRecordingWebView web = Shadow.extract(page.findViewById(R.id.webview_activity));
        // Posts the order id to the server's response handler as the gateway page would, and reads
        // its JSON answer.
        HttpURLConnection post = (HttpURLConnection) new URL(
                page.getString(R.string.server_base_url) + "/ccavResponseHandler.php").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("order_id=" + orderId).getBytes(StandardCharsets.UTF_8));
        String json = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        ((WebViewActivity.PaymentHtmlBridge) web.getJavascriptInterface("HTMLOUT")).processHTML(json);
        // Handing the answer to the bridge finishes the payment page and starts the status screen,
        // which follow then opens.
        assertTrue(page.isFinishing());
        return AppRun.follow(page);
    }
}
