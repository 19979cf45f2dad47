/*
 * Checks the generic call paths: a table service's execute*Api methods against the gateway,
 * HttpRequestFeignService's *4url methods against both servers, and the EchoClient bean. Calls to
 * the capturing server read back the method, query, body and headers that arrived. Calls to the
 * gateway's /demo/v1/demo/user/rpc endpoints check how one result converts into various target
 * types. Console output is captured to check how URLs with credentials are logged.
 */
package com.evvavio.feign;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvavio.exception.AppErrorException;
import com.evvavio.feign.service.HttpRequestFeignService;
import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.model.sql.GtCondition;
import com.evvavio.model.web.Response;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(OutputCaptureExtension.class)
class GenericCallTest extends GatewayTest {

    @Autowired
    private HttpRequestFeignService http;

    @Autowired
    private EchoClient echoClient;

    private static JSONObject json(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    @Test
    void executeApis() {
        JoyaFeignService<DemoUser> service = users();
        // Clears the table and adds exactly g1 and g2, so the first total is 2.
        service.deleteBy(new GtCondition("age", -1), null);
        service.add("g1", user("gil", 20, "on"));
        service.add("g2", user("gus", 30, "on"));

        // Paths are relative to the gateway, and the call returns the reply's result converted to
        // Integer.
        assertEquals(2, service.executePostApi("/demo/user/rpc/total", new JSONObject(), Integer.class));
        // The anonymous TypeReference keeps the List<DemoUser> element type for the conversion.
        List<DemoUser> list = service.executeGetApi("/demo/user/rpc/list", new TypeReference<List<DemoUser>>() {});
        assertEquals(2, list.size());
        JSONObject update = json("id", "g1");
        // The update body carries the id and, under "json", the fields to change.
        update.put("json", json("age", 21));
        assertEquals(1, service.executePutApi("/demo/user/rpc/update", update, Integer.class));
        assertEquals(21, service.getById("g1").getAge());
        // Deleting g2 leaves only g1, so every later total is 1.
        assertEquals(1, service.executeDeleteApi("/demo/user/rpc/del", json("id", "g2"), new TypeReference<Integer>() {}));

        service.setPrefixPath("api");
        // On a pool thread the prefix set just before is not used, and the call still reaches the
        // plain path and counts 1.
        assertEquals(1, CompletableFuture.supplyAsync(() -> service.executePostApi("/demo/user/rpc/total", new JSONObject(), Integer.class)).join());
        AppErrorException e = assertThrows(AppErrorException.class,
                () -> service.executePostApi("/demo/user/rpc/total", new JSONObject(), Integer.class));
        assertTrue(e.getMessage().contains(gateway + "/api/demo/v1/demo/user/rpc/total"), e.getMessage());
        // The next call on the same thread succeeds again, so the prefix served one call only.
        assertEquals(1, service.executePostApi("/demo/user/rpc/total", new JSONObject(), Integer.class));

        service.setPermissions("menu-1", "dir-1", "token-1");
        try {
            Map<String, Object> headers = new HashMap<>();
            headers.put("token", "mine");
            // The absolute URL goes straight to the capturing server. Its echo shows the caller's
            // token winning over the one set as permission, and the menu code sent as a menucode
            // header.
            JSONObject echo = service.executePostApi(capture + "/x", new JSONObject(), headers, JSONObject.class);
            assertEquals("mine", echo.getJSONObject("headers").get("token"));
            assertEquals("menu-1", echo.getJSONObject("headers").get("menucode"));
            // The call leaves the caller's header map as it was given.
            assertEquals("mine", headers.get("token"));
        } finally {
            // Clears the permissions so that later calls on this thread do not send those headers.
            service.setPermissions(null, null, null);
        }
    }

    @Test
    void httpRequestFeignService(CapturedOutput output) {
        // With the trailing true the call returns the reply's result, here the echo; the
        // three-argument call below returns the whole reply as a Response.
        assertEquals("POST", http.post4url(capture + "/x", json("a", 1), JSONObject.class, true).get("method"));
        JSONObject get = http.get4url(capture + "/x", json("q", "v"), JSONObject.class, true);
        assertEquals("GET", get.get("method"));
        // On a GET the JSON fields are sent as the query string.
        assertEquals("q=v", get.get("query"));
        assertEquals("PUT", http.put4url(capture + "/x", json("a", 1), JSONObject.class, true).get("method"));
        assertEquals("DELETE", http.delete4url(capture + "/x", json("a", 1), JSONObject.class, true).get("method"));
        Response<?> whole = http.post4url(capture + "/x", json("a", 1), Response.class);
        assertEquals(0, whole.getCode());
        assertEquals("captured", whole.getMessage());

        users().deleteBy(new GtCondition("age", -1), null);
        users().add("t1", user("tim", 20, "on"));
        String total = gateway + "/demo/v1/demo/user/rpc/total";
        // The total endpoint returns 1 here; Void discards it and yields null.
        assertNull(http.post4url(total, new JSONObject(), Void.class, true));
        assertEquals("1", http.post4url(total, new JSONObject(), String.class, true));
        assertEquals(1, http.post4url(total, new JSONObject(), Integer.class, true));
        assertEquals(1L, http.post4url(total, new JSONObject(), Long.class, true));
        assertEquals(1.0, http.post4url(total, new JSONObject(), Double.class, true));
        assertEquals(1.0f, http.post4url(total, new JSONObject(), Float.class, true));
        // With Object as target the value stays the number 1.
        assertEquals(1, http.post4url(total, new JSONObject(), Object.class, true));
        assertEquals("tim", http.post4url(gateway + "/demo/v1/demo/user/rpc/one", json("id", "t1"), DemoUser.class, true).getUserName());
        List<DemoUser> list = http.post4url(gateway + "/demo/v1/demo/user/rpc/list", new JSONObject(), new TypeReference<List<DemoUser>>() {}, true);
        assertEquals("tim", list.get(0).getUserName());

        // A relative address is refused with a RuntimeException whose message carries the
        // library's text.
        RuntimeException relative = assertThrows(RuntimeException.class, () -> http.post4url("/x", new JSONObject(), JSONObject.class, true));
        assertTrue(relative.getMessage().contains("绝对请求地址"));

        // Puts user-info credentials into the capturing server's URL.
        String basic = capture.replace("http://", "http://user:secret@") + "/x";
        JSONObject echo = http.post4url(basic, new JSONObject(), JSONObject.class, true);
        // The user-info is turned into a Basic Authorization header.
        assertEquals("Basic dXNlcjpzZWNyZXQ=", echo.getJSONObject("headers").get("authorization"));
        // The log holds neither the password nor the encoded header; the user-info is masked with
        // asterisks.
        assertFalse(output.getOut().contains("secret") || output.getOut().contains("dXNlcjpzZWNyZXQ="));
        assertTrue(output.getOut().contains("http://******@127.0.0.1"));
        // An @ inside the query is not user-info: no Authorization header is sent, and the URL is
        // logged unchanged.
        JSONObject at = http.post4url(capture + "/x?mail=a@b", new JSONObject(), JSONObject.class, true);
        assertNull(at.getJSONObject("headers").get("authorization"));
        assertTrue(output.getOut().contains(capture + "/x?mail=a@b"));

        // A reply with code -1 surfaces as AppErrorException carrying that code, the reply's
        // message and its result, here the echo.
        AppErrorException failed = assertThrows(AppErrorException.class, () -> http.post4url(capture + "/fail", json("a", 1), JSONObject.class, true));
        assertEquals(-1, failed.getCode());
        assertEquals("captured", failed.getMessage());
        assertEquals("POST", ((JSONObject) failed.getResult()).get("method"));
    }

    @Test
    void requestBodyOfADeclarativeClient() {
        JSONObject query = json("name", "ann");
        // The reply is the whole echo envelope, so the request details are read from its result.
        JSONObject get = echoClient.get(query).getJSONObject("result");
        assertEquals("GET", get.get("method"));
        assertEquals("name=ann", get.get("query"));
        // For the GET the fields arrived as the query string, with an empty body.
        assertEquals("", get.get("body"));
        JSONObject post = echoClient.post(query).getJSONObject("result");
        // For the POST there is no query string; the same fields arrive as a JSON body.
        assertNull(post.get("query"));
        assertEquals("ann", JSONObject.parseObject(post.getString("body")).get("name"));
    }
}
