/*
 * Hands out one JoyaFeignService per bean class from a static cache and pushes shared settings
 * into each one: project, version, app_gatewat_http and the HttpRequestFeignService bean. Services
 * made before initService runs are cached with the settings held at that moment, which start out
 * null. They receive the real values when initService replays init over the cache. Both public
 * methods are static synchronized, so building a service and initialising cannot interleave.
 */
package com.evvavio.feign.util;

import com.evvavio.feign.service.HttpRequestFeignService;
import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.feign.service.JoyaFeignServiceWrapper;
import com.evvavio.model.BaseBean;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

public class FeignFactory {

    /**
     * Keyed by bean class and accessed only inside the synchronized methods.
     */
    private static Map<Class<?>, JoyaFeignService<?>> map = new HashMap<>();

    private static HttpRequestFeignService httpRequestFeignService;

    private static String project;
    private static String version;
    private static String appGatewatHttp;

    public static synchronized <T extends BaseBean> JoyaFeignService<T> make(Class<?> beanClass) {
        JoyaFeignService<?> service = map.get(beanClass);
        // A cache hit returns the stored instance without applying settings again; initService
        // does that for every entry.
        if (null == service) {
            service = new JoyaFeignServiceWrapper<>(beanClass);
            // Cached before init runs, so the entry exists even if init throws.
            map.put(beanClass, service);

            init(service);
        }
        return (JoyaFeignService<T>) service;
    }

    public static synchronized void initService(ApplicationContext applicationContext) {

        // Spring's getBean throws if no HttpRequestFeignService bean is defined.
        httpRequestFeignService = applicationContext.getBean(HttpRequestFeignService.class);

        Environment env = applicationContext.getEnvironment();
        // getProperty returns null for missing keys, and that null is passed on to the services.
        project = env.getProperty("project");
        version = env.getProperty("version");
        appGatewatHttp = env.getProperty("app_gatewat_http");


        // services made before the context was ready get the settings now
        for (Class<?> key : map.keySet()) {
            JoyaFeignService<?> service = map.get(key);
            init(service);
        }
    }

    /**
     * Overwrites all four settings each time, so it can run more than once on the same service.
     */
    private static void init(JoyaFeignService<?> service) {
        service.setProject(project);
        service.setVersion(version);
        service.setAppGatewatHttp(appGatewatHttp);
        service.setHttpRequestFeignService(httpRequestFeignService);
    }
}
