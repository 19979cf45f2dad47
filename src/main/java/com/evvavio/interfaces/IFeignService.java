package com.evvavio.interfaces;

/**
 * 标记: 通过 feign 调用网关的服务
 */
public interface IFeignService {
}
