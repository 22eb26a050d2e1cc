/*
 * Robolectric tests run APayUtils.goAPayment from a live Activity and check either the intent
 * launched for a result or the toast shown in its place. installClient registers a fake activity
 * for apay VIEW intents in the shadow package manager, so tests that skip it take the no-client
 * path. pay sends fixed coin, merchant and signature values and returns the next launched intent,
 * or null if none was started.
 */
package im.apay.external_call_lib_support_java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APayUtilsTest {

    /**
     * Expected toast text for every rejected amount.
     */
    private static final String BAD_AMOUNT = "请检查输入的金额是否正确";

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can launch intents
        // and show toasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Stands in for the payment client, another program, through the package manager. */
    private void installClient() throws Exception {
        ComponentName client = new ComponentName("test.payclient", "test.payclient.PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("apay");
        // Registers the component first, then attaches the filter that lets it answer apay: VIEW
        // intents.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(client);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(client, filter);
    }

    private ShadowActivity.IntentForResult pay(String type, String amount) {
        // The merchant id contains a plus sign, so its encoding can be checked in the bundle.
        APayUtils.getInstance().goAPayment(activity, type, "BTC", amount, "id+1", "order-7", "sig");
        // A null result means nothing was launched.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void handsOrderToClient() throws Exception {
        installClient();
        ShadowActivity.IntentForResult started = pay("coinpay", "12.5");
        assertNotNull(started);
        assertEquals(APayUtils.PAY_REQUESTCODE, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("apay://start.apay/coinpay", started.intent.getDataString());
        Bundle bundle = started.intent.getBundleExtra("mBundle");
        assertEquals("BTC", bundle.getString("coinName"));
        assertEquals("12.5", bundle.getString("orderAmount"));
        // The plus arrives percent-encoded, while the other fields pass through unchanged.
        assertEquals("id%2B1", bundle.getString("merchantId"));
        assertEquals("order-7", bundle.getString("merchantOrderCode"));
        assertEquals("sig", bundle.getString("merchantSign"));
    }

    @Test
    public void toastsWhenNoClientIsInstalled() {
        // With no client installed, nothing resolves the apay URI.
        assertNull(pay("pay", "12.5"));
        assertEquals("未检测到 APAY 客户端，请安装 APAY 客户端后再进行尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsForAmountsThatAreNotPositiveNumbers() throws Exception {
        installClient();
        // Non-numeric, empty, zero, negative, NaN and Infinity must all be rejected.
        String[] amounts = {"abc", "", "0", "-3", "NaN", "Infinity"};
        for (int i = 0; i < amounts.length; i++) {
            assertNull(amounts[i], pay("otcpay", amounts[i]));
            // The count grows by one per amount, so each rejection shows exactly one toast.
            assertEquals(amounts[i], i + 1, ShadowToast.shownToastCount());
            assertEquals(amounts[i], BAD_AMOUNT, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void toastsForUnknownType() throws Exception {
        installClient();
        assertNull(pay("wechat", "12.5"));
        assertEquals("未找到相关支付方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passesSmallLargeAndLooselyWrittenAmounts() throws Exception {
        installClient();
        // Tiny, large, exponent-form and space-padded amounts all pass, and the bundle keeps each
        // string exactly as given.
        for (String amount : new String[] {"0.0005", "20000000", "1e3", " 5 "}) {
            ShadowActivity.IntentForResult started = pay("pay", amount);
            assertNotNull(amount, started);
            assertEquals(amount, started.intent.getBundleExtra("mBundle").getString("orderAmount"));
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
