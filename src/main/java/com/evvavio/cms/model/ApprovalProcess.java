/*
 * Approval record returned by start, next and revoke; result holds the outcome and remarks holds
 * the reason given to revoke.
 */
package com.evvavio.cms.model;

import lombok.Data;

/**
 * 审批流程
 */
@Data
public class ApprovalProcess {

    private String id;

    private String approvalModelId;

    private String busiId;

    private String pageUrl;

    /**
     * 当前审批节点
     */
    private String approvalNodeId;

    /**
     * 审批结果: 通过, 不通过, 撤销
     */
    private String result;

    private String remarks;
}
