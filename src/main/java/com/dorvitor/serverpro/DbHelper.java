/*
 * Keeps a recharge work queue in a local SQLite database with three tables: income_log for orders,
 * setting for per-SIM configuration, and income_message for received SMS. Orders enter through
 * insertContact, which inserts or updates by orderid and sends a local "BackgroundService"
 * broadcast with act "in" or "up". A status of 0 marks pending work, which fetchlast lists and
 * order claims by setting status to 1 before it starts the Recharge service with the row's number,
 * amount, operator and extra. API responses are stored with ostatus 0, read by fetchresponsenew
 * and acknowledged by remresponse, which sets ostatus to 1.
 */
package com.dorvitor.serverpro;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitor.serverpro.service.Recharge;

import java.util.HashMap;
import java.util.List;

/**
 * The schema version is fixed at 1 in the constructor; raising it runs onUpgrade, which drops all
 * three tables and so erases every stored order, setting and message.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Holds the primary key of the last row claimed by order(); it keeps that value between calls,
     * so order() returns the previous id, or 0 before any claim, when nothing matches.
     */
    int id;
    public static final String DATABASE_NAME = "flexilog.db";
    public static final String CONTACTS_TABLE_NAME = "income_log";
    public static final String Seting_TABLE_NAME = "setting";
    public static final String CONTACTS_COLUMN_NUMBER = "number";
    public static final String CONTACTS_COLUMN_AMOUNT = "amount";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_TIME = "time";
    public static final String Status = "status";
    /**
     * Scratch fields filled by order() from the claimed row; they are shared across calls on this
     * instance rather than kept local.
     */
    String number, operator, amount, extra;
    /**
     * Used for the local broadcasts, for starting the Recharge service and for the default shared
     * preferences.
     */
    private Context appContext;
    private HashMap hp;
    private List<Items> itemsList;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status, ostatus and job are text columns with defaults '0', '0' and '1'; time defaults
        // to SQLite's CURRENT_TIMESTAMP, a UTC "YYYY-MM-DD HH:MM:SS" string, which is the same
        // format datetime('now', ...) produces in the time-window checks below, so text comparison
        // orders them correctly.
        db.execSQL("create table income_log "+ "(id integer PRIMARY KEY AUTOINCREMENT,apiresponse text,orderid text, number text,amount text" +
                ",pcode text,ussd text, one text" +
                ",two text,three text" +
                ",four text,five text" +
                ",line integer" +
                ",triger integer " +
                ",slot integer" +
                ",_id integer" +
                ",time DATETIME DEFAULT CURRENT_TIMESTAMP, status text DEFAULT 0, ostatus text DEFAULT 0, job text DEFAULT 1" +
                ",powerload integer" +
                ",resend integer DEFAULT 0" +
                ",operator text,extra text" +
                ")");
        // Nothing in the schema keeps sim unique; the lookups by sim read only the first matching
        // row.
        db.execSQL("create table setting "+ "(id integer primary key AUTOINCREMENT, type text,sim text,pos integer)");
        db.execSQL("create table income_message "+ "(id integer primary key AUTOINCREMENT, body text,sender text,delivery text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS income_log");
        db.execSQL("DROP TABLE IF EXISTS setting");
        db.execSQL("DROP TABLE IF EXISTS income_message");
        onCreate(db);
    }
    /**
     * True means the SIM has no setting row yet, the case where insertsetting applies; false means
     * a row exists and updateSetting should be used.
     */
    public boolean check_data_sttings(String sim) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from setting where sim=?", new String[] { String.valueOf(sim) } );
        if(res.getCount()==0){
            res.close();
            return true;
        }else {
            res.close();
            return false;
        }
    }
    /**
     * Always returns true; the row id or -1 from insert is ignored.
     */
    public boolean insertsetting(String sim, String type, int pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sim", sim);
        contentValues.put("type", type);
        contentValues.put("pos", pos);
        db.insert("setting", null, contentValues);
        return true;
    }
    /**
     * The cursor is returned unpositioned and the caller must close it.
     */
    public Cursor getstting(String type,String sim) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from setting where type=? and sim=?", new String[] { type, sim } );
        return res;
    }
    public boolean insertSMS(String body, String sender, String delivery) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("body", body);
        contentValues.put("sender", sender);
        contentValues.put("delivery", delivery);
        db.insert("income_message", null, contentValues);
        return true;
    }
    /**
     * True when any income_log row has this orderid; insertContact uses it to choose between
     * insert and update.
     */
    public boolean already(String orderid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "Select * from income_log where orderid = ?", new String[] { orderid } );
        if (res.getCount() > 0) {
            res.close();
            return true;
        }
        res.close();
        return false;
    }
    /**
     * The optional text fields (ussd, pcode, one to five) are added only when non-empty, so on the
     * update path an empty or null argument leaves the stored value as it was, and on insert the
     * column stays NULL; the numeric fields and status are always written.
     */
    public boolean insertContact(String orderid,String number, String amount,String ussd,String pcode,int line,String one,String two,String three,String four,String five,int triger,int slot,int pwrload,int status,int resend ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("orderid", orderid);
        contentValues.put("resend", resend);
        contentValues.put("number", number);
        contentValues.put("amount", amount);
        contentValues.put("status", status);
        if (ussd!=null&&!ussd.isEmpty()){
            contentValues.put("ussd", ussd);
        }
        if (pcode!=null&&!pcode.isEmpty()){
            contentValues.put("pcode", pcode);
        }
        contentValues.put("line", line);
        contentValues.put("powerload", pwrload);
        if (one!=null&&!one.isEmpty()){
            contentValues.put("one", one);
        }
        if (two!=null&&!two.isEmpty()){
            contentValues.put("two", two);
        }
        if (three!=null&&!three.isEmpty()){
            contentValues.put("three", three);
        }
        if (four!=null&&!four.isEmpty()){
            contentValues.put("four", four);
        }
        if (five!=null&&!five.isEmpty()){
            contentValues.put("five", five);
        }
        contentValues.put("triger", triger);
        contentValues.put("slot", slot);
        // New orderid: the row is inserted and the broadcast carries act "in"; known orderid:
        // every row with that orderid is updated and act is "up". Both broadcasts carry the
        // orderid as "id".
        if(!already(orderid)){
            db.insert("income_log", null, contentValues);
            Intent broadcastIntent = new Intent("BackgroundService");
            broadcastIntent.putExtra("id", orderid);
            broadcastIntent.putExtra("act", "in");
            LocalBroadcastManager.
                    getInstance(appContext).
                    sendBroadcast(broadcastIntent);
        }else{
            db.update("income_log", contentValues, "orderid = ? ", new String[] { orderid });
            Intent broadcastIntent = new Intent("BackgroundService");
            broadcastIntent.putExtra("id", orderid);
            broadcastIntent.putExtra("act", "up");
            LocalBroadcastManager.
                    getInstance(appContext).
                    sendBroadcast(broadcastIntent);
        }
        return true;
    }
    /**
     * The cursor comes back already moved to its first row; on an empty table moveToFirst returns
     * false, so callers must check before reading, and must close it.
     */
    public Cursor getallData() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ CONTACTS_TABLE_NAME, null );
        if (res != null) {
            res.moveToFirst();
        }
        return res;
    }
    /**
     * Despite the parameter name, this matches orderid; getDatamain below matches the primary key
     * id instead.
     */
    public Cursor getData(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "select * from  "+ CONTACTS_TABLE_NAME +" where orderid=?", new String[] { id } );
        if (res != null) {
            res.moveToFirst();
        }
        return res;
    }
    public Cursor getDatamain(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res =  db.rawQuery( "select * from  "+ CONTACTS_TABLE_NAME +" where "+CONTACTS_COLUMN_ID+"=?", new String[] { id } );
        if (res != null) {
            res.moveToFirst();
        }
        return res;
    }
    /**
     * Duplicate guard: true when no row with the same number and amount was created in the last
     * two minutes. Example: a matching row created 90 seconds ago makes it return false; once that
     * row is 121 seconds old it returns true.
     */
    public boolean check_data(String number,String amout) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ CONTACTS_TABLE_NAME +" where time >= datetime('now', '-2 minutes') AND number=? AND amount=?", new String[] { String.valueOf(number), String.valueOf(amout) } );
        if(res.getCount()==0){
            res.close();
            return true;
        }else {
            res.close();
            return false;
        }
    }
    /**
     * Same check as check_data but with a one-minute window.
     */
    public boolean check_data_resend(String number,String amout) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+ CONTACTS_TABLE_NAME +" where time >= datetime('now', '-1 minutes') AND number=? AND amount=?", new String[] { String.valueOf(number), String.valueOf(amout) } );
        if(res.getCount()==0){
            res.close();
            return true;
        }else {
            res.close();
            return false;
        }
    }
    /**
     * The argument is matched against orderid; returns the resend counter of the first matching
     * row, or 0 when no row matches.
     */
    public int resend(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int resend=0;
        try {
            cursor = db.rawQuery("select * from "+ CONTACTS_TABLE_NAME+" where  orderid=?", new String[] { String.valueOf(number) });
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                resend = cursor.getInt(cursor.getColumnIndex("resend"));
            }
        }
        finally {
            cursor.close();
        }
        return resend;
    }
    /**
     * Looks for a row with this number and amount created in the last ten minutes and returns its
     * number, amount and time joined with no separator, or an empty string when none matches, so
     * the result is only useful as a whole string or an emptiness test.
     */
    public String getEmployeeName(String number,String amout) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        String name="";
        String namex="";
        String namey="";
        try {
            cursor = db.rawQuery("select * from "+ CONTACTS_TABLE_NAME +" where time >= datetime('now', '-10 minutes') AND number=? AND amount=?", new String[] { String.valueOf(number), String.valueOf(amout) });
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_NUMBER));
                namex = cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_AMOUNT));
                namey = cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_TIME));
            }
        }
        finally {
            cursor.close();
        }
        return name+namex+namey;
    }
    /**
     * Returns every stored SMS with id, body and sender, oldest id first, positioned on the first
     * row.
     */
    public Cursor fetch() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (SQLException mSQLException) {
            new Exception("Error with DB Open");
        }
        Cursor mCursor =
                db.query("income_message", new String[] {"id","body","sender"},
                        null,
                        null,
                        null,
                        null,
                        "Id asc");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    /**
     * Lists pending orders, status 0, oldest id first, with the columns id, orderid, amount, ussd
     * and slot.
     */
    public Cursor fetchlast() {
        SQLiteDatabase db = this.getWritableDatabase();
        // status has TEXT affinity, so SQLite converts the literal 0 to '0' before comparing; rows
        // written with an int status in insertContact and with the string "0" in updateresend both
        // match.
        Cursor mCursor =
                db.query("income_log", new String[] {"id","orderid","amount","ussd","slot"},
                        "status=0",
                        null,
                        null,
                        null,
                        "Id asc");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    /**
     * Returns at most one row: the oldest order that has a stored apiresponse not yet acknowledged
     * with ostatus 1.
     */
    public Cursor fetchresponsenew() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor =
                db.query("income_log", new String[] {"id","orderid","apiresponse"},
                        "ostatus=0 and apiresponse IS NOT NULL",
                        null,
                        null,
                        null,
                        "ID ASC limit 1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    // Once more than 40 finished entries exist, drops the finished ones among the five newest rows
    public void removeSingleContactx(){
        SQLiteDatabase sqdb = getWritableDatabase();
        try {
            // The cursor is used only for its row count of entries whose status is not 0.
            Cursor cursor = sqdb.rawQuery("select * from " + CONTACTS_TABLE_NAME+" where status!=0", null);
            if(cursor.getCount() > 40)
            {
                // Only rows that are both among the five highest ids and non-pending are removed,
                // so fewer than five may go. Example: with 45 finished rows and two pending rows
                // among the five newest, three rows are deleted.
                sqdb.execSQL("DELETE FROM income_log WHERE status!=0 AND id in (select id from income_log order by id desc limit 5)");
            }
            cursor.close();
        }
        finally{
            // Closing the helper's database here means the next getWritableDatabase call opens a
            // new connection.
            sqdb.close();
        }
    }

    /**
     * Removes the five rows with the highest ids, whatever their status.
     */
    public void deletetex(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // A statement run through rawQuery executes only when the cursor is first stepped,
            // which is why moveToFirst follows.
            cursor = db.rawQuery("delete from income_log where id in (select id from income_log order by ID DESC limit 5)", null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        finally{
            cursor.close();
        }
    }
    /**
     * Returns at most one row for this orderid, positioned on it, with id, orderid and
     * apiresponse.
     */
    public Cursor responsequery(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor =
                db.query("income_log", new String[] {"id","orderid","apiresponse"},
                        "orderid=?",
                        new String[] { id },
                        null,
                        null,
                        "ID ASC limit 1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    // Takes the first entry with the given status, marks it as 1 and hands it to the Recharge service
    public int order(String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // There is no ORDER BY, so which matching row comes first is left to SQLite.
            cursor = db.rawQuery("SELECT * FROM income_log WHERE status=?", new String[]{""+status});
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                number = cursor.getString(cursor.getColumnIndex("number"));
                operator = cursor.getString(cursor.getColumnIndex("operator"));
                amount = cursor.getString(cursor.getColumnIndex("amount"));
                extra = cursor.getString(cursor.getColumnIndex("extra"));
                id = cursor.getInt(cursor.getColumnIndex("id"));
                // The status is set to 1 before the service starts, so the next order() call with
                // the same status skips this row. Example: with pending rows 3 and 7, if row 3
                // comes first, order("0") claims 3 and the next call claims 7.
                updateQty("1",String.valueOf(id));
                Intent recharge = new Intent(appContext, Recharge.class);
                recharge.putExtra("number", number);
                recharge.putExtra("amount", amount);
                recharge.putExtra("operator", operator );
                recharge.putExtra("extra",extra );
                appContext.startService(recharge);
            }
        }
        finally{
            cursor.close();
        }
        // Returns the id field, which still holds the previous claim's id when no row matched.
        return id;
    }
    /**
     * The first argument is the new status and is written into the SQL text itself, so it must be
     * a literal SQLite accepts, such as "1"; the second is the row id, bound as a parameter.
     * Example: updateQty("1","7") sets status = 1 where id = 7. Exceptions are printed, not
     * thrown.
     */
    public void updateQty(String id, String uid){
        try {
            SQLiteDatabase sqdb = getWritableDatabase();
            sqdb.execSQL("update " + CONTACTS_TABLE_NAME + " set " + Status + " = " + id + " where "+CONTACTS_COLUMN_ID+" = ?;", new Object[] { uid });
            sqdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts every income_log row regardless of status, narrowing the long result to int.
     */
    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    /**
     * Sets status for the row with this primary key; always returns true.
     */
    public boolean updateo(Integer id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        db.update("income_log", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }
    /**
     * Rewrites body, sender and delivery of one income_message row by its id.
     */
    public boolean updateContact(Integer id, String body, String sender, String delevery) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("body", body);
        contentValues.put("sender", sender);
        contentValues.put("delivery", delevery);
        db.update("income_message", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }
    /**
     * column is used as the ContentValues key unchanged, so it must name an existing income_log
     * column or SQLite rejects the update. The broadcast always carries id "1", not this row's id,
     * so receivers learn only that something changed.
     */
    public boolean updateinfo(Integer id, String column, String msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, msg);
        db.update("income_log", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        Intent broadcastIntent = new Intent("BackgroundService");
        broadcastIntent.putExtra("id", "1");
        broadcastIntent.putExtra("act", "up");
        LocalBroadcastManager.
                getInstance(appContext).
                sendBroadcast(broadcastIntent);
        return true;
    }
    /**
     * Requeues an order: status back to "0" so fetchlast and order("0") pick it up again,
     * apiresponse cleared, job set to "1", resend and line stored, then an "up" broadcast with the
     * orderid. If column is "status" or another of these keys, the later put replaces its value,
     * since ContentValues keeps one value per key.
     */
    public boolean updateresend(String id, String column, String value, int resendid,int line) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        contentValues.put("status", "0");
        contentValues.put("resend", resendid);
        contentValues.put("apiresponse", "");
        contentValues.put("job", "1");
        contentValues.put("line",line);
        db.update("income_log", contentValues, "orderid = ? ", new String[] { id } );
        Intent broadcastIntent = new Intent("BackgroundService");
        broadcastIntent.putExtra("id", id);
        broadcastIntent.putExtra("act", "up");
        LocalBroadcastManager.
                getInstance(appContext).
                sendBroadcast(broadcastIntent);
        return true;
    }

    /**
     * Updates type and pos for this SIM; when no row exists the update changes nothing, so
     * check_data_sttings decides whether insertsetting is needed first.
     */
    public boolean updateSetting(String sim, String type, int pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("pos", pos);
        db.update("setting", contentValues, "sim = ? ", new String[] { sim } );
        return true;
    }
    /**
     * Stores the API response and resets ostatus to 0 so fetchresponsenew returns the row again.
     */
    public boolean updateresponse(String simid, String response) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("apiresponse", response);
        contentValues.put("ostatus", "0");
        db.update("income_log", contentValues, "orderid = ? ", new String[] { simid } );
        return true;
    }
    /**
     * Marks the row's response as handled, which removes it from fetchresponsenew.
     */
    public boolean remresponse(String simid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ostatus", "1");
        db.update("income_log", contentValues, "orderid = ? ", new String[] { simid } );
        return true;
    }
    /**
     * Returns how many income_message rows were deleted, 0 when the id does not exist.
     */
    public Integer deletesms(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("income_message",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * Returns pos from the first setting row for this SIM, or 0 when none exists, so 0 is both a
     * stored value and the default.
     */
    public int getstingpo(String sim) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int pos=0;
        try {
            cursor = db.rawQuery("select * from "+ Seting_TABLE_NAME+" where sim=?", new String[] { String.valueOf(sim) });
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                pos = cursor.getInt(cursor.getColumnIndex("pos"));
            }
        }
        finally {
            cursor.close();
        }
        return pos;
    }
    /**
     * Reads sim from the first setting row of this type as an int; 0 is returned when no row
     * matches, which cannot be told apart from a stored SIM of 0.
     */
    public int getsim(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int sim=0;
        try {
            cursor = db.rawQuery("select * from "+ Seting_TABLE_NAME +" where type=?", new String[] { String.valueOf(type) });
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                sim = cursor.getInt(cursor.getColumnIndex("sim"));
            }
        }
        finally {
            cursor.close();
        }
        return sim;
    }
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
    /**
     * True when an active network is connected or connecting; false when there is no active
     * network.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    public String getDeviceName() {
        return capitalize(Build.MODEL);
    }
    /**
     * Only the first character is uppercased and the rest is kept as is; for example "pixel 7"
     * becomes "Pixel 7". Null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Returns null when the key has not been stored.
     */
    public static String getPref(String key, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, null);
    }
    /**
     * commit writes synchronously and blocks until the value is saved, unlike apply.
     */
    public void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
