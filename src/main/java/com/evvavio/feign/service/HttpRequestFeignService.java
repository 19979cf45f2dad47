/*
 * Sends HTTP requests to absolute URLs through one Feign client built at startup, and turns each
 * reply into a caller-chosen type. Every post4url, get4url, put4url and delete4url overload fills
 * its missing arguments with null or an empty JSON body and ends in execute. execute converts the
 * body and adds a Basic Authorization header when the URL carries user:password. It then logs the
 * request with credentials masked, dispatches by HTTP method, and passes the raw reply to
 * getResult. When the optional call flag is true, getResult unwraps a Response envelope (code,
 * result, message) first; upload follows the same result path through a separate upload client.
 */
package com.evvavio.feign.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.evvavio.exception.AppErrorException;
import com.evvavio.exception.ExceptionMessage;
import com.evvavio.feign.client.JoyaFeignClient;
import com.evvavio.feign.client.UploadFeginClient;
import com.evvavio.model.web.Response;
import com.evvavio.util.BeanReference;
import com.evvavio.util.JsonUtil;

import feign.Feign;
import feign.Request;
import feign.Target;
import feign.form.spring.SpringFormEncoder;
import feign.optionals.OptionalDecoder;
import feign.querymap.BeanQueryMapEncoder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import java.util.Base64;

/**
 * 基于 feign 实现
 * url 必须以 http 开头, 即使用绝对请求地址
 */
@Service
public class HttpRequestFeignService {
    private static final Logger log = LoggerFactory.getLogger(HttpRequestFeignService.class);

    /**
     * Not injected; built once in init, and shared by every request method, so none of them may
     * run before init has completed.
     */
    private JoyaFeignClient client;
    /**
     * Wrapped in a lazy ObjectFactory so the Spring encoder and decoder resolve the message
     * converters when they use them, not when this bean is created.
     */
    @Autowired
    @Lazy
    private ObjectFactory<HttpMessageConverters> messageConverters;

    /**
     * Used only by upload; it carries its own endpoint, so uploads never pass through execute or
     * the URL check.
     */
    @Autowired
    @Lazy
    private UploadFeginClient uploadFeginClient;

