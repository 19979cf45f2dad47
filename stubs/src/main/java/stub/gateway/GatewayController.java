// Stand-in for the platform gateway, which cannot be had here (see the README): not part of the library.
package stub.gateway;

import org.springframework.core.NestedExceptionUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform gateway: its paths, each answering the Response wrapper
 * {"code", "message", "result"} with HTTP 200, code -1 on any failure. Every path answers any
 * HTTP method.
 */
@RestController
public class GatewayController {

    private final Tables tables;
    private final Map<String, Map<String, Object>> processes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> files = new ConcurrentHashMap<>();

    public GatewayController(Tables tables) {
        this.tables = tables;
    }

    @RequestMapping("/{project}/{version}/{module}/{table}/rpc/{op}")
    public Map<String, Object> rpc(@PathVariable String module, @PathVariable String table, @PathVariable String op,
                                   @RequestBody(required = false) Map<String, Object> body) {
        String name = Tables.column(module + "_" + table);
        Map<String, Object> json = null == body ? Map.of() : body;
        switch (op) {
            case "add":
                return ok(tables.add(name, json));
            case "del":
                return ok(tables.delete(name, json));
            case "update":
                return ok(tables.update(name, json));
            case "total":
            case "one":
            case "list":
                return ok(tables.select(name, op, json));
            default:
                throw new IllegalArgumentException("未知操作: " + op);
        }
    }

    @RequestMapping("/{project}/{version}/{module}/{table}/rpc/query/{op}")
    public Map<String, Object> query(@PathVariable String module, @PathVariable String table, @PathVariable String op,
                                     @RequestBody(required = false) Map<String, Object> body) {
        return rpc(module, table, op, body);
    }

    @RequestMapping("/{project}/{version}/{module}/{table}/rpc/sql/{op}")
    public Map<String, Object> sql(@PathVariable String op, @RequestBody Map<String, Object> body) {
        return ok(tables.sql(op, body));
    }

    @RequestMapping("/{project}/{version}/cms/approval_process/{op}")
    public Map<String, Object> approval(@PathVariable String op, @RequestParam Map<String, String> params) {
        Map<String, Object> process;
        if ("start".equals(op)) {
            process = new ConcurrentHashMap<>(params);
            process.put("id", UUID.randomUUID().toString());
            processes.put((String) process.get("id"), process);
        } else {
            process = processes.get(params.remove("approvalProcessId"));
            if (null == process) {
                throw new IllegalArgumentException("审批流程不存在");
            }
            process.putAll(params);
        }
        return ok(process);
    }

    @RequestMapping("/app/file/upload")
    public Map<String, Object> upload(@RequestPart("file") MultipartFile file, @RequestParam Map<String, String> params) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", UUID.randomUUID().toString());
        record.put("project", params.get("project"));
        record.put("module", params.get("module"));
        record.put("name", params.get("name"));
        record.put("size", file.getSize());
        files.put((String) record.get("id"), record);
        return ok(record);
    }

    @RequestMapping("/{project}/{version}/file/app/file/download/{id}")
    public Map<String, Object> download(@PathVariable String id) {
        if (!files.containsKey(id)) {
            throw new IllegalArgumentException("文件不存在: " + id);
        }
        return ok(files.get(id));
    }

    @ExceptionHandler(Exception.class)
    public Map<String, Object> fail(Exception e) {
        return answer(-1, NestedExceptionUtils.getMostSpecificCause(e).getMessage(), null);
    }

    private static Map<String, Object> ok(Object result) {
        return answer(0, "ok", result);
    }

    private static Map<String, Object> answer(int code, String message, Object result) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", code);
        response.put("message", message);
        response.put("result", result);
        return response;
    }
}
