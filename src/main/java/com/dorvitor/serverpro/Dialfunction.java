/*
 * Sends an order's stored response to the order server and, when the server accepts it, has
 * DbHelper drop it from the response queue. The Context held here serves two things: the settings
 * read on the calling thread and the DbHelper opened later on the worker thread. It must therefore
 * stay usable after runresupdate returns. Each call starts its own thread, and nothing orders
 * concurrent calls.
 */
package com.dorvitor.serverpro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvitor.serverpro.service.sever;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Dialfunction {

    private Context context;

    public Dialfunction(Context context) {
        this.context = context;
    }

    /**
     * Posts the order's response to the order server at the "url" setting, off the main thread.
     * Only a 200 answer takes it out of DbHelper's queue; on any failure it stays at ostatus 0.
     */
    public void runresupdate(final String orderid, final String response) {
        final String url = sever.getPrefc("url", "", context);
        // With no "url" set, nothing is sent and remresponse is not called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Both fields are URL-encoded so that spaces, '&' or '=' in the response can't
                    // break the form; for example, "50tk to 017" becomes "50tk+to+017".
                    byte[] body = ("orderid=" + URLEncoder.encode(orderid, "UTF-8")
                            + "&response=" + URLEncoder.encode(response, "UTF-8")).getBytes("UTF-8");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        new DbHelper(context).remresponse(orderid);
                    }
                } catch (Exception e) {
                    Log.d("Dialfunction", "response for " + orderid + " stays queued: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
