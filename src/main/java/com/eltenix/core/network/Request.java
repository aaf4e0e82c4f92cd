/*
 * Builds analytics server URLs. The query keeps parameters in the order they were added. When
 * signing is on, getUrl appends a sig computed by sign. Post data, when set, makes CoreAsyncTask
 * send a POST, and the signature never covers it.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.SDKClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A call to the analytics server. A signed request gets a "sig" parameter: the lower-case hex MD5
 * of the parameters sorted by name (then value), written as name=value joined by '&', followed
 * directly by the secret key given to init. Values are signed as they are, before URL encoding.
 */
public class Request {
    private String url;
    /**
     * Name-value pairs in the order added; a name may appear more than once.
     */
    private List<String[]> parameters;
    private boolean needSigned;
    private byte[] postData;

    public Request(String url) {
        this.url = url;
        parameters = new ArrayList<String[]>();
    }

    public void addParameter(String name, String value) {
        // A null value is stored as an empty string, so it is sent and signed as "name=".
        parameters.add(new String[]{name, value == null ? "" : value});
    }

    public void setNeedSigned(boolean needSigned) {
        this.needSigned = needSigned;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public byte[] getPostData() {
        return postData;
    }

    public String getUrl() {
        // Copied so that sig never joins the stored parameters and is worked out again on each
        // call.
        List<String[]> all = new ArrayList<String[]>(parameters);
        if (needSigned)
            all.add(new String[]{"sig", sign(parameters, SDKClient.getInstance().getSecretKey())});
        StringBuilder query = new StringBuilder();
        try {
            for (String[] p : all) {
                // URLEncoder uses form encoding, so a space becomes "+" in the query.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8"))
                        .append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // With no parameters the base URL is returned without "?".
        return query.length() == 0 ? url : url + "?" + query;
    }

    private static String sign(List<String[]> parameters, String secretKey) {
        List<String[]> sorted = new ArrayList<String[]>(parameters);
        Collections.sort(sorted, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                int c = a[0].compareTo(b[0]);
                // Ties on name fall back to value, so repeated names sign the same whatever order
                // they were added in. For example, b=2, a=1, a=0 signs as "a=0&a=1&b=2" followed
                // by the key.
                return c != 0 ? c : a[1].compareTo(b[1]);
            }
        });
        StringBuilder text = new StringBuilder();
        for (String[] p : sorted)
            text.append(text.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
        // A null key, as before init has run, adds nothing.
        text.append(secretKey == null ? "" : secretKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8")))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
