/*
 * Runs one blocking HTTP POST off the calling thread and reports the outcome to a Handler, so the
 * handler's thread decides where the result is seen. run() starts with a failure message. It
 * changes the what code only when the status is 200 and the body parses as JSON. A caught JSON or
 * I/O failure therefore still ends in exactly one sendMessage.
 */
package com.game.zw.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one form-encoded request to the login service on its own thread and sends the handler one
 * message: 4353 with the answer's JSON text when the service accepted it, 4354 with the service's
 * message when it refused it, 4356 with a short reason when the request failed.
 */
public class SendRequestHelper extends Thread {

    private static final String TAG = "SendRequestHelper";

    private final String mUrl;
    /**
     * Used only to label the log line; it is never sent.
     */
    private final String mAction;
    /**
     * Must already be form-encoded; it is written as-is in UTF-8.
     */
    private final String mVal;
    private final Handler mHandler;

    public SendRequestHelper(String url, String action, String val, Handler handler) {
        mUrl = url;
        mAction = action;
        mVal = val;
        mHandler = handler;
    }

    @Override
    public void run() {
        // obtainMessage binds the message to mHandler, so the final sendMessage delivers it there;
        // what stays 4356 unless a 200 answer parses.
        Message msg = mHandler.obtainMessage(4356);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Ten-second connect and read limits keep a dead service from blocking this thread; a
            // timeout is an IOException and so gives the network-failure text.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(mVal.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Every non-200 status, other 2xx codes included, keeps 4356 and puts the status in
            // the text; for example 503 gives text ending "HTTP 503".
            if (code != HttpURLConnection.HTTP_OK) {
                msg.obj = "服务器错误：HTTP " + code;
            } else {
                String answer = read(conn.getInputStream());
                JSONObject json = new JSONObject(answer);
                // optBoolean reads a missing success as false, so such an answer counts as refused
                // (4354), not failed.
                if (json.optBoolean("success")) {
                    msg.what = 4353;
                    msg.obj = answer;
                } else {
                    msg.what = 4354;
                    // A fixed text stands in when the answer has no msg.
                    msg.obj = json.optString("msg", "登录失败");
                }
            }
        } catch (JSONException e) {
            msg.obj = "服务器返回的数据有误";
        } catch (IOException e) {
            msg.obj = "网络连接失败，请检查网络";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Logged at error level for every outcome, successes included.
        Log.e(TAG, mAction + ": " + msg.what + " " + msg.obj);
        mHandler.sendMessage(msg);
    }

    /**
     * Collects raw bytes in 4 KB chunks and decodes only at the end, so a multi-byte UTF-8
     * character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
