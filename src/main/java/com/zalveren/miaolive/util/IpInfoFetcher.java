package com.zalveren.miaolive.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the IP lookup service where an address is located (the stream tool shows it beside the
 * anchor's IP). Blocking: called on an I/O thread.
 */
public class IpInfoFetcher {

    private static final String LOOKUP_URL = "https://iplookup.service.example/query";

    /**
     * query is the form text, e.g. "ip=198.51.100.7"; the reply body is decoded with charset.
     */
    public static String queryIpInfo(String query, String charset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(LOOKUP_URL + "?" + query).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        InputStream in = null;
        try {
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(charset).trim();
        } finally {
            IoUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
