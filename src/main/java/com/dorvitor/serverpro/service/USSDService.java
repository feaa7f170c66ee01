/*
 * Automates USSD dialogs shown by the phone app. For each dialog event, onAccessibilityEvent reads
 * the dialog text and stores it against the current order, then either presses Ok or types the
 * next menu answer and presses Send (or presses Cancel). The order row comes from
 * DbHelper.getDatamain using the main_id preference. Its job column picks which of the answers one
 * to five to send, and job, line, status and ostatus are written back so the next dialog continues
 * the sequence. For step 1 with triger set, the menu text is scanned line by line by deffind,
 * rcfind, testLineExtract and morefind to find the option carrying the wanted amount. Retry
 * counters live in the "serv" preferences, and the found default option lives in the default
 * preferences under firstd.
 */
package com.dorvitor.serverpro.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitor.serverpro.DbHelper;
import com.dorvitor.serverpro.Dialfunction;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class USSDService extends AccessibilityService {

    public static String TAG = USSDService.class.getSimpleName();
    private DbHelper mydb ;
    /**
     * Node that raised the current event; every button search and the input-field lookup below
     * start from it.
     */
    AccessibilityNodeInfo source;
    String text;
    private Dialfunction myser;
    AccessibilityNodeInfo inputNode;
    private SQLiteDatabase database;
    String job;
    String jobb;
    String lineJob;
    SharedPreferences prefs;
    boolean send;
    /**
     * The service itself is a Context, so this field refers to the running service.
     */
    Context context =this;
    boolean next=false;
    int jobcount =1;
    int lineIndex=1;
    boolean back=false;
    SharedPreferences setting;
    int jobIndex;
    /**
     * Holds the main_id preference read on each event; "0" only until the first event replaces it.
     */
    String id ="0";



    /**
     * Handles one dialog from start to end. The order row is reloaded on every call, so progress
     * between dialogs is carried through the database columns and preferences written here.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {

        int eventType = event.getEventType();
        // Cleared so that text or an answer left over from a previous dialog cannot be recorded or
        // sent in this one.
        text = null;
        job=null;
        jobb=null;


        Log.d(TAG,"1st"+ getPref("1st"  , getApplicationContext()));


        // Both helpers are rebuilt with the application context on every event.
        mydb= new DbHelper(getApplicationContext());
        myser =new Dialfunction(getApplicationContext());

        // getPrefd returns its long default when main_id was never saved; parsing then fails and
        // intid stays 0, while getDatamain still receives the raw string.
        id = getPrefd("main_id"  , getApplicationContext());
        int intid = 0;
        try {
            intid = Integer.parseInt(id);
        } catch(NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }


        // The column reads below do not call moveToFirst, so they depend on the returned cursor
        // already sitting on a row.
        Cursor datamain = mydb.getDatamain(id);


        // With no matching row the event is ignored; every return inside this block closes the
        // cursor first.
        if(datamain != null && datamain.getCount() > 0) {


            String ussd = datamain.getString(datamain.getColumnIndex("ussd"));
            int simslot = datamain.getInt(datamain.getColumnIndex("slot"));
            // comand is the step number: values 1 to 5 select columns one to five as the answer,
            // and after answering the stored step becomes comand+1.
            int comand = datamain.getInt(datamain.getColumnIndex("job"));
            int line = datamain.getInt(datamain.getColumnIndex("line"));
            int offer = datamain.getInt(datamain.getColumnIndex("powerload"));
            int triger = datamain.getInt(datamain.getColumnIndex("triger"));
            int amount = datamain.getInt(datamain.getColumnIndex("amount"));
            int dbid = datamain.getInt(datamain.getColumnIndex("id"));
            String one = datamain.getString(datamain.getColumnIndex("one"));
            String two = datamain.getString(datamain.getColumnIndex("two"));
            String three = datamain.getString(datamain.getColumnIndex("three"));
            String four = datamain.getString(datamain.getColumnIndex("four"));
            String five = datamain.getString(datamain.getColumnIndex("five"));
            String orderid = datamain.getString(datamain.getColumnIndex("orderid"));

            setting = getSharedPreferences("serv", Context.MODE_PRIVATE);
           // page set to 1 enables following next/more menu pages during step 1.
           int page = setting.getInt("page", 0);
            // retry already counts this attempt. Example: stored atry 0 gives retry 1, and with
            // trys at its default 2 the check 2 > 1 schedules a retry; on the next failure retry
            // is 2, 2 > 2 fails, and the order is given up.
            int retry = setting.getInt("atry", 0);
            retry=retry+1;






            // The stored stime text (default "5") must be numeric, or parseInt throws before the
            // dialog is handled.
            String stime = sever.getPrefc("stime","5" , getApplicationContext());
            int  timer= Integer.parseInt(stime);

            // May be null; later steps check for this before reading the node's text.
            source = event.getSource();









            // The empty branch lets the event continue; any other window state change closes the
            // cursor and ends handling here.
            if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || String.valueOf(event.getClassName()).contains("AlertDialog")) {
                // Window state changes only go on for dialogs.

            }else{
                datamain.close();
                return;
            }



            if (source!= null) {
                // Shows the node class and event type for every event that passed the filter.
                Toast.makeText(getApplicationContext(), "class: " + source.getClassName()+" ev "+ event.getEventType(), Toast.LENGTH_LONG).show();

            }



            // Content changes are handled only when their source is a TextView, and only when it
            // holds text.
            if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED){
                if (source == null || !source.getClassName().equals("android.widget.TextView")) {

                    datamain.close();
                    return;
                }
            }

            if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && TextUtils.isEmpty(source.getText())){

                datamain.close();
                return;
            }



            // Dialog children are read first. If they give nothing, the first entry of the event
            // text is used for a window change, or the node's own text for a content change.
            if (source != null) {
                text = fetchResponse(source);
            }

            if (TextUtils.isEmpty(text)) {
                if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    text = processUSSDText(event.getText());
                } else {
                    text = processUSSDText(Collections.singletonList(source.getText()));
                }
            }




            // With no text there is nothing to record or answer.
            if (TextUtils.isEmpty(text)) {
                datamain.close();
                return;
            }
            Toast.makeText(getApplicationContext(), "text: " + text, Toast.LENGTH_LONG).show();





            // The reply is saved against the order before any button is pressed, and ostatus is
            // reset to "0".
            mydb.updateresponse(orderid,text);
            mydb.updateinfo(dbid,"ostatus","0");


            // Set when this dialog ends the order, by success or by final failure. It triggers
            // forwarding of the stored apiresponse at the end.
            boolean check = false;



            if(source!=null) {

                // A dialog with an Ok button is treated as a final message. The search matches by
                // case-insensitive containment, so any label containing "ok" counts.
                List<AccessibilityNodeInfo> activeButtons = source.findAccessibilityNodeInfosByText("Ok");




                for (AccessibilityNodeInfo activeButton : activeButtons) {


                    activeButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);

                    // indexOf is case-sensitive, so only the lowercase word "problem" marks the
                    // reply as a failure.
                    if(text.indexOf("problem")>= 0){

                        if(setting.getInt("trys", 2) >retry){

                            // Retry path: ttime is set 30000 ms ahead, atry is saved, and job 1
                            // with status 0 restarts the sequence from the first step.
                            long time = System.currentTimeMillis();
                            SharedPreferences.Editor editor2 = setting.edit();
                            time=time+30000;
                            editor2.putLong("ttime", time);
                            editor2.putInt("atry", retry);
                            editor2.commit();

                            mydb.updateinfo(dbid,"job","1");
                            mydb.updateinfo(dbid,"status","0");

                        }else {

                            // Final failure: the counter is cleared, status becomes 3, and check
                            // ends the order.
                            SharedPreferences.Editor editor2 = setting.edit();
                            editor2.putInt("atry", 0);
                            editor2.commit();

                            mydb.updateinfo(dbid,"job","1");
                            mydb.updateinfo(dbid,"status","3");
                            check = true;
                        }

                    }else{
                        // Any final message without "problem" counts as success: status 1 and the
                        // counter cleared.
                        SharedPreferences.Editor editor2 = setting.edit();
                        editor2.putInt("atry", 0);
                        editor2.commit();

                        mydb.updateinfo(dbid,"status","1");
                        check = true;
                    }

                }


            // A focused input field means the dialog expects a menu choice, which is taken from
            // the current step's column.
            inputNode = source.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            if (inputNode!= null) {




                // Set to 1 when a next/more page option is sent instead of an amount option. In
                // that case the step stays at 1 and line is written "0" rather than the step being
                // advanced.
                int moneyjob =0;
                if(comand==1){
                // The literal "no" in a step column means nothing is typed; the dialog is
                // cancelled and the order gets status 3.
                if(one.equals("no")){
                    send=false;

                }else {

                    send = true;
                    // With triger 1 the answer is derived from the menu text; otherwise column one
                    // is sent as written.
                    if (triger == 1) {


                        try {

                            // Search order: a line containing default, then main, both with amount
                            // directly followed by tk, then a recharge line with tk, a space and
                            // the amount. A hit is saved as firstd for use on later pages.
                            jobb = deffind(text, "Default", amount);

                            if (TextUtils.isEmpty(jobb)) {
                                jobb = deffind(text, "Main", amount);
                            }
                            if (TextUtils.isEmpty(jobb)) {
                                jobb = rcfind(text, "Recharge", amount);
                            }

                            if (!TextUtils.isEmpty(jobb)) {

                                SavePreferences("firstd", jobb);


                            }

                            // testLineExtract's option wins over everything else. It skips the
                            // line whose number equals the line column.
                            lineJob = testLineExtract(text, amount, line);

                            if (!TextUtils.isEmpty(lineJob)) {

                                job = lineJob;

                            } else {

                                // Only with page 1 does a next/more entry get sent. job is set
                                // back to 1 so the following page is scanned again by step 1.
                                if (text.toLowerCase().indexOf("next") >= 0 && page == 1) {

                                    moneyjob = 1;
                                    job = morefind(text, "next");
                                    mydb.updateinfo(dbid, "job", "1");

                                }else if(text.toLowerCase().indexOf("more") >= 0 && page == 1){

                                    moneyjob = 1;
                                    job = morefind(text, "more");
                                    mydb.updateinfo(dbid, "job", "1");

                                }else {

                                    // Falls back to the option saved from an earlier page.
                                    // getPrefd's default value means none was saved, so job
                                    // becomes null.
                                    job = getPrefd("firstd", getApplicationContext());

                                    if(job .equals("8888888888888888")){

                                        job =null;
                                    }




                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // With offer 1, an empty result tries firstd once more; anything still
                        // empty falls back to column one.
                        if (haveblank(job) && offer == 1) {

                            job = getPrefd("firstd", getApplicationContext());

                            if(job .equals("8888888888888888")){

                                job =null;
                            }
                        }
                        if (haveblank(job)) {

                            job = one;

                        }
                    } else {
                        job = one;

                    }
                }
                }
                // Steps 2 to 5 send their column unchanged, with "no" again meaning cancel.
                if(comand==2){
                    if(two.equals("no")){
                        send=false;

                    }else {

                        send = true;
                        job = two;

                    }
                }
                if(comand==3){
                    if(three.equals("no")){
                        send=false;

                    }else {

                        send = true;
                        job = three;

                    }
                }
                if(comand==4){
                    if(four.equals("no")){
                        send=false;

                    }else {

                        send = true;
                        job = four;

                    }
                }
                if(comand==5){
                    if(five.equals("no")){
                        send=false;

                    }else {

                        send = true;
                        job = five;

                    }
                }





                // Example: at step 1, job becomes "2", so the next dialog answers with column two.
                // When moneyjob is 1, job was already reset to 1 above and only line is cleared.
                String ex = String.valueOf(comand+1);

                if(moneyjob != 1) {
                    mydb.updateinfo(dbid, "job", ex);
                }else {

                    mydb.updateinfo(dbid, "line", "0");
                }




                if ( send) {



                    Log.d("boss","enter-"+job);
                    // The answer is written with ACTION_SET_TEXT and the node refreshed; then
                    // every node containing "Send" is clicked.
                    Bundle arguments3 = new Bundle();
                arguments3.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, job);
                inputNode.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments3);
                inputNode.refresh();


                List<AccessibilityNodeInfo> active2 = source.findAccessibilityNodeInfosByText("Send");
                for (AccessibilityNodeInfo activeButton : active2) {
                    activeButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);

                }

                    }  else{


                    // Cancel path: status 3 marks the order failed, then every node containing
                    // "Cancel" is clicked.
                    mydb.updateinfo(dbid,"status","3");

                    List<AccessibilityNodeInfo> activeButtons2 = source.findAccessibilityNodeInfosByText("Cancel");

                    for (AccessibilityNodeInfo activeButton : activeButtons2) {
                        activeButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);

                    }

                }


            }

            }


            // After a final dialog, the stored apiresponse for the order, if not empty, is passed
            // to Dialfunction.runresupdate.
            if (check) {



                Cursor c=mydb.responsequery(orderid);


                if(c != null) {
                    // move cursor to first row
                    if (c.moveToFirst()) {
                        String apiresponse = c.getString(c.getColumnIndex("apiresponse"));

                        if(!TextUtils.isEmpty(apiresponse)) {

                            myser.runresupdate(orderid, apiresponse);
                        }
                    }
                    c.close();
                    }


            }
            datamain.close();

        }


    }


    private String testLineExtract(String text, int amount, int line) throws IOException {

        String inputText = lowercase(text);



        LineNumberReader reader = new LineNumberReader(new StringReader(inputText));
        String stringText = null;
        while ((stringText = reader.readLine()) != null) {

            if (reader.getLineNumber() != line) {

                Matcher m = Pattern.compile("-?\\d+").matcher(stringText);
                while (m.find()) {

                    Log.d("bod",m.group());
                        int number=0;
                    try {
                        number = Integer.parseInt( m.group());
                    }catch (NumberFormatException e) {

                    }


                    if(number== amount) {


                        String amountTk =number+"tk";

                        String tkAmount ="tk"+number;

                        // Only the first tk token on the line is compared, with the tk-first form
                        // tried before the number-first form.
                        String t = tkfindfinall(stringText.toLowerCase());

                        if(t.equals(amountTk) || t.equals(tkAmount)) {

                            if(TextUtils.isEmpty(deffind(stringText,"Main", amount ))&& TextUtils.isEmpty(deffind(stringText,"Default", amount ))) {

                                String optionDigits = stringText.split("\\s+")[0].replaceAll("\\D+", "") ;
                                int option = 0;
                                try {
                                    option = Integer.parseInt(optionDigits);
                                } catch (NumberFormatException e) {

                                }

                                // When the option number equals the amount itself, for example
                                // "50. 50tk", the whole search stops with null instead of trying
                                // later lines.
                                if(option != amount) {
                                    return optionDigits;
                                }
                                return null;

                            }



                        }
                    }
                }

            }
        }
        return null;
    }


    /**
     * Looks for the line whose first word's digits equal line. It returns "ok" if that line
     * contains amount directly followed by tk, and otherwise returns null. The first such line
     * settles the answer, and lines with no digits are never checked.
     */
    private String textfromdefult(String text, int amount, String line) throws IOException {

        String inputText = lowercase(text);


        LineNumberReader reader = new LineNumberReader(new StringReader(inputText));
        String stringText = null;
        while ((stringText = reader.readLine()) != null) {



                boolean onLine =false;

                Matcher m = Pattern.compile("-?\\d+").matcher(stringText);
                while (m.find()) {

                    String firstWordDigits = (stringText.split("\\s+")[0].replaceAll("\\D+", ""));
                    int option=0;
                    int lineOption=0;
                    try {
                        option = Integer.parseInt(firstWordDigits);
                        lineOption = Integer.parseInt(line);
                    }catch (NumberFormatException e) {

                        System.out.println("Could not parse " + e);
                    }

                    if (lineOption == option) {
                        onLine=true;
                    }

                    if(onLine) {

                        Matcher ma = Pattern.compile("-?\\d+").matcher(stringText);
                        while (ma.find()) {
                            Integer number;
                            try {
                                number = new Integer(ma.group());
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            if (number == amount) {
                                if (stringText.toLowerCase().indexOf(number + "tk") >= 0) {
                                    return "ok";
                                }
                            }
                        }
                        return null;
                    }
                }

        }
        return null;
    }


    /**
     * Scans the node's direct children and keeps the last TextView text longer than 10 characters;
     * "Balance 10" has exactly 10 and is skipped. Scanning stops at an Ok or Cancel button. A
     * ScrollView child is searched one level deeper the same way. Returns "" when nothing
     * qualifies.
     */
    private String fetchResponse(AccessibilityNodeInfo source) {
        String str = "";
        if (source != null) {
            for (int n = 0; n < source.getChildCount(); n++) {
                AccessibilityNodeInfo node = source.getChild(n);
                if (node != null) {
                    CharSequence text = node.getText();
                    if (text != null && node.getClassName().equals(Button.class.getName())){
                        if(text.toString().toLowerCase().equals("ok") || text.toString().toLowerCase().equals("cancel")){
                            break;
                        }
                    }else if (text != null && node.getClassName().equals(TextView.class.getName())) {
                        if(text.toString().length()>10){
                            str = text.toString();
                        }
                    }else if (node.getClassName().equals(ScrollView.class.getName())){

                        for (int i = 0; i < node.getChildCount(); i++) {
                            AccessibilityNodeInfo child = node.getChild(i);
                            CharSequence text1 = child.getText();
                            if (text1 != null && child.getClassName().equals(TextView.class.getName())) {
                                if(text1.toString().length()>10){
                                    str = text1.toString();
                                }
                            }else if(text1 != null && child.getClassName().equals(Button.class.getName())) {
                                if (text1.toString().toLowerCase().equals("ok") || text1.toString().toLowerCase().equals("cancel")) {

                                    return str;
                                }
                            }

                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * Returns the first entry as a String, or null when the list is empty.
     */
    private String processUSSDText(List<CharSequence> eventText) {
        for (CharSequence s : eventText) {
            return String.valueOf(s);
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Limits events to the com.android.phone package and to the two event types that
     * onAccessibilityEvent filters on.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(TAG, "onServiceConnected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.packageNames = new String[]{"com.android.phone"};
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);
    }



    /**
     * Returns the first word, with dots removed, of the first line containing amount (here "next"
     * or "more"); for example "9. next" gives "9". The exact line "*. back00. next" is passed
     * over, so its "00" is returned only when no other line matches.
     */
    private String  morefind(String text,String amount) throws IOException  {
        String inputText = lowercase(text);

        LineNumberReader reader = new LineNumberReader(new StringReader(inputText));
        String stringText = null;
        String result = null;
        while ((stringText = reader.readLine()) != null) {



            String p = lowercase(stringText);
            Log.d("good",""+p);

            // Remember the "00" option but keep looking for a matching line
            if (p.equals("*. back00. next")) {
                result = "00";
                continue;
            }


            if (p.indexOf(amount) >= 0) {

                String j = (stringText.split("\\s+")[0].replaceAll("\\.", "").replaceAll("\\s+", ""));



                return j;
            }}
        return result;
    }



    /**
     * Returns the first word, without dots, of the first line that contains def and the amount
     * immediately followed by tk. Example: "3. main balance 20tk" with Main and 20 gives "3",
     * while "20 tk" would not match.
     */
    private String deffind(String text,String def,int amount) throws IOException {

        String inputText = lowercase(text);
        String d = lowercase(def);


        LineNumberReader reader = new LineNumberReader(new StringReader(inputText));
        String stringText = null;
        while ((stringText = reader.readLine()) != null) {

            String p = lowercase(stringText);

            if (p.indexOf(d) >= 0) {

                Matcher m = Pattern.compile("-?\\d+").matcher(stringText);
                while (m.find()) {
                    Integer number;
                    try {
                        number = new Integer(m.group());
                    } catch (NumberFormatException e) {
                        // A number too large for int, such as a phone number, is not the amount.
                        continue;
                    }
                    // Integer == int unboxes, so this compares values.
                    if (number == amount) {
                        if (stringText.toLowerCase().indexOf(number + "tk") >= 0) {
                            return (stringText.split("\\s+")[0].replaceAll("\\.", "").replaceAll("\\s+", ""));

                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Same as deffind, but the amount must follow tk and one space. Example: "4. recharge tk 20"
     * with amount 20 gives "4".
     */
    private String rcfind(String text,String def,int amount) throws IOException {

        String inputText = lowercase(text);
        String d = lowercase(def);

        LineNumberReader reader = new LineNumberReader(new StringReader(inputText));
        String stringText = null;
        while ((stringText = reader.readLine()) != null) {

            String p = lowercase(stringText);

            if (p.indexOf(d) >= 0) {

                Matcher m = Pattern.compile("-?\\d+").matcher(stringText);
                while (m.find()) {
                    Integer number;
                    try {
                        number = new Integer(m.group());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if (number == amount) {
                        if (stringText.toLowerCase().indexOf("tk "+ number) >= 0) {
                            return (stringText.split("\\s+")[0].replaceAll("\\.", "").replaceAll("\\s+", ""));

                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Null or empty input gives "".
     */
    private String lowercase(String str){
        if(str == null || str.length() == 0){
            return "";
        }
        return str.toLowerCase();
    }

    /**
     * True for null or empty, so callers can test a job that may still be null.
     */
    public boolean haveblank(String s){

        if (TextUtils.isEmpty(s)){
            return true;
        }else {


            return false;
        }



    }


    /**
     * Default preferences, with "t" returned when key is missing.
     */
    public static String getPref(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "t");
    }




    /**
     * The long digit default lets callers detect an unsaved key by comparing against it.
     */
    public static String getPrefd(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "8888888888888888");
    }

    /**
     * commit writes synchronously, so the value is readable on the next event.
     */
    public void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * After removal, getPrefd returns its default again for this key.
     */
    public void ClearPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key).commit();
    }


//tk10

    private String tkfind(String input) {
        // Returns the first "tk" immediately followed by digits, such as "tk10" in "pack tk10", or
        // null.
        String patternString1 = "(tk)(\\d+)";

        Pattern pattern = Pattern.compile(patternString1);
        Matcher matcher = pattern.matcher(input);

        if(matcher.find()) {
            return matcher.group();
        }else{
            return null;
        }
    }

    //10tk


    private String tkfind2(String input) {
        // Returns the first digits immediately followed by "tk", such as "10tk", or null.
        String patternString1 = "(\\d+)(tk)";

        Pattern pattern = Pattern.compile(patternString1);
        Matcher matcher = pattern.matcher(input);

        if(matcher.find()) {
            return matcher.group();
        }else{
            return null;
        }
    }


    /**
     * Prefers the tk-first form. When neither form is present it returns a fixed marker string,
     * which never equals an amount token in testLineExtract.
     */
    private String tkfindfinall(String input){
        String f;
        if (!TextUtils.isEmpty(tkfind(input))) {

            f =tkfind(input);

        } else{
            f =tkfind2(input);
        }
        if(!TextUtils.isEmpty(f)){
            return f.toLowerCase();
        }else{
            return "zelin";

        }
    }




    /**
     * Logs each node's text, content description and view id depth first, showing a toast per
     * node; a null node ends that branch.
     */
    public static void logNodeHeirarchy(AccessibilityNodeInfo info, int depth,Context c) {

        if(info == null) return;

        Toast.makeText(c, "text: " + info, Toast.LENGTH_LONG).show();

        String tab ="";
        for(int i =0; i < depth; i++){
            tab= tab+"";
        }

        Log.v("zelin",tab
                +"Text: " + info.getText() +"  "
                +"Content-Description: " + info.getContentDescription() +" "
                +info.getViewIdResourceName());




        for(int i = 0; i < info.getChildCount(); i++) {

            // Iterate to the next level
            logNodeHeirarchy(info.getChild(i), depth + 1,c);
        }
    }
}
