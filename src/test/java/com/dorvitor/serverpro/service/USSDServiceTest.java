/*
 * Robolectric tests of USSDService, the accessibility service that answers the phone app's USSD
 * dialogs for the order named by the "main_id" preference. Each test builds a fake dialog as a
 * node tree and records in actions every click or typed text the service performs. It then checks
 * what the service wrote to the order log, the "serv" preferences and the order server. The
 * DialogWindow shadow supplies the node searches the service relies on.
 */
package com.dorvitor.serverpro.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.dorvitor.serverpro.DbHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = USSDServiceTest.DialogWindow.class)
public class USSDServiceTest {

    /**
     * The window's part of the phone app's dialog, which Android supplies: finds a dialog's
     * controls by their text and its focused input among the node's children.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class DialogWindow extends ShadowAccessibilityNodeInfo {
        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                CharSequence label = getChild(i).getText();
                if (label != null && label.toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(getChild(i));
                }
            }
            return found;
        }

        @Implementation
        protected AccessibilityNodeInfo findFocus(int focus) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChild(i).isFocused()) {
                    return getChild(i);
                }
            }
            return null;
        }
    }

    /**
     * The window class the service treats as a dialog; the same content under
     * android.widget.FrameLayout is ignored.
     */
    private static final String DIALOG = "android.app.AlertDialog";
    private static final String RESULT = "Recharge request of 50tk to 01711000000 is successful.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);
    /**
     * JUnit makes a new test object per test, so each test gets its own created service and an
     * empty actions list.
     */
    private final USSDService service = Robolectric.setupService(USSDService.class);
    private final List<String> actions = new ArrayList<>();

    @Test
    public void androidFindsTheServiceThroughTheManifest() {
        // The test expects the app's manifest to declare exactly one accessibility service,
        // USSDService of this package.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.accessibilityservice.AccessibilityService"), 0);

        assertEquals(1, found.size());
        assertEquals("com.dorvitor.serverpro", found.get(0).serviceInfo.packageName);
        assertEquals(USSDService.class.getName(), found.get(0).serviceInfo.name);
    }

