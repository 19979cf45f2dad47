/*
 * Calls remote approval-process and file endpoints under baseUrl(), using the inherited headers
 * and HttpRequestFeignService. Every call passes true for the call flag, so replies are unwrapped
 * from the Response envelope and an envelope code of -1 surfaces as AppErrorException. The
 * approval methods send their identifiers as query parameters and a JSON body. Of the IService
 * members, getBeanClass throws unless a subclass overrides it, while getMapper and getService
 * return null.
 */
package com.evvavio.feign.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvavio.cms.model.ApprovalProcess;
import com.evvavio.file.model.EvvavioAppFile;
import com.evvavio.interfaces.IFeignService;
import com.evvavio.interfaces.IMapper;
import com.evvavio.interfaces.IService;
import com.evvavio.model.BaseBean;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.bouncycastle.crypto.RuntimeCryptoException;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Service
public class JoyaFeignService<T extends BaseBean> extends FeignBaseService<T> implements IService<T>,IFeignService {

    /**
     * approvalModelId, busiId and pageUrl go as query parameters; body is sent as the JSON request
     * body.
     */
    public ApprovalProcess start(String approvalModelId, String busiId, String pageUrl, JSONObject body) {
        String url = baseUrl() + "/cms/approval_process/start";

        JSONObject params = new JSONObject();
        params.put("approvalModelId", approvalModelId);
        params.put("busiId", busiId);
        params.put("pageUrl", pageUrl);

        Map<String, Object> headers = getHeaders();

        ApprovalProcess process = getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<ApprovalProcess>() {}, true);
        return process;
    }

    public ApprovalProcess next(@RequestParam String approvalProcessId, @RequestParam String approvalModelId,
        @RequestParam String approvalNodeId, @RequestParam boolean result, @RequestBody JSONObject body) {
        String url = baseUrl() + "/cms/approval_process/next";

        // The boolean result is sent to the server as the label "通过" when true and "不通过" when
        // false, not as true or false.
        String nodeResult = "不通过";
        if (result) {
            nodeResult = "通过";
        }

        JSONObject params = new JSONObject();
        params.put("approvalProcessId", approvalProcessId);
        params.put("approvalModelId", approvalModelId);
        params.put("approvalNodeId", approvalNodeId);
        params.put("result", nodeResult);

        Map<String, Object> headers = getHeaders();

        ApprovalProcess process = getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<ApprovalProcess>() {}, true);
        return process;
    }

    public ApprovalProcess revoke(@RequestParam String approvalProcessId, @RequestParam String approvalModelId,
        @RequestParam String approvalNodeId, String remarks) {
        String url = baseUrl() + "/cms/approval_process/revoke";

        // Revoke reuses the result parameter with the fixed label "撤销", and it adds remarks.
        String nodeResult = "撤销";

        JSONObject params = new JSONObject();
        params.put("approvalProcessId", approvalProcessId);
        params.put("approvalModelId", approvalModelId);
        params.put("approvalNodeId", approvalNodeId);
        params.put("result", nodeResult);
        params.put("remarks", remarks);

        Map<String, Object> headers = getHeaders();

        // An empty JSON object is sent as the body, because revoke takes none.
        ApprovalProcess process = getHttpRequestFeignService().post4url(url, new JSONObject(), params, headers, new TypeReference<ApprovalProcess>() {}, true);
        return process;
    }

    @Override
    public Class<T> getBeanClass() {
        // Any caller of getBeanClass on a class that does not override it gets this
        // RuntimeException.
        throw new RuntimeCryptoException(" 请JoyaFeignService 子类中重写此方法");
    }

    public EvvavioAppFile upload(MultipartFile file, String module, String originalFilename) throws URISyntaxException {
        // 校验上传地址
        new URI(baseUrl() + "/file/app/file/upload");
        Map<String, Object> headers = getHeaders();

        // A null name falls back to the uploaded file's own original filename.
        if (null == originalFilename) {
            originalFilename = file.getOriginalFilename();
        }

        headers.put("Content-Type", "multipart/form-data");

        // headers is non-null here, as HttpRequestFeignService.upload requires, and only its token
        // entry is forwarded.
        EvvavioAppFile added = getHttpRequestFeignService().upload(file, getProject(), module, originalFilename, headers,
            new TypeReference<EvvavioAppFile>() {}, true);
        return added;
    }

    public EvvavioAppFile dowload(String id, String module) {
        // The id goes both into the path and into the query parameters, alongside project and
        // module.
        String url = baseUrl() + "/file/app/file/download/" + id;
        JSONObject params = new JSONObject();
        params.put("project", getProject());
        params.put("module", module);
        params.put("id", id);

        Map<String, Object> headers = getHeaders();

        EvvavioAppFile appFile = getHttpRequestFeignService().get4url(url, params, headers, new TypeReference<EvvavioAppFile>() {}, true);
        return appFile;

    }

    /**
     * Does nothing.
     */
    public void setIgnorePermissions() {  
        
    }

    /**
     * Callers get null, so code that needs a mapper must not rely on this class.
     */
    public IMapper<T> getMapper() {
        return null;
    }

    /**
     * Returns null for every bean class.
     */
    public <I extends BaseBean> IService<I> getService(Class<I> beanClass) {
        return null;
    }
}
