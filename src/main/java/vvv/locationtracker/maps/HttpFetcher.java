/*
 * Performs one blocking HTTP GET and keeps the response code, message and UTF-8 body in public
 * fields for the caller to read after fetch returns. Before each stage, fetch checks the task's
 * cancelled flag and returns early, closing any stream. As an Action it is registered as the
 * task's listener, so a cancel calls onDone, which closes the input stream from the cancelling
 * thread.
 */
package vvv.locationtracker.maps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import vvv.locationtracker.listener.Action;

public class HttpFetcher implements Action {
    /**
     * Stays -1 unless the server's response code was read; a failure while reading the body sets
     * it back to -1, which callers treat as no answer.
     */
    public int statusCode = -1;
    public String statusMessage = "";
    public StringBuilder body = new StringBuilder();
    private volatile InputStream input = null;
    private volatile OutputStream output = null;

    public HttpFetcher fetch(String url, BackgroundTask task) {
        if (!task.cancelled) {
            URLConnection conn;
            try {
                conn = new URL(url).openConnection();
            } catch (Exception ex) {
                close();
                return this;
            }
            if (!task.cancelled) {
                try {
                    // getResponseCode sends the request and blocks until the answer's status line
                    // arrives.
                    statusCode = ((HttpURLConnection) conn).getResponseCode();
                    statusMessage = ((HttpURLConnection) conn).getResponseMessage();
                } catch (Exception ex) {
                    close();
                    return this;
                }
                if (!task.cancelled) {
                    try {
                        input = conn.getInputStream();
                    } catch (Exception ex) {
                        // Opening the body failed, as it does for an error answer such as 404 or
                        // 500; the answer's code stays and the body stays empty.
                        close();
                        return this;
                    }
                    byte[] buf = new byte[8192];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        // The loop ends at end of stream, on a cancel, or when a close from
                        // another thread makes read throw.
                        while (!task.cancelled) {
                            int len = input.read(buf);
                            if (len <= 0) break;
                            bytes.write(buf, 0, len);
                        }
                    } catch (Exception ex) {
                        // Bytes read before the failure are still appended to body below, even
                        // though the code now marks the fetch as failed.
                        statusCode = -1;
                    }
                    // Decoded at once so multi-byte characters split across reads stay intact
                    body.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
                }
            }
        }
        close();
        return this;
    }

    public void close() {
        if (output != null) {
            try {
                output.close();
            } catch (Exception ex) {
            }
        }
        output = null;
        if (input != null) {
            try {
                input.close();
            } catch (Exception ex) {
            }
        }
        input = null;
    }

    @Override
    public void onDone() {
        close();
    }
}
