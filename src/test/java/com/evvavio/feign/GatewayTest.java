/*
 * Base for all these tests, with project demo and version v1. The context's properties are filled
 * at creation with the URLs of the two servers started here. Subclasses reach the table through
 * users(), build rows with user() and use the static URLs to call either server directly. Both
 * servers are never stopped, so they serve every test class in the run.
 */
package com.evvavio.feign;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.feign.util.FeignFactory;
import com.sun.net.httpserver.HttpServer;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import stub.gateway.GatewayApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The harness of every test: the stand-in gateway on a free port of 127.0.0.1, started once, and a
 * host context pointed at it; beside it a capturing server (capture_http) that answers with what
 * arrived: method, query, body and headers (names lower-cased), code -1 on a path ending in /fail.
 */
@SpringBootTest(classes = TestHost.class, properties = {"project=demo", "version=v1"})
public abstract class GatewayTest {

    // Static, so the URLs outlive a single context; null means the servers are not yet started.
    static String gateway;
    static String capture;

    @DynamicPropertySource
    static void gateway(DynamicPropertyRegistry registry) {
        // If this method is called again for another context, the null check keeps it from
        // starting further servers.
        if (null == gateway) {
            // Port 0 asks for any free port; the real port is then read back from the running web
            // server.
            ConfigurableApplicationContext context = GatewayApplication.start("--server.port=0");
            gateway = "http://127.0.0.1:" + ((WebServerApplicationContext) context).getWebServer().getPort();
            capture = capture();
        }
        registry.add("app_gatewat_http", () -> gateway);
        // capture_http is what the url placeholder of EchoClient resolves to.
        registry.add("capture_http", () -> capture);
    }

    private static String capture() {
        try {
            // Port 0 picks a free port, and a backlog of 0 lets the JDK use its default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                JSONObject echo = new JSONObject();
                echo.put("method", exchange.getRequestMethod());
                echo.put("query", exchange.getRequestURI().getQuery());
                // The whole body is read as UTF-8 text; a request without a body echoes an empty
                // string.
                echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject headers = new JSONObject();
                // Lower-casing lets tests look up names such as token or authorization whatever
                // case the server reports; repeated values are joined with commas.
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
                echo.put("headers", headers);
                JSONObject response = new JSONObject();
                // The HTTP status stays 200 either way, so a failure shows only in the code of the
                // JSON reply.
                response.put("code", exchange.getRequestURI().getPath().endsWith("/fail") ? -1 : 0);
                response.put("message", "captured");
                response.put("result", echo);
                byte[] out = response.toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The exact byte length is sent up front, before the body is written.
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            // The IOException is rethrown unchecked so that the property method needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    // Each call makes a new service, so state set on one, such as a path prefix, is not shared
    // through this helper.
    static JoyaFeignService<DemoUser> users() {
        return FeignFactory.make(DemoUser.class);
    }

    // Arguments left null stay null, which the tests use for partial updates and for bean-based
    // matching.
    static DemoUser user(String userName, Integer age, String status) {
        DemoUser user = new DemoUser();
        user.setUserName(userName);
        user.setAge(age);
        user.setStatus(status);
        return user;
    }
}