    /**
     * 初始化
     * 
     */
    @PostConstruct
    public void init() {

        // EmptyTarget gives the client no base URL, so each JoyaFeignClient method must be handed
        // the full URI as an argument. The form encoder handles form and multipart bodies and
        // otherwise delegates to SpringEncoder. The decoder chain unwraps Optional and
        // ResponseEntity before SpringDecoder reads the body.
        client = Feign.builder()

                      .encoder(new SpringFormEncoder(new SpringEncoder(messageConverters)))

                      // Response 实体类可以直接做为 feign的返回值类
                      .decoder(new OptionalDecoder(new ResponseEntityDecoder(new SpringDecoder(messageConverters))))

                      // BeanQueryMapEncoder bean 转 map
                      .queryMapEncoder(new BeanQueryMapEncoder())

                      .target(Target.EmptyTarget.create(JoyaFeignClient.class));

    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, JSONObject params, Map<String, Object> headers,
        TypeReference<T> typeReference, boolean... call) {

        // The trailing call varargs is read only at its first element: true means the reply is a
        // Response envelope to unwrap, and an omitted or empty array means false. All POST
        // overloads below end here.
        return execute(url, body, params, headers, typeReference, Request.HttpMethod.POST, call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, Map<String, Object> headers, TypeReference<T> typeReference,
        boolean... call) {
        // A null params is not sent as null; execute replaces it with an empty JSONObject.
        JSONObject params = null;
        return post4url(url, body, params, headers, typeReference, call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return post4url(url, body, params, headers, typeReference, call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        // With no body given, an empty JSON object is sent. execute sends the same empty object
        // for a null body, so both forms reach the server alike.
        Object body = new JSONObject();
        return post4url(url, body, params, headers, typeReference, call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, JSONObject params, Map<String, Object> headers, Class<T> type,
        boolean... call) {
        // The Class overloads wrap the type in a BeanReference so they share the TypeReference
        // path and the same name-based conversion in toTypeValue.
        return post4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, Map<String, Object> headers, Class<T> type, boolean... call) {
        JSONObject params = null;
        return post4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, JSONObject params, Class<T> type, boolean... call) {
        Map<String, Object> headers = null;
        return post4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Object body, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return post4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * post 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T post4url(String url, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = new JSONObject();
        return post4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, JSONObject params, Map<String, Object> headers, TypeReference<T> typeReference,
        boolean... call) {
        // GET passes a null body. execute still builds an empty JSON object from it, but the GET
        // branch of the switch never hands it to the client.
        return execute(url, null, params, headers, typeReference, Request.HttpMethod.GET, call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, JSONObject params, TypeReference<T> typeReference, boolean... call) {
        Map<String, Object> headers = null;
        return get4url(url, params, headers, typeReference, call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, Map<String, Object> headers, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        return get4url(url, params, headers, typeReference, call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return get4url(url, params, headers, typeReference, call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, JSONObject params, Map<String, Object> headers, Class<T> type, boolean... call) {
        return get4url(url, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, JSONObject params, Class<T> type, boolean... call) {
        Map<String, Object> headers = null;
        return get4url(url, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, Map<String, Object> headers, Class<T> type, boolean... call) {
        JSONObject params = null;
        return get4url(url, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * get 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T get4url(String url, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return get4url(url, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Object body, JSONObject params, Map<String, Object> headers,
        TypeReference<T> typeReference, boolean... call) {
        // PUT follows exactly the POST path. Only the client method chosen in the execute switch
        // differs.
        return execute(url, body, params, headers, typeReference, Request.HttpMethod.PUT, call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Object body, Map<String, Object> headers, TypeReference<T> typeReference,
        boolean... call) {
        JSONObject params = null;
        return put4url(url, body, params, headers, typeReference, call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Object body, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return put4url(url, body, params, headers, typeReference, call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = new JSONObject();
        return put4url(url, body, params, headers, typeReference, call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Object body, JSONObject params, Map<String, Object> headers, Class<T> type,
        boolean... call) {
        return put4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Object body, Map<String, Object> headers, Class<T> type, boolean... call) {
        JSONObject params = null;
        return put4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Object body, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return put4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * put 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T put4url(String url, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = new JSONObject();
        return put4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Object body, JSONObject params, Map<String, Object> headers,
        TypeReference<T> typeReference, boolean... call) {

        // DELETE, like POST and PUT, carries the converted body, unlike GET.
        return execute(url, body, params, headers, typeReference, Request.HttpMethod.DELETE, call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Object body, Map<String, Object> headers, TypeReference<T> typeReference,
        boolean... call) {
        JSONObject params = null;
        return delete4url(url, body, params, headers, typeReference, call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Object body, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return delete4url(url, body, params, headers, typeReference, call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, TypeReference<T> typeReference, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = new JSONObject();

        return delete4url(url, body, params, headers, typeReference, call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Object body, JSONObject params, Map<String, Object> headers, Class<T> type,
        boolean... call) {

        return delete4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Object body, Map<String, Object> headers, Class<T> type, boolean... call) {
        JSONObject params = null;
        return delete4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Object body, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return delete4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * delete 请求  ,使用绝对请求地址, 有返回值
     * 
     */
    public <T> T delete4url(String url, Class<T> type, boolean... call) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = new JSONObject();
        return delete4url(url, body, params, headers, new BeanReference<T>(type), call);
    }

    /**
     * 文件上传, 有返回值
     * 
     */
    public <T> T upload(MultipartFile file, String project, String module, String name, Map<String, Object> headers,
        TypeReference<T> typeReference, boolean... call) {
        // Same flag rule as execute: only call[0] counts, and false when it is absent.
        Boolean internalCall = false;
        if (null != call && call.length > 0) {
            internalCall = call[0];
        }

        // headers must be non-null here, because upload, unlike execute, does not default it. Only
        // the token entry is read, and it becomes null when the key is missing.
        String token = Objects.toString(headers.get("token"), null);
        // 调用接口
        Object response = uploadFeginClient.fileUpload(file, project, module, name, token);

        // The upload reply goes through the same envelope and type conversion as the HTTP methods.
        return getResult(response, typeReference, internalCall);
    }

    /**
     * 发送请求
     * 
     */
    @SuppressWarnings({"rawtypes", "unchecked", "unused"})
    private <T> T execute(String url, Object body, JSONObject params, Map<String, Object> headers,
        TypeReference<T> typeReference, Request.HttpMethod httpMethod, boolean... call) {

        // 是否按 Response 包装体解析返回值
        Boolean internalCall = false;
        // call[0] autoboxes into internalCall, which getResult later tests.
        if (null != call && call.length > 0) {
            internalCall = call[0];
        }

        URI uri = null;
        Object response = null;
        Object json = null;

        // A null URL also fails this test, because startsWithIgnoreCase returns false for null, so
        // it gets the same RuntimeException. Both "http" and "https" prefixes pass.
        if (!StringUtils.startsWithIgnoreCase(url, "http")) {
            // The URL is logged masked, even though the exception message below carries it
            // unmasked.
            log.info("Feign " + httpMethod + " 请求:[" + maskUserInfo(url) + "]");
            throw new RuntimeException("无效请求地址[" + url + "],请使用绝对请求地址,以http开头");
        }

        // 参数转换
        if (null != body) {
            // The body is first converted as a JSON object, keeping null-valued fields. If that
            // throws, for instance because the body is a collection, it is retried as a JSON
            // array.
            try {
                json = JsonUtil.toJSON(body, SerializerFeature.WriteMapNullValue);
            } catch (Exception e) {
                json = JsonUtil.toJSONArray(body, SerializerFeature.WriteMapNullValue);
            }

        } else {
            json = new JSONObject();
        }

        // 请求参数
        if (null == params) {
            // Defaults go to empty maps so that logging, the header put below and the client calls
            // never receive null.
            params = new JSONObject();
        }

        // 请求头
        if (null == headers) {
            // A JSONObject is itself a Map<String,Object>, so it can stand in for the headers map.
            headers = new JSONObject();
        }

        // 处理基本验证信息
        if (url.indexOf(":") != -1 && url.indexOf("@") != -1) {
            int start = url.indexOf("//");
            int end = url.indexOf("@");
            String str = url.substring(start + 2, end);
            if (null != str && str.indexOf(":") != -1 && !StringUtils.containsAny(str, "/?#")) {
                // This writes into the caller's map when one was passed, and it replaces any
                // Authorization header already present. getBytes uses the platform default
                // charset.
                headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(str.getBytes()));
            }
        }

        try {

            // Parsing fails with URISyntaxException for a malformed URL. That is caught below and
            // rethrown as AppErrorException, and response stays null.
            uri = new URI(url);

            log.info("-------------------------------------------------------------------------------");
            log.info("Feign " + httpMethod + " 请求:[" + maskUserInfo(url) + "]");
            // 请求入参
            log.info("body " + json);
            log.info("params " + params);
            // The masked copy is only logged; the real headers, credential included, go to the
            // client.
            log.info("headers " + maskAuthorization(headers));

            // Each branch calls the matching client method with the absolute URI. An HttpMethod
            // outside these four leaves response null, and getResult then returns null unless an
            // envelope is expected.
            switch (httpMethod) {
                case POST:
                    response = client.post(uri, json, params, headers);
                    break;
                case PUT:
                    response = client.put(uri, json, params, headers);
                    break;
                case GET:
                    response = client.get(uri, params, headers);
                    break;
                case DELETE:
                    response = client.delete(uri, json, params, headers);
                    break;
                default:
                    break;
            }

            log.info("请求成功", response);
            log.info("返回体封装类型", typeReference);
            log.info("-------------------------------------------------------------------------------");

        } catch (URISyntaxException e) {
            log.info("请求失败", response);
            log.info("返回体封装类型", typeReference.getType().getTypeName());
            log.info("-------------------------------------------------------------------------------");
            // Only the bad URL is reported; the parse error's detail is dropped.
            throw new AppErrorException(" 错误的请求地址:" + url);
        } catch (Exception e) {
            log.info("请求失败", response);
            log.info("返回体封装类型", typeReference.getType().getTypeName());
            log.info("-------------------------------------------------------------------------------");
            // Any other failure, such as a transport or decoding error from Feign, is logged with
            // its stack trace. It is then rethrown as AppErrorException carrying only the original
            // message.
            log.error(ExceptionMessage.getStackTrace(e));
            throw new AppErrorException(e.getMessage());
        }

        // 返回体处理
        return getResult(response, typeReference, internalCall);
    }

    /**
     * 日志中隐藏地址里的用户名密码
     * 
     */
    private String maskUserInfo(String url) {
        // null passes straight through, so the log line before the null-URL exception cannot fail
        // here.
        if (null == url) {
            return url;
        }
        int start = url.indexOf("//");
        int end = url.indexOf("@");
        if (start != -1 && end > start + 2 && url.substring(start + 2, end).indexOf(":") != -1 && !StringUtils.containsAny(url.substring(start + 2, end), "/?#")) {
            return url.substring(0, start + 2) + "******" + url.substring(end);
        }
        return url;
    }

    /**
     * 日志中隐藏 Authorization 请求头
     * 
     */
    private Object maskAuthorization(Map<?, ?> headers) {
        // headers must be non-null; execute guarantees this by defaulting it first.
        if (!headers.containsKey("Authorization")) {
            return headers;
        }
        // It copies rather than edits, because the original map is still sent with the request.
        // LinkedHashMap keeps the header order in the log.
        Map<Object, Object> masked = new LinkedHashMap<>(headers);
        masked.put("Authorization", "******");
        return masked;
    }

    /**
     * 解析 feign response
     * 
     */
    private <T> T getResult(Object response, TypeReference<T> typeReference, Boolean internalCall) {

        T result = null;

        // With internalCall, the reply must be a Response envelope. A code of -1 is turned into an
        // AppErrorException carrying the code, message and result; any other code unwraps result.
        if (internalCall) {
            // The reply is serialized to JSON and reparsed as Response<T>. The anonymous
            // TypeReference holds only the type variable T, not the caller's type, so result is
            // converted again below with the caller's typeReference.
            Response<T> webResponse = JSONObject.parseObject(JsonUtil.toJSON(response).toJSONString(),
                new TypeReference<Response<T>>() {});

            Integer code = webResponse.getCode();
            Object webResult = webResponse.getResult();
            String message = webResponse.getMessage();

            if (-1 == code) {
                throw new AppErrorException(code, message, webResult);
            }

            // A missing result in the envelope, or a null raw reply, gives null without going
            // through conversion.
            if (null != webResult) {
                result = (T)toTypeValue(webResult, typeReference);
            }
        } else {
            if (null != response) {
                result = (T)toTypeValue(response, typeReference);
            }
        }
        return result;
    }

    /**
     * 解析返回值
     * 
     */
    private Object toTypeValue(Object response, TypeReference<?> typeReference) {

        // Dispatch is on the exact type name. Boxed scalars are parsed from toString(), so a reply
        // of 42 with Integer gives 42, while 3.5 with Integer throws NumberFormatException.
        // Generic or bean types fall through to parseResponse.
        String typeName = typeReference.getType().getTypeName();

        switch (typeName) {
            case "java.lang.Void":
                return null;
            case "java.lang.String":
                return response.toString();
            case "java.lang.Integer":
                return Integer.parseInt(response.toString());
            case "java.lang.Double":
                return Double.parseDouble(response.toString());
            case "java.lang.Float":
                return Float.parseFloat(response.toString());
            case "java.lang.Long":
                return Long.parseLong(response.toString());
            case "java.lang.Object":
                // Object returns the decoded value untouched, with no JSON round trip.
                return response;
            default:
                return parseResponse(response, typeReference);
        }

    }

    /**
     * 解析成对象
     * 
     */
    private Object parseResponse(Object response, TypeReference<?> typeReference) {

        try {
            // The reply is tried first as a JSON object. If parsing into the target type throws,
            // JsonUtil.toBean is tried on the same JSON.
            JSONObject json = JsonUtil.toJSON(response);
            try {
                return JSONObject.parseObject(json.toJSONString(), typeReference);
            } catch (Exception e) {
                return JsonUtil.toBean(json, typeReference);
            }

        } catch (Exception e) {
            // Reached only when the reply cannot become a JSON object, for example a list. It is
            // then serialized as an array and parsed into the target type, such as a List type.
            JSONArray array = JsonUtil.toJSONArray(response);
            return JSONObject.parseObject(array.toJSONString(), typeReference);
        }

    }

}
