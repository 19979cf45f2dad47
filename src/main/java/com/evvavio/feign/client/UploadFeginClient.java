/*
 * Declares a Feign client that posts a multipart upload to /app/file/upload, sending the file as a
 * part and project, module, name and token as request parameters. It uses JoyaFeignConfiguration,
 * whose form encoder builds the multipart body and whose interceptor copies the current request's
 * headers onto the call.
 */
package com.evvavio.feign.client;

import com.evvavio.feign.config.JoyaFeignConfiguration;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * The base URL comes from the app_gatewat_http placeholder, so that property must resolve for this
 * client to be created.
 */
@FeignClient(name = "uploadFeginClient", url = "${app_gatewat_http}",configuration = JoyaFeignConfiguration.class)
public interface UploadFeginClient {

    /**
     *
     * @param file 文件
     * @param project 项目
     * @param module 模块
     * @param name 名称
     * @return
     */
    @PostMapping(value = "/app/file/upload", produces = "application/json", consumes = "multipart/form-data")
    Object fileUpload(
            @RequestPart("file") MultipartFile file,
            @RequestParam("project") String project,
            @RequestParam("module") String module,
            @RequestParam("name") String name,
            @RequestParam("token") String token
    );


}
