/*
 * Sends one HTTP request with HttpURLConnection and keeps the decoded body for later reading.
 * execute does the work on the caller's thread and returns the status code. asyncExecute runs
 * execute on a new thread and reports the code, or the exception, to an optional listener. The
 * body lands in a field that each call overwrites, so it belongs to the last request that
 * finished.
 */
package com.talvitia.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest
{
    /**
     * Set only after the whole body was read; it keeps its previous value when a request fails.
     */
    private String response;

    public interface OnRequestListener
    {
        public void onComplete(int state);

        public void onException(Exception ex);
    }

    public String getResponse()
    {
        return response;
    }

    public void asyncExecute(String url, OnRequestListener listener)
    {
        asyncExecute(url, null, listener);
    }

    /**
     * Sends the request on its own thread; the listener, which may be null, hears of it there.
     */
    public void asyncExecute(final String url, final Map<String, String> params, final OnRequestListener listener)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    int state = execute(url, params);
                    if (listener != null)
                    {
                        listener.onComplete(state);
                    }
                }
                catch (Exception ex)
                {
                    if (listener != null)
                    {
                        listener.onException(ex);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends a GET, or a POST form when params are given, and keeps the answer for getResponse().
     * @return the HTTP status code
     */
    public int execute(String url, Map<String, String> params) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            if (params != null)
            {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    // Entries are joined with & in the map's iteration order, with key and value
                    // URL-encoded; {q: "a b", n: null} gives q=a+b&n=null.
                    body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                // Enabling output makes HttpURLConnection send the body as a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }

            // For a status of 400 or higher, getInputStream throws IOException, so execute throws
            // instead of returning such a code.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                data.write(buf, 0, n);
            }
            in.close();
            response = data.toString("UTF-8");
            return conn.getResponseCode();
        }
        finally
        {
            // Runs on success and on exception alike, releasing the connection.
            conn.disconnect();
        }
    }
}
