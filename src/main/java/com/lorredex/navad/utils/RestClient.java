package com.lorredex.navad.utils;

import com.lorredex.navad.gen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for the API server; call it off the UI thread.
 */
public class RestClient {

    private static RestClient instance = null;

    protected RestClient() {
    }

    public static synchronized RestClient getInstance() {
        if (instance == null)
            instance = new RestClient();
        return instance;
    }

    /**
     * GET with gen.TIME_OUT seconds to connect and gen.WR_TIME_OUT seconds to read. Returns the
     * body (UTF-8) of a 2xx reply; null for any other status or when the request fails.
     */
    public String runGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(gen.TIME_OUT * 1000);
            connection.setReadTimeout(gen.WR_TIME_OUT * 1000);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                body.write(buffer, 0, read);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            gen.printAllStackTrace(e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
