/*
 * Started once per order with its details as string extras, the service builds the USSD string,
 * hands it to a call activity and stops itself, keeping no state between starts.
 */
package com.dorvitor.serverpro.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dorvitor.serverpro.DbHelper;

/**
 * Carries out the recharge that DbHelper.order hands on: dials the USSD request
 * *extra*number*amount# on the SIM slot that the setting table gives the operator.
 */
public class Recharge extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String number = intent.getStringExtra("number");
        String amount = intent.getStringExtra("amount");
        String operator = intent.getStringExtra("operator");
        String extra = intent.getStringExtra("extra");

        // Extra 121, number 01711000000 and amount 50 give *121*01711000000*50#.
        String ussd = "*" + extra + "*" + number + "*" + amount + "#";
        // Uri.encode turns '#' into %23, because a raw '#' would start the URI fragment.
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(ussd)));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        call.putExtra("com.android.phone.extra.slot", new DbHelper(this).getsim(operator));
        startActivity(call);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
