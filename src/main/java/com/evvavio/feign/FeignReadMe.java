package com.evvavio.feign;

/**
 * @Description 显式使用声明式FeignClient需做以下配置：
 * 1、配置文件需添加：spring.application.jbusUrl = 服务注册中心（如：http://127.0.0.1:8761/eureka/）
 * 2、启动类添加：@EnableFeignClients，@EnableDiscoveryClient
 */
public class FeignReadMe {
}
