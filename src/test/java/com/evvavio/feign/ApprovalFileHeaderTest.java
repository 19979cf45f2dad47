/*
 * Tests against the gateway set up by GatewayTest: approval-process calls, file upload and
 * download with and without a current servlet request, and the headers the service sends. The
 * permissions on the injected service, the thread-local tenant code and the holder's request all
 * outlive a single test, so clear() resets all three after each test and is also called in the
 * middle of one.
 */
package com.evvavio.feign;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.cms.model.ApprovalProcess;
import com.evvavio.exception.AppErrorException;
import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.file.model.EvvavioAppFile;
import com.evvavio.util.ThreadLocalUserUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ApprovalFileHeaderTest extends GatewayTest {

    @Autowired
    private JoyaFeignService<?> joya;

    @Autowired
    private EchoClient echoClient;

    @AfterEach
    void clear() {
        joya.setPermissions(null, null, null);
        ThreadLocalUserUtil.setCode("tenantCode", null);
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void approvalProcess() {
        // start echoes the business id and assigns an id that the later next and revoke calls
        // reuse.
        ApprovalProcess started = joya.start("model-1", "busi-1", "/page", new JSONObject());
        assertNotNull(started.getId());
        assertEquals("busi-1", started.getBusiId());
        // Approving with true records the node and the result 通过; the same call with false gives
        // 不通过.
        ApprovalProcess passed = joya.next(started.getId(), "model-1", "node-1", true, new JSONObject());
        assertEquals(started.getId(), passed.getId());
        assertEquals("node-1", passed.getApprovalNodeId());
        assertEquals("通过", passed.getResult());
        assertEquals("不通过", joya.next(started.getId(), "model-1", "node-2", false, new JSONObject()).getResult());
        // Revoking sets the result 撤销 and stores the reason as remarks.
        ApprovalProcess revoked = joya.revoke(started.getId(), "model-1", "node-2", "withdrawn");
        assertEquals("撤销", revoked.getResult());
        assertEquals("withdrawn", revoked.getRemarks());
        assertThrows(AppErrorException.class, () -> joya.next("unknown", "model-1", "node-1", true, new JSONObject()));
    }

    @Test
    void uploadAndDownload() throws Exception {
        // The content is five bytes, so every returned record must report size 5.
        MockMultipartFile file = new MockMultipartFile("file", "report.txt", "text/plain", "hello".getBytes());
        // An explicit name replaces the original filename; project is not passed in, yet demo is
        // expected.
        EvvavioAppFile named = joya.upload(file, "docs", "given.txt");
        assertEquals("given.txt", named.getName());
        assertEquals("demo", named.getProject());
        assertEquals("docs", named.getModule());
        assertEquals(5L, named.getSize());
        // With a null name, the original filename of the multipart file, report.txt, is used.
        assertEquals("report.txt", joya.upload(file, "docs", null).getName());
        // Equality comes from all @Data fields, so download must return the record exactly as it
        // was uploaded.
        assertEquals(named, joya.dowload(named.getId(), "docs"));
        assertThrows(AppErrorException.class, () -> joya.dowload("unknown", "docs"));

        // A current request with its own multipart Content-Type and a Content-Length of 4096 must
        // not disturb the outgoing upload, which still records 5 bytes.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/host/upload");
        request.setContentType("multipart/form-data; boundary=incoming-boundary");
        request.addHeader("Content-Length", "4096");
        request.addHeader("token", "token-1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        EvvavioAppFile inRequest = joya.upload(file, "docs", "in-request.txt");
        assertEquals("in-request.txt", inRequest.getName());
        assertEquals("docs", inRequest.getModule());
        assertEquals(5L, inRequest.getSize());
        assertEquals(inRequest, joya.dowload(inRequest.getId(), "docs"));
    }

    @Test
    void headersFromThreadOrRequest() {
        // Values set on the thread reach the capture endpoint, which answers with the headers it
        // received; the keys are read in lower case, and permissions is sent as true.
        joya.setPermissions("menu-1", "dir-1", "token-1");
        ThreadLocalUserUtil.setCode("tenantCode", "tenant-1");
        JSONObject headers = joya.executePostApi(capture + "/x", new JSONObject(), JSONObject.class).getJSONObject("headers");
        assertEquals("menu-1", headers.get("menucode"));
        assertEquals("dir-1", headers.get("dircode"));
        assertEquals("token-1", headers.get("token"));
        assertEquals("true", headers.get("permissions"));
        assertEquals("tenant-1", headers.get("tenantcode"));

        // Resetting here leaves the request as the only source of headers for the second half of
        // the test.
        clear();
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("menuCode", "menu-2");
        request.addHeader("dirCode", "dir-2");
        request.addHeader("token", "token-2");
        request.addHeader("X-Trace", "trace-2");
        // With no values on the thread, the codes come from the current request's headers, and
        // tenantcode is absent because neither source supplies it.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        headers = joya.executeGetApi(capture + "/x", JSONObject.class).getJSONObject("headers");
        assertEquals("menu-2", headers.get("menucode"));
        assertEquals("token-2", headers.get("token"));
        assertFalse(headers.containsKey("tenantcode"));
        // The EchoClient call is expected to forward other request headers as well, with X-Trace
        // appearing under result.headers.
        assertEquals("trace-2", echoClient.post(new JSONObject()).getJSONObject("result").getJSONObject("headers").get("x-trace"));
    }
}
