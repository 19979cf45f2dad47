package com.evvavio.feign;

import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.feign.util.FeignFactory;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

@SpringBootTest(classes = TestHost.class, properties = {"project=demo", "version=v1", "app_gatewat_http=http://127.0.0.1:9"})
class StartTest {

    @Test
    void hostStartsAndServicesBuildTheirUrls() {
        JoyaFeignService<DemoUser> service = FeignFactory.make(DemoUser.class);
        assertNotNull(service.getHttpRequestFeignService());
        assertEquals("http://127.0.0.1:9/demo/v1/demo/user/rpc/query/list", service.getRpcQueryListUrl());
    }
}
