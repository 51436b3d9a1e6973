package com.velderen.falock.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.velderen.encryption.Encryption;
import com.velderen.falock.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.lockserver.LockServer;

public class LockApiTest extends AppTest {

    @Test
    public void signCoversSortedFieldsWithoutNullsAndImage() throws Exception {
        server.stop();
        List<String> bodies = new ArrayList<>();
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        capture.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        capture.start();
        try {
            call(callback -> LockApi.getInstance().addMember(4097, 600, "13800000002", "老王", null, callback));
            JSONObject sent = new JSONObject(bodies.get(0));
            assertFalse(sent.has("room"));
            // Keys run in alphabetical order. String values keep their quotes and numbers do not,
            // and the null room leaves no entry.
            assertEquals(Encryption.Sign("{\"app_id\":\"kx0001\",\"expire\":600,\"lock_id\":4097,"
                    + "\"nick_name\":\"老王\",\"tel\":\"13800000002\"}", "kx0001"), sent.getString("sign"));

            // The image path does not exist, and the expected text has only app_id, id_num and
            // name, so the image field is left out of the sign.
            call(callback -> LockApi.getInstance().faceIdentify("张伟", "110105198001011238", "/no/such.jpg", callback));
            sent = new JSONObject(bodies.get(1));
            assertEquals(Encryption.Sign("{\"app_id\":\"kx0001\",\"id_num\":\"110105198001011238\",\"name\":\"张伟\"}",
                    "kx0001"), sent.getString("sign"));
        } finally {
            capture.stop(0);
            server = LockServer.start(18090);
        }
    }
}
