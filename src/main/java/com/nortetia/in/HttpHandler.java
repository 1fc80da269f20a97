/*
 * Performs a GET and returns the whole response body as text.
 */
package com.nortetia.in;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpHandler {

    public String makeServiceCall(String reqUrl) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
        // Bodies with status 400 or above are read from the error stream, and "\\A" makes next()
        // return everything.
        return new Scanner(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()).useDelimiter("\\A").next();
    }
}
