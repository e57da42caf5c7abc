package com.pelrivo.library.fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** What the stub server holds, asked as another client would. */
final class ServerCheck {

    private ServerCheck() {
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The login answer for these credentials. */
    static JsonObject login(String email, String pw) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/api/user/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&pw=" + URLEncoder.encode(pw, "UTF-8") + "&ver=1").getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** The server's profile of this account. */
    static JsonObject profile(String email, String pw) throws Exception {
        String authkey = login(email, pw).get("authkey").getAsString();
        return read((HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT
                + "/api/user/profile?authkey=" + URLEncoder.encode(authkey, "UTF-8")).openConnection());
    }
}
