/*
 * Runs one HTTP request on an AsyncTask background thread and hands the response text to a
 * LongClickListener on the main thread. The constructor fixes the URL, headers and body.
 * doInBackground opens the connection and configures it through configureConnection. It writes the
 * body where the mode needs one and stores the response text in the result field. onPostExecute
 * then passes that field to the callback, not doInBackground's null return value.
 */
package com.nordetor.mjxqyy.utilitis;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpRequestTask extends AsyncTask<String, Integer, String> {
    public ExampleResult result;
    public final LongClickListener callback;
    public final HashMap headers;
    public final String body;
    public final int requestMode;
    public URL url;

    public HttpRequestTask(String urlStr, HashMap headers, String body, LongClickListener callback) {
        // This is fixed at 4, which doInBackground treats as a POST that carries body.
        this.requestMode = 4;
        this.headers = headers;
        this.body = body;
        try {
            // If the rewritten URL is malformed, url stays null. openConnection then throws inside
            // doInBackground's try, and the callback still receives an ExampleResult whose
            // responseText was never assigned.
            url = new URL(HttpPostTask.localUrl(urlStr));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }

    /**
     * Must run before connect(), since HttpURLConnection rejects a method or header change once
     * connected. Entries from headers are applied after the default Accept value, so a headers
     * entry named Accept replaces it. Keys and values must be Strings or the casts fail.
     */
    public final void configureConnection(HttpURLConnection conn, String method) throws ProtocolException {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestProperty("Accept", "*/*");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        if (headers != null) {
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    // 1: GET, 2: POST, 3: GET with body, 4: POST with body
    @Override
    public String doInBackground(String... params) {
        URL url = this.url;
        switch (requestMode) {
            case 1: {
                ExampleResult res = new ExampleResult(0);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    configureConnection(conn, "GET");
                    conn.connect();

                    // Status 200 reads the normal stream, and any other status reads the error
                    // stream instead. This is because getInputStream throws for error statuses.
                    InputStream stream = conn.getResponseCode() == 200
                            ? conn.getInputStream()
                            : conn.getErrorStream();
                    // getHeaderField returns null when the header is absent. The value goes along
                    // with the stream to readStringFromStream.
                    String contentEncoding = conn.getHeaderField("Content-Encoding");
                    res.responseText = CommonUtils.readStringFromStream(stream, contentEncoding);
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
                result = res;
                break;
            }

            case 3: {
                String requestBody = body;
                ExampleResult res = new ExampleResult(0);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    configureConnection(conn, "GET");
                    conn.connect();

                    OutputStream out = conn.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                    writer.write(requestBody);
                    writer.flush();
                    writer.close();

                    InputStream stream = conn.getResponseCode() == 200
                            ? conn.getInputStream()
                            : conn.getErrorStream();
                    String contentEncoding = conn.getHeaderField("Content-Encoding");
                    res.responseText = CommonUtils.readStringFromStream(stream, contentEncoding);
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
                result = res;
                break;
            }

            case 4: {
                String requestBody = body;
                ExampleResult res = new ExampleResult(0);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    configureConnection(conn, "POST");
                    conn.connect();

                    // The body is written as UTF-8 and the writer is closed before
                    // getResponseCode, because asking for the response code completes the request.
                    OutputStream out = conn.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                    writer.write(requestBody);
                    writer.flush();
                    writer.close();

                    InputStream stream = conn.getResponseCode() == 200
                            ? conn.getInputStream()
                            : conn.getErrorStream();
                    String contentEncoding = conn.getHeaderField("Content-Encoding");
                    res.responseText = CommonUtils.readStringFromStream(stream, contentEncoding);
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                } finally {
                    // The finally block also covers the failure path, where the disconnect inside
                    // the try was skipped.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // This is assigned even when the try failed, so the callback gets an ExampleResult
                // rather than null.
                result = res;
                break;
            }

            case 2: {
                ExampleResult res = new ExampleResult(0);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    configureConnection(conn, "POST");
                    conn.connect();

                    InputStream stream = conn.getResponseCode() == 200
                            ? conn.getInputStream()
                            : conn.getErrorStream();
                    String contentEncoding = conn.getHeaderField("Content-Encoding");
                    res.responseText = CommonUtils.readStringFromStream(stream, contentEncoding);
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
                result = res;
                break;
            }
        }
        return null;
    }

    @Override
    public void onCancelled(String result) {
    }

    @Override
    public void onPostExecute(String result) {
        // Runs on the main thread after doInBackground. The String argument is always null here,
        // so the stored result is passed instead.
        callback.onResult(this.result);
    }
}
