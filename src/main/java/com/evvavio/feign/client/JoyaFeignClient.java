package com.evvavio.feign.client;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.feign.config.JoyaFeignConfiguration;

import feign.HeaderMap;
import feign.QueryMap;
import feign.RequestLine;

import java.net.URI;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * @Description 通用rpc处理Client
 */
@FeignClient(name = "joyaFeignClient",configuration = JoyaFeignConfiguration.class)
public interface JoyaFeignClient {
    /**
     * 通用feign请求接口(get)
     * @param uri
     * @param param
     * @param heads
     * @return
     */
    @RequestLine("GET")
    Object get(URI uri,@QueryMap JSONObject param,@HeaderMap Map<String, Object> heads);

    /**
     * 通用feign请求接口(post)
     * @param uri
     * @param param
     * @param heads
     * @return
     */
    @RequestLine("POST")
    Object post(URI uri, @RequestBody Object body,@QueryMap JSONObject param,@HeaderMap Map<String, Object> heads);

    /**
     * 通用feign请求接口(put)
     * @param uri
     * @param param
     * @param heads
     * @return
     */
    @RequestLine("PUT")
    Object put(URI uri, @RequestBody Object body,@QueryMap JSONObject param,@HeaderMap Map<String, Object> heads);

    /**
     * 通用feign请求接口(delete)
     * @param uri
     * @param param
     * @param heads
     * @return
     */
    @RequestLine("DELETE")
    Object delete(URI uri, @RequestBody Object body,@QueryMap JSONObject param,@HeaderMap Map<String, Object> heads);
}
