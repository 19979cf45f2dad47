/*
 * Declarative client to the capturing server, used to see how a @RequestBody parameter is sent.
 * Each method returns the whole reply, so callers read the echo from its result key.
 */
package com.evvavio.feign;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.feign.config.JoyaFeignConfiguration;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * A declarative client of the host, with the library's configuration, to the capturing server.
 */
@FeignClient(name = "echoClient", url = "${capture_http}", configuration = JoyaFeignConfiguration.class)
public interface EchoClient {

    @GetMapping("/get")
    JSONObject get(@RequestBody JSONObject query);

    @PostMapping("/post")
    JSONObject post(@RequestBody JSONObject body);
}
