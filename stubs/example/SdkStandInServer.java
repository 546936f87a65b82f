/*
 * Stands in for the SDK's servers (the placeholder hosts *.example: parameters, activation and
 * channel stats, ad priority, event log), which can't be had. It speaks their protocol: a form
 * POST "data=URL-encoded Crypto.encrypt(JSON)&new=client id", the JSON's "action" telling the
 * requests apart ("params", "base_data", "channel_data", "native_ads_priority", "log_event"),
 * each answered in the form its caller parses, with the same Crypto.
 * The answers come from the JSON data file it is started with, read at each request:
 * {"code": 0, "country_code": "US", "params": {...}, "backup_info": {...},
 * "channel": {"ch": "...", "sub_ch": "..."}, "priority": {"PLACEMENT": ["ad type", ...], ...}}
 * ("code" goes into every answer, 0 when absent; without "channel" the client keeps its own).
 * Every request it receives is kept and printed.
 * Start (ANDROID_ALL_JAR: Robolectric's android-all jar, for android.util.Base64 and org.json):
 * java -cp target/classes:ANDROID_ALL_JAR example.SdkStandInServer PORT DATA_FILE
 * and run the app with -Dsdk.server=http://127.0.0.1:PORT.
 */
package example;

import android.support.sdk.core.util.Crypto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkStandInServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File dataFile;
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();

    public SdkStandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        SdkStandInServer server = new SdkStandInServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("SDK stand-in server: -Dsdk.server=http://127.0.0.1:" + server.start());
    }

    /**
     * @return the port it listens on
     */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The decrypted JSON of each request received with this action, oldest first.
     */
    public synchronized List<JSONObject> received(String action) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : received) {
            if (action.equals(request.optString("action"))) {
                list.add(request);
            }
        }
        return list;
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        String body;
        try {
            JSONObject request = readRequest(exchange.getRequestBody());
            synchronized (this) {
                received.add(request);
            }
            System.out.println("SDK stand-in server received: " + request);
            body = respond(request, new JSONObject(new String(readAll(new FileInputStream(dataFile)), UTF_8))).toString();
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject readRequest(InputStream in) throws IOException, JSONException {
        for (String field : new String(readAll(in), UTF_8).split("&")) {
            if (field.startsWith("data=")) {
                return new JSONObject(Crypto.decrypt(URLDecoder.decode(field.substring(5), "UTF-8")));
            }
        }
        throw new IllegalArgumentException("no data field");
    }

    private static JSONObject respond(JSONObject request, JSONObject data) throws JSONException {
        long timestamp = System.currentTimeMillis() / 1000;
        int code = data.optInt("code", 0);
        String action = request.getString("action");
        JSONObject answer = new JSONObject();
        if ("params".equals(action)) {
            JSONObject status = new JSONObject();
            status.put("timestamp", timestamp);
            status.put("country_code", data.optString("country_code", "US"));
            if (data.has("backup_info")) {
                status.put("backup_info", data.getJSONObject("backup_info").toString());
            }
            status.put("code", code);
            status.put("encrypt", 1);
            answer.put("status", status);
            answer.put("data", Crypto.encrypt(objectOrEmpty(data, "params").toString()));
        } else if ("log_event".equals(action)) {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("timestamp", timestamp);
            answer.put("status", status);
        } else {
            answer.put("timestamp", timestamp);
            answer.put("code", code);
            if ("channel_data".equals(action)) {
                JSONObject channel = objectOrEmpty(data, "channel");
                JSONObject msg = new JSONObject();
                msg.put("ch", channel.optString("ch", request.optString("ch")));
                msg.put("sub_ch", channel.optString("sub_ch", request.optString("sub_ch")));
                answer.put("msg", Crypto.encrypt(msg.toString()));
            } else if ("native_ads_priority".equals(action)) {
                answer.put("data", Crypto.encrypt(objectOrEmpty(data, "priority").toString()));
            } else if (!"base_data".equals(action)) {
                throw new IllegalArgumentException("unknown action " + action);
            }
        }
        return answer;
    }

    private static JSONObject objectOrEmpty(JSONObject data, String key) throws JSONException {
        return data.has(key) ? data.getJSONObject(key) : new JSONObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
