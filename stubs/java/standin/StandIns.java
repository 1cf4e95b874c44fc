/*
 * Stand-in for two servers that can't be had here: the app's API server and the OSS object store.
 * One HTTP server on loopback. POST getPersonInfo, PersonInfoEdit and getStsToken answer envelopes
 * {code, message, data}, encrypted as AesCallBack reads them, and keep one person's profile in the
 * data file profile.json (first filled from stubs/profile.json). PUT /bucket/key stores the bytes
 * under oss/bucket/key, and GET serves them back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import sybeto.huozhu.core.net.AesCallBack;

/**
 * Unlike the OSS object store, this server checks no signature or security token on PUT or GET,
 * and getStsToken gives the same fixed credentials every time. Any method other than PUT or GET is
 * treated as a call to the app's API.
 */
public class StandIns {
    public static final String BUCKET = "plugin-me";

    private final HttpServer server;
    private final File profile;
    private final File store;

    public StandIns(int port, File dir) throws IOException {
        profile = new File(dir, "profile.json");
        store = new File(dir, "oss");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File object = new File(store, path);
        byte[] out = new byte[0];
        int status = 200;
        if (exchange.getRequestMethod().equals("PUT")) {
            object.getParentFile().mkdirs();
            Files.copy(exchange.getRequestBody(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (exchange.getRequestMethod().equals("GET")) {
            if (object.isFile()) {
                out = Files.readAllBytes(object.toPath());
            } else {
                status = 404;
            }
        } else {
            out = api(path.substring(1), form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private byte[] api(String name, Map<String, String> form) throws IOException {
        if (!profile.exists()) {
            profile.getParentFile().mkdirs();
            Files.copy(new File("stubs/profile.json").toPath(), profile.toPath());
        }
        JsonObject person = JsonParser.parseString(Files.readString(profile.toPath())).getAsJsonObject();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", AesCallBack.SUCCESS);
        envelope.addProperty("message", "ok");
        JsonElement data = person;
        if (name.equals("PersonInfoEdit")) {
            for (String field : new String[]{"name", "head_img"}) {
                if (!form.getOrDefault(field, "").isEmpty()) {
                    person.addProperty(field, form.get(field));
                }
            }
            Files.writeString(profile.toPath(), person.toString());
            data = new JsonArray();
            if (!form.getOrDefault("head_img", "").isEmpty()) {
                data = new JsonObject();
                data.getAsJsonObject().addProperty("url", form.get("head_img"));
            }
        } else if (name.equals("getStsToken")) {
            JsonObject token = new JsonObject();
            token.addProperty("AccessKeyId", "STS.standin");
            token.addProperty("AccessKeySecret", "standin-secret");
            token.addProperty("SecurityToken", "standin-token");
            token.addProperty("EndPoint", url().substring(0, url().length() - 1));
            token.addProperty("bucket", BUCKET);
            token.addProperty("bucketUrl", url() + BUCKET);
            token.addProperty("directory", "head/");
            data = token;
        } else if (!name.equals("getPersonInfo")) {
            envelope.addProperty("code", 404);
            envelope.addProperty("message", "no such api: " + name);
        }
        envelope.add("data", data);
        try {
            byte[] encrypted = AesCallBack.cipher(Cipher.ENCRYPT_MODE).doFinal(envelope.toString().getBytes("UTF-8"));
            return Base64.getEncoder().encode(encrypted);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
