/*
 * Checks that the service returned by users() has an HTTP request client, and that its RPC
 * query-list URL is the gateway value followed by the demo user path.
 */
package com.evvavio.feign;

import com.evvavio.feign.service.JoyaFeignService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class StartTest extends GatewayTest {

    @Test
    void hostStartsAndServicesBuildTheirUrls() {
        JoyaFeignService<DemoUser> service = users();
        assertNotNull(service.getHttpRequestFeignService());
        assertEquals(gateway + "/demo/v1/demo/user/rpc/query/list", service.getRpcQueryListUrl());
    }
}
