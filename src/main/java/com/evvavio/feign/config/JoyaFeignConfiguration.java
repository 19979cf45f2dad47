/*
 * Configures the Feign clients in com.evvavio.feign.client: it supplies a Spring MVC contract, a
 * form-capable encoder, and a request interceptor that forwards the caller's HTTP headers. The
 * same class also acts as a parameter processor for @RequestBody, turning such a parameter into a
 * query map on GET methods. When Spring sets the application context, it hands the context on to
 * FeignFactory.
 */
package com.evvavio.feign.config;

import com.evvavio.feign.util.FeignFactory;

import feign.Contract;
import feign.MethodMetadata;
import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.AnnotatedParameterProcessor;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.annotation.PathVariableParameterProcessor;
import org.springframework.cloud.openfeign.annotation.RequestHeaderParameterProcessor;
import org.springframework.cloud.openfeign.annotation.RequestParamParameterProcessor;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @Description feign auth配置
 */
@Configuration
@EnableFeignClients(basePackages = "com.evvavio.feign.client")
public class JoyaFeignConfiguration implements RequestInterceptor, AnnotatedParameterProcessor, ApplicationContextAware {


    @Resource()
    private ConversionService feignConversionService;

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Runs once when Spring supplies the context to this bean, so FeignFactory receives it
        // during startup.
        FeignFactory.initService(applicationContext);
    }


    private static final Class<RequestBody> ANNOTATION = RequestBody.class;

    /**
     * ObjectFactory delays fetching HttpMessageConverters until the encoder actually needs them.
     */
    @Autowired
    private ObjectFactory<HttpMessageConverters> messageConverters;

    /**
     * 获取注解类型
     *
     * @return Class<? extends Annotation>
     */
    public Class<? extends Annotation> getAnnotationType() {
        return ANNOTATION;
    }

    @Bean
    public Contract feignContract() {
        List<AnnotatedParameterProcessor> parameterProcessors = new ArrayList<>();
        parameterProcessors.add(new PathVariableParameterProcessor());//申明路径
        parameterProcessors.add(new RequestHeaderParameterProcessor());//声明Headers
        parameterProcessors.add(new RequestParamParameterProcessor());//声明查询参数
        // This instance is created with new, so Spring injects none of its fields; the contract
        // uses it only for getAnnotationType and processArgument.
        parameterProcessors.add(new JoyaFeignConfiguration());//添加支持传递JSONObject

        return new SpringMvcContract(parameterProcessors, feignConversionService);
    }

    /**
     * 使用feign请求时加入认证信息
     *
     * @param requestTemplate
     */
    public void apply(RequestTemplate requestTemplate) {
        //请求在主线程之外可以获取到RequestAttributes
        RequestContextHolder.setRequestAttributes(RequestContextHolder.getRequestAttributes(), true);
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Attributes are null when no servlet request is bound to the thread, for example in a
        // background task, and then no headers are copied.
        if (null != attributes) {
            HttpServletRequest request = attributes.getRequest();
            // 传递请求Heads, except those that describe the incoming body or host rather than the outgoing ones
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String name = headerNames.nextElement();
                    if ("Content-Length".equalsIgnoreCase(name) || "Content-Type".equalsIgnoreCase(name) || "Host".equalsIgnoreCase(name)) {
                        continue;
                    }
                    // getHeader returns only the first value, so a header sent several times is
                    // forwarded with a single value.
                    String values = request.getHeader(name);
                    requestTemplate.header(name, new String[]{values});
                }
            }
        }
    }

    @Override
    public boolean processArgument(AnnotatedParameterProcessor.AnnotatedParameterContext context, Annotation annotation, Method method) {
        int paramIndex = context.getParameterIndex();
        MethodMetadata methodMetadata = context.getMethodMetadata();
        //处理query参数在url中不显示
        if (methodMetadata.queryMapIndex() == null && "GET".equals(methodMetadata.template().method())) {
            // The first @RequestBody parameter of a GET becomes the query map only when no query
            // map index is set yet. Its values are sent as already encoded.
            methodMetadata.queryMapIndex(paramIndex);
            // Marking the map as encoded means Feign adds its keys and values to the URL as they
            // are, without percent-encoding them again.
            methodMetadata.queryMapEncoded(true);
        }
        //必须返回false,否则没有让feign处理RequestBody注解的参数绑定
        if ("GET".equals(methodMetadata.template().method())) {
            // Returning true on GET keeps Feign from also treating the parameter as a body, which
            // a GET request would not carry.
            return true;
        }
        // For POST, PUT and DELETE the @RequestBody parameter is left to normal body binding.
        return false;
    }


    //添加支持文件上传
    @Bean
    public Encoder feignEncoder() {
        // SpringFormEncoder writes MultipartFile and form parameters itself and hands any other
        // body to SpringEncoder, which uses the message converters.
        return new SpringFormEncoder(new SpringEncoder(messageConverters));
    }
}