    @Test
    public void connectingLimitsTheServiceToThePhoneAppsWindowChanges() {
        service.onServiceConnected();

        // The info set on connecting is read back by reflection from the framework's mInfo field.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        assertArrayEquals(new String[]{"com.android.phone"}, info.packageNames);
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                info.eventTypes);
    }

    @Test
    public void okOnAResultFinishesTheOrderAndTheServerTakesItsResponse() throws Exception {
        // On a fresh database the first order gets id 1 and orderid A1, which is why the posted
        // body expects "A" + id.
        int id = logOrder(1, 0, 0, "1");

        List<String> received = deliverResult(id, 200);

        assertEquals(Arrays.asList("OK clicked"), actions);
        assertEquals("1", column(id, "status"));
        assertEquals(RESULT, column(id, "apiresponse"));
        assertEquals(Arrays.asList("orderid=A" + id + "&response=" + URLEncoder.encode(RESULT, "UTF-8")), received);
        // The 200 answer made Dialfunction call remresponse, so nothing is left to send.
        assertEquals(0, db.fetchresponsenew().getCount());
    }

    @Test
    public void aResponseTheServerRefusesStaysQueued() throws Exception {
        int id = logOrder(1, 0, 0, "1");

        // The server still received the one post, but after the 500 answer remresponse was not
        // called.
        assertEquals(1, deliverResult(id, 500).size());

        Cursor queued = db.fetchresponsenew();
        assertEquals(1, queued.getCount());
        assertEquals("A" + id, queued.getString(queued.getColumnIndex("orderid")));
    }

    @Test
    public void windowsThatAreNotDialogsAndContentThatIsNotTextChangeNothing() {
        int id = logOrder(1, 0, 0, "1");

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "android.widget.FrameLayout",
                node("android.widget.TextView", RESULT), button("OK")));
        // Neither content change is acted on. The first one's source is the FrameLayout root
        // rather than a TextView, and the second one's TextView has empty text.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, DIALOG,
                node("android.widget.TextView", RESULT), button("OK")));
        AccessibilityEvent emptyText = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        shadowOf(emptyText).setSourceNode(node("android.widget.TextView", ""));
        service.onAccessibilityEvent(emptyText);

        assertTrue(actions.isEmpty());
        // null means the response column was never written.
        assertNull(column(id, "apiresponse"));
        assertEquals("0", column(id, "status"));
    }

    @Test
    public void aProblemIsRetriedOnceThenTheOrderFails() {
        int id = logOrder(1, 0, 0, "1");
        SharedPreferences serv = app.getSharedPreferences("serv", Context.MODE_PRIVATE);

        long before = System.currentTimeMillis();
        service.onAccessibilityEvent(result("There is a problem with your request."));

        assertEquals(Arrays.asList("OK clicked"), actions);
        assertEquals("0", column(id, "status"));
        assertEquals("1", column(id, "job"));
        // The first problem clicks OK, puts job back to 1, and stores one attempt in atry with a
        // retry time in ttime about 30 seconds ahead. The 5-second slack covers the test's own run
        // time.
        assertEquals(1, serv.getInt("atry", 0));
        long retryAt = serv.getLong("ttime", 0) - before;
        assertTrue(retryAt >= 30000 && retryAt < 35000);

        service.onAccessibilityEvent(result("There is a problem with your request."));

        assertEquals("3", column(id, "status"));
        // The second problem fails the order (status 3) and resets atry; the -1 default proves
        // that 0 was written rather than left absent.
        assertEquals(0, serv.getInt("atry", -1));
    }

    @Test
    public void aMenuStepTypesItsColumnOrCancelsOnNo() {
        int id = logOrder(2, 0, 0, "1");

        service.onAccessibilityEvent(menu("1. Balance check\n2. Recharge\n3. Internet"));

        // At job 2 the service types the order's two column (here the text "two"), clicks Send and
        // moves job to 3.
        assertEquals(Arrays.asList("typed two", "Send clicked"), actions);
        assertEquals("3", column(id, "job"));

        actions.clear();
        db.updateinfo(id, "three", "no");
        // A "no" in the three column makes the next menu cancel, which fails the order.
        service.onAccessibilityEvent(menu("1. Prepaid number\n2. Postpaid number"));

        assertEquals(Arrays.asList("Cancel clicked"), actions);
        assertEquals("3", column(id, "status"));
    }

    @Test
    public void theAmountPicksTheMenuOption() {
        int id = logOrder(1, 1, 0, "9");
        // The one column holds "9", so the typed option comes from the amount: the line mentioning
        // 50tk is option 3, which is sent, and job moves to 2.
        service.onAccessibilityEvent(menu("1. Balance\n2. 20tk bundle\n3. 50tk pack"));
        assertEquals(Arrays.asList("typed 3", "Send clicked"), actions);
        assertEquals("2", column(id, "job"));

        actions.clear();
        logOrder(1, 1, 0, "9");
        // Each new order takes over main_id. A Default line naming 50tk, with or without a number,
        // is picked as option 1.
        service.onAccessibilityEvent(menu("1. Default 50tk\n2. 20tk bundle"));
        assertEquals(Arrays.asList("typed 1", "Send clicked"), actions);

        actions.clear();
        logOrder(1, 1, 0, "9");
        service.onAccessibilityEvent(menu("1. Default for 8801711000000 50tk\n2. 20tk bundle"));
        assertEquals(Arrays.asList("typed 1", "Send clicked"), actions);

        actions.clear();
        app.getSharedPreferences("serv", Context.MODE_PRIVATE).edit().putInt("page", 1).commit();
        id = logOrder(1, 1, 2, "9");
        service.onAccessibilityEvent(menu("1. 20tk bundle\n2. 30tk pack\n00. Next"));
        assertEquals(Arrays.asList("typed 00", "Send clicked"), actions);
        assertEquals("1", column(id, "job"));
        assertEquals("0", column(id, "line"));
    }

    /** Logs an order for 50 at the given job and makes it the one the service works on. */
    private int logOrder(int job, int triger, int line, String one) {
        // The orderid follows the row count, so on a fresh database ids and orderids line up as
        // 1/A1, 2/A2 and so on.
        String orderid = "A" + (db.numberOfRows() + 1);
        db.insertContact(orderid, "01711000000", "50", "*222#", "", line, one, "two", "three", "four", "five",
                triger, 0, 0, 0, 0);
        Cursor c = db.getData(orderid);
        int id = c.getInt(c.getColumnIndex("id"));
        db.updateinfo(id, "job", String.valueOf(job));
        // main_id tells the service which order the next dialog belongs to.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("main_id", String.valueOf(id)).commit();
        return id;
    }

    private String column(int id, String name) {
        Cursor c = db.getDatamain(String.valueOf(id));
        return c.getString(c.getColumnIndex(name));
    }

    /** Shows the result dialog with the order server at "url" answering status; returns the bodies it received. */
    private List<String> deliverResult(int id, int status) throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which the "url" setting then points at.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's thread, so bodies go into a thread-safe queue.
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/orders").commit();
            // Dialfunction posts on a thread of its own, so every thread that appears during the
            // event is joined, for up to 10 seconds each, before anything is asserted.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            service.onAccessibilityEvent(result(RESULT));
            for (Thread started : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(started)) {
                    started.join(10000);
                }
            }
        } finally {
            // The server is stopped even when the event throws, so none outlives the test.
            server.stop(0);
        }
        return new ArrayList<>(received);
    }

    private AccessibilityEvent result(String text) {
        return event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, DIALOG,
                node("android.widget.TextView", text), button("OK"));
    }

    private AccessibilityEvent menu(String text) {
        // The input is focused so that DialogWindow.findFocus returns it; its SET_TEXT action is
        // recorded as "typed" plus the text.
        AccessibilityNodeInfo input = node("android.widget.EditText", null);
        input.setFocused(true);
        shadowOf(input).setOnPerformActionListener((action, arguments) -> actions.add("typed "
                + arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)));
        return event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, DIALOG,
                node("android.widget.TextView", text), input, button("Send"), button("Cancel"));
    }

    private AccessibilityEvent event(int type, String className, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setClassName(className);
        // The service reads the tree from the event's source node, which is set here on
        // Robolectric's shadow.
        shadowOf(event).setSourceNode(root);
        return event;
    }

    private AccessibilityNodeInfo button(String label) {
        AccessibilityNodeInfo button = node("android.widget.Button", label);
        shadowOf(button).setOnPerformActionListener((action, arguments) ->
                actions.add(label + (action == AccessibilityNodeInfo.ACTION_CLICK ? " clicked" : " " + action)));
        return button;
    }

    private static AccessibilityNodeInfo node(String className, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        return node;
    }
}
