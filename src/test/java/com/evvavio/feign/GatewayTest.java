package com.evvavio.feign;

import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.feign.util.FeignFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import stub.gateway.GatewayApplication;

/**
 * The harness of every test: the stand-in gateway on a free port of 127.0.0.1, started once, and a
 * host context pointed at it.
 */
@SpringBootTest(classes = TestHost.class, properties = {"project=demo", "version=v1"})
public abstract class GatewayTest {

    static String gateway;

    @DynamicPropertySource
    static void gateway(DynamicPropertyRegistry registry) {
        if (null == gateway) {
            ConfigurableApplicationContext context = GatewayApplication.start("--server.port=0");
            gateway = "http://127.0.0.1:" + ((WebServerApplicationContext) context).getWebServer().getPort();
        }
        registry.add("app_gatewat_http", () -> gateway);
    }

    static JoyaFeignService<DemoUser> users() {
        return FeignFactory.make(DemoUser.class);
    }

    static DemoUser user(String userName, Integer age, String status) {
        DemoUser user = new DemoUser();
        user.setUserName(userName);
        user.setAge(age);
        user.setStatus(status);
        return user;
    }
}
