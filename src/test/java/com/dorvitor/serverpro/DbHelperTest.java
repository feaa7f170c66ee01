/*
 * Robolectric tests of DbHelper's SQLite tables: the order log, the response queue, stored
 * messages and per-SIM operator settings. One further test follows an order from DbHelper.order
 * through the Recharge service to the dial intent. Each test gets a fresh application and
 * database, so row counts and ids start from empty. Every check goes through DbHelper's own
 * methods, apart from raw SQL updates used to age rows.
 */
package com.dorvitor.serverpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitor.serverpro.service.Recharge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);

    @Test
    public void theOrderLogAddsUpdatesAndReadsEntries() {
        // Records each "BackgroundService" local broadcast as its id and act extras, for example
        // "A1 in".
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("id") + " " + intent.getStringExtra("act"));
            }
        }, new IntentFilter("BackgroundService"));

        db.insertContact("A1", "01711000000", "50", "*222#", "p1", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        // Inserting an existing orderid updates that row instead of adding one. Non-empty amount
        // and line replace the stored values, while empty or null fields such as ussd, pcode and
        // two keep theirs.
        db.insertContact("A1", "01711000000", "60", "", "", 2, "", null, "", "", "", 0, 1, 0, 0, 0);
        db.insertContact("A2", "01811000000", "20", "*222#", "p1", 0, "1", "2", "3", "4", "5", 0, 2, 0, 0, 0);
        // LocalBroadcastManager delivers through a handler on the main looper, so the queued
        // broadcasts only arrive once that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("A1 in", "A1 up", "A2 in"), broadcasts);
        assertTrue(db.already("A1"));
        assertFalse(db.already("A3"));
        assertEquals(2, db.numberOfRows());
        assertEquals(2, db.getallData().getCount());
        // getData finds a row by orderid and returns the cursor already on its first row;
        // getDatamain does the same by numeric id passed as a string.
        Cursor a1 = db.getData("A1");
        assertEquals("60", a1.getString(a1.getColumnIndex("amount")));
        assertEquals("*222#", a1.getString(a1.getColumnIndex("ussd")));
        assertEquals("p1", a1.getString(a1.getColumnIndex("pcode")));
        assertEquals("2", a1.getString(a1.getColumnIndex("two")));
        assertEquals(2, a1.getInt(a1.getColumnIndex("line")));
        int id1 = a1.getInt(a1.getColumnIndex("id"));
        int id2 = id(db.getData("A2"));
        assertEquals("A1", string(db.getDatamain(String.valueOf(id1)), "orderid"));

        // fetchlast lists pending entries oldest first. updateo and updateQty each take one out;
        // updateQty takes the status before the id.
        Cursor pending = db.fetchlast();
        assertEquals(2, pending.getCount());
        assertEquals("A1", string(pending, "orderid"));
        db.updateo(id1, "1");
        assertEquals("A2", string(db.fetchlast(), "orderid"));
        db.updateQty("3", String.valueOf(id2));
        assertFalse(db.fetchlast().moveToFirst());
        assertEquals("3", string(db.getDatamain(String.valueOf(id2)), "status"));
        db.updateinfo(id2, "job", "4");
        assertEquals("4", string(db.getDatamain(String.valueOf(id2)), "job"));
    }

    @Test
    public void updateresendRequeuesAnEntryAndResendReadsItsCount() {
        // The entry starts with a 1 as its fifteenth argument, the value the clean-up test treats
        // as finished, and is given a response and job 3 so the reset below has something to undo.
        db.insertContact("A1", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 1, 0);
        db.updateresponse("A1", "done");
        db.updateinfo(id(db.getData("A1")), "job", "3");

        // updateresend puts the entry back to status 0, job 1 and an empty response. It also
        // writes the named column and the line, and stores the count that resend reads back; an
        // unknown orderid gives 0.
        db.updateresend("A1", "ussd", "*333#", 2, 4);

        Cursor c = db.getData("A1");
        assertEquals("0", string(c, "status"));
        assertEquals("", string(c, "apiresponse"));
        assertEquals("1", string(c, "job"));
        assertEquals("*333#", string(c, "ussd"));
        assertEquals(4, c.getInt(c.getColumnIndex("line")));
        assertEquals(2, db.resend("A1"));
        assertEquals(0, db.resend("A9"));
    }

    @Test
    public void duplicateGuardsLookAtTheirTimeWindows() {
        db.insertContact("A1", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        // Ages the row by 90 seconds in SQL so the time windows can be checked without waiting.
        db.getWritableDatabase().execSQL("update income_log set time = datetime('now', '-90 seconds')");

        // At 90 seconds, check_data still finds the same number and amount (false) but not another
        // amount, while check_data_resend already passes.
        assertFalse(db.check_data("01711000000", "50"));
        assertTrue(db.check_data("01711000000", "20"));
        assertTrue(db.check_data_resend("01711000000", "50"));
        String stored = string(db.getData("A1"), "time");
        // While the entry is inside its window, getEmployeeName joins number, amount and stored
        // time, here "01711000000" + "50" + time; at 11 minutes it gives "".
        assertEquals("0171100000050" + stored, db.getEmployeeName("01711000000", "50"));

        db.getWritableDatabase().execSQL("update income_log set time = datetime('now', '-11 minutes')");
        assertEquals("", db.getEmployeeName("01711000000", "50"));
    }

    @Test
    public void theResponseQueueHandsOutTheOldestUntilItIsTakenOut() {
        db.insertContact("A1", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        db.insertContact("A2", "01811000000", "20", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        assertEquals(0, db.fetchresponsenew().getCount());

        db.updateresponse("A2", "second");
        db.updateresponse("A1", "first");
        // Exactly one row comes back: the earliest inserted entry, not the earliest answered.
        Cursor next = db.fetchresponsenew();
        assertEquals(1, next.getCount());
        assertEquals("first", string(next, "apiresponse"));

        db.remresponse("A1");
        assertEquals("A2", string(db.fetchresponsenew(), "orderid"));
        // remresponse takes the entry out of the queue but keeps its response readable.
        assertEquals("first", string(db.responsequery("A1"), "apiresponse"));
    }

    @Test
    public void messagesAreStoredChangedAndDeleted() {
        db.insertSMS("Balance 20", "GP", "0");
        db.insertSMS("Recharged", "RB", "0");
        Cursor all = db.fetch();
        assertEquals(2, all.getCount());
        assertEquals("Balance 20", string(all, "body"));
        int first = id(all);

        db.updateContact(first, "Balance 30", "GP", "1");
        assertEquals("Balance 30", string(db.fetch(), "body"));
        // deletesms returns the number of rows deleted, so a second delete of the same id gives 0.
        assertEquals(1, (int) db.deletesms(first));
        assertEquals(0, (int) db.deletesms(first));
        assertEquals("Recharged", string(db.fetch(), "body"));
    }

    @Test
    public void simSettingsAreLookedUpBySimAndOperator() {
        // With no row for SIM "1", check_data_sttings is true and both lookups give 0.
        assertTrue(db.check_data_sttings("1"));
        assertEquals(0, db.getsim("GP"));
        assertEquals(0, db.getstingpo("1"));

        db.insertsetting("1", "GP", 2);
        assertFalse(db.check_data_sttings("1"));
        assertEquals(1, db.getstting("GP", "1").getCount());
        // getsim gives the SIM of the operator's row as a number; getstingpo gives the stored int
        // of the SIM's row.
        assertEquals(1, db.getsim("GP"));
        assertEquals(2, db.getstingpo("1"));

        // updateSetting rewrites the operator and number on SIM "1", so GP no longer matches.
        db.updateSetting("1", "RB", 3);
        assertEquals(0, db.getstting("GP", "1").getCount());
        assertEquals(1, db.getsim("RB"));
        assertEquals(3, db.getstingpo("1"));
    }

    @Test
    public void cleanUpDropsFinishedNewestEntriesOnlyPastForty() {
        for (int i = 1; i <= 40; i++) {
            db.insertContact("F" + i, "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 1, 0);
        }
        db.insertContact("P1", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        db.removeSingleContactx();
        // With 40 finished entries plus one pending, nothing is dropped yet.
        assertEquals(41, db.numberOfRows());

        db.insertContact("F41", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 1, 0);
        db.insertContact("P2", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        db.removeSingleContactx();

        // The five newest are P2, F41, P1, F40 and F39: the three finished ones go.
        assertEquals(40, db.numberOfRows());
        assertFalse(db.already("F41") || db.already("F40") || db.already("F39"));
        assertTrue(db.already("P1") && db.already("P2") && db.already("F38"));
    }

    @Test
    public void deletetexDeletesTheFiveNewestEntries() {
        for (int i = 1; i <= 7; i++) {
            db.insertContact("A" + i, "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        }

        // deletetex ignores status: all seven entries are pending and the five newest still go,
        // leaving A1 and A2, oldest first.
        db.deletetex();

        Cursor left = db.getallData();
        assertEquals(2, left.getCount());
        assertEquals("A1", string(left, "orderid"));
        left.moveToNext();
        assertEquals("A2", string(left, "orderid"));
    }

    @Test
    public void orderHandsThePendingEntryToRechargeWhichDialsItOnTheOperatorsSim() {
        db.insertContact("A1", "01711000000", "50", "*222#", "", 0, "1", "2", "3", "4", "5", 0, 1, 0, 0, 0);
        int id = id(db.getData("A1"));
        db.updateinfo(id, "operator", "GP");
        db.updateinfo(id, "extra", "121");
        db.insertsetting("1", "GP", 0);

        // order returns the pending entry's id, marks it status 1, and starts Recharge with the
        // entry's number, amount, operator and extra as extras.
        assertEquals(id, db.order("0"));

        assertEquals("1", string(db.getDatamain(String.valueOf(id)), "status"));
        Intent recharge = shadowOf(app).getNextStartedService();
        assertEquals(Recharge.class.getName(), recharge.getComponent().getClassName());
        assertEquals("01711000000", recharge.getStringExtra("number"));
        assertEquals("50", recharge.getStringExtra("amount"));
        assertEquals("GP", recharge.getStringExtra("operator"));
        assertEquals("121", recharge.getStringExtra("extra"));

        // Robolectric only records the started service, so it is built and run here with the
        // recorded intent.
        ServiceController<Recharge> controller = Robolectric.buildService(Recharge.class, recharge).create().startCommand(0, 1);

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*121*01711000000*50%23", call.getDataString());
        // Slot 1 comes from getsim("GP"), which reads the SIM row inserted above.
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Both helpers read the cursor's current row, so the cursor must already be positioned on one.
     */
    private static int id(Cursor c) {
        return c.getInt(c.getColumnIndex("id"));
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }
}
