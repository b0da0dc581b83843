/*
 * Robolectric tests check the app's calls to the cloud. With local server and order fetching
 * switched on, the heartbeat, the cloud-order poll, the server search and an image download each
 * end in a failure path. A second test checks that a parsed cloud order is converted and saved.
 * Peers.prepare runs before each test, and Peers.start is called only after a test has stored its
 * settings. Waits.until polls a condition until the work it waits on is done, while idleFor moves
 * the main looper's clock for timed retries. beats counts heartbeat starts in the log.
 */
package com.selnetra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.selnetra.feature.launch.Waits;
import com.selnetra.JDDD.R;
import com.selnetra.bean.ErrorLog;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.setting.ui.SettingRscUpdateActivity;
import com.selnetra.http.bean.CloudOrder;
import com.selnetra.http.bean.FetchCloudOrderResult;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudGateTest {

    @Before
    public void setUp() {
        Peers.prepare();
    }

    /** Gate: heartbeat, cloud-order poll, server list and cloud images reach the maker's cloud and end in the code's failure paths. */
    @Test
    public void cloudCallsEndInFailurePaths() {
        // Both switches are set before Peers.start, so the peers start with them on.
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 00:00:00");
        CommonUtils.setFetchOrderEnabled(true);
        Peers.start();

        // The first heartbeat has ended once its servlet logs onFinish.
        Waits.until("heartbeat answered", () -> ShadowLog.getLogsForTag("ServerHeartbeatServlet").stream()
                .anyMatch(log -> log.msg.equals("onFinish")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The poll failure shows up as an error log whose message starts with "Server response:
        // 0".
        Waits.until("cloud-order poll failed", () -> ErrorLogManager.getErrorLogList().stream()
                .map(ErrorLog::getMessage).anyMatch(message -> message.startsWith("Server response: 0")));
        // A failed poll leaves fetching enabled.
        assertTrue("polling goes on", CommonUtils.isFetchOrderEnabled());
        // One heartbeat after start. After 60 s more of looper time a second start log appears, so
        // the count becomes 2.
        assertEquals(1, beats());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("a failed heartbeat is retried after a minute", 2, beats());

        SettingRscUpdateActivity screen = Robolectric.buildActivity(SettingRscUpdateActivity.class).setup().get();
        screen.findViewById(R.id.btn_search_server).performClick();
        // The expected dialog text is the failure prompt followed by the status in brackets, here
        // (0).
        String refused = screen.getString(R.string.prompt_connect_server_failure) + "(0)";
        Waits.until("server list refused", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && refused.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        // No server was found, so no file server address is stored.
        assertEquals("", CommonUtils.getFileServerIP());

        ImageDownloadManager images = ImageDownloadManager.getInstance();
        images.addDownloadImageFileList(List.of("imgdish_999.jpg"));
        images.startDownload();
        // The image leaves the queue once it is given up, so a count of 0 ends the wait.
        Waits.until("image given up", () -> images.getDownloadingFileCount() == 0);
    }

    /** Behind the gate: a fetched cloud order is converted (dishes, counts, tastes by spec id) and saved as a new unread order. */
    @Test
    public void cloudOrderConvertedAndSaved() {
        Peers.start();
        // The parsed result holds two orders. The first has dish 101 with spec ids 2 and 77, plus
        // dish 201 with a count of 3. The second has only dish 999.
        FetchCloudOrderResult fetched = NetworkResponseParser.toFetchCloudOrderResult("{\"result\":200,\"msg\":\"\","
                + "\"lastOrderId\":7,\"orderList\":[{\"dateTime\":\"2026-01-02 12:30:00\",\"tableId\":\"C1\","
                + "\"remark\":\"no ice\",\"total\":21.0,\"itemList\":[{\"itemId\":101,\"count\":1,"
                + "\"specList\":[{\"specId\":2},{\"specId\":77}]},{\"itemId\":201,\"count\":3,\"specList\":[]}]},"
                + "{\"dateTime\":\"2026-01-02 12:31:00\",\"tableId\":\"C2\",\"total\":5.0,"
                + "\"itemList\":[{\"itemId\":999,\"count\":1,\"specList\":[]}]}]}");

        List<CloudOrder> orders = fetched.getOrderList();
        // toOrder returns null for the order holding dish 999, and the converted order gets an ID
        // starting with CS; submitting it as a cloud order answers 200.
        JDDD_Order order = OrderManager.toOrder(orders.get(0));
        assertNull("unknown dish", OrderManager.toOrder(orders.get(1)));
        assertTrue(order.getID().startsWith("CS"));
        assertEquals(200, OrderManager.submitOrder(order, new StringBuilder(), OrderManager.OrderSource.ORDER_SOURCE_CLOUD));

        JDDD_Order saved = DBManager.getInstance().getOrder(order.getID());
        assertNotNull(saved);
        assertEquals("C1", saved.getTableCode());
        assertEquals("no ice", saved.getRemark());
        assertTrue(saved.isUnread());
        assertEquals(101, saved.getDishList().get(0).getID());
        // Of spec ids 2 and 77, only one becomes a taste, named Spicy.
        assertEquals(1, saved.getDishList().get(0).getTasteList().size());
        assertEquals("Spicy", saved.getDishList().get(0).getTasteList().get(0).getName());
        assertEquals(3, saved.getDishList().get(1).getCount());
    }

    /**
     * Counts the "Start server heartbeat." entries, one for each heartbeat attempt.
     */
    private static long beats() {
        return ShadowLog.getLogsForTag("ServerHeartbeatServlet").stream()
                .filter(log -> log.msg.equals("Start server heartbeat.")).count();
    }
}
