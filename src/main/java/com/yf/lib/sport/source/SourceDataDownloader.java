/*
 * Sends one form-encoded POST with the access token and a single key=value pair, reads the whole
 * answer as UTF-8, parses it as a JSON object and returns its "data" field as a string. Callers
 * choose the lookup key: SportDataSource sends "uuid", SportDetailSource "startTime". Every
 * failure ends as a NetException: an unreadable answer or missing "data" with 90002, a rejected
 * request with the server's result code, any I/O failure with 1001. Once opened, the connection is
 * disconnected however the call ends.
 */
package com.yf.lib.sport.source;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.lib.sport.core.SportInitializer;
import com.yf.lib.util.net.NetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a record's raw data from the server (synchrolabel!*downloadSourceData.do) with the
 * user's token, by uuid or, for an old record without one, by start time. The answer's "data"
 * is the text that was uploaded. A server error becomes a NetException with its result code,
 * a transport error one with 1001.
 */
class SourceDataDownloader {
    private static final int TRANSPORT_ERROR = 1001;
    private static final int BAD_ANSWER = 90002;

    static String download(String key, String value) throws NetException {
        HttpURLConnection connection = null;
        try {
            String base = SportInitializer.getServerUrl();
            // Drops trailing slashes so a base ending in one or more of them still gives a single
            // slash before the path.
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            connection = (HttpURLConnection) new URL(base + "/synchrolabel!*downloadSourceData.do").openConnection();
            // 15 s to connect and 30 s to read; a timeout is an IOException and so ends as code
            // 1001.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Both values are URL-encoded so characters such as & or = in them cannot split the
            // form; the key itself is inserted as given.
            String body = "accessToken=" + URLEncoder.encode(String.valueOf(SportInitializer.getAccessToken()), "UTF-8")
                    + "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // An HTTP error status makes getInputStream throw an IOException, which also ends as
            // 1001.
            String answer = read(connection.getInputStream());
            JsonObject json;
            // Text that is not JSON, or JSON that is not an object, becomes code 90002 instead of
            // a runtime exception.
            try {
                json = new JsonParser().parse(answer).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new NetException(BAD_ANSWER, "bad answer");
            }
            // An answer without "result" counts as the 90002 failure; 0 and -1 both go on to
            // reading the data.
            int result = json.has("result") ? json.get("result").getAsInt() : BAD_ANSWER;
            if (result != 0 && result != -1) {
                JsonElement message = json.get("message");
                // The server's code becomes the exception code, with its message, or "" when that
                // is absent or JSON null.
                throw new NetException(result, message == null || message.isJsonNull() ? "" : message.getAsString());
            }
            JsonElement data = json.get("data");
            if (data == null || data.isJsonNull()) {
                throw new NetException(BAD_ANSWER, "no data");
            }
            return data.getAsString();
        } catch (IOException e) {
            throw new NetException(TRANSPORT_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream in 8 KB chunks, closes the stream, and decodes only after all bytes
     * are in, so a multi-byte character split across two chunks is still decoded whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
