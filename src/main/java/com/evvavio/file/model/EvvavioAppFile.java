/*
 * Stored file record; the tests expect size to equal the number of bytes uploaded.
 */
package com.evvavio.file.model;

import lombok.Data;

/**
 * 应用文件记录
 */
@Data
public class EvvavioAppFile {

    private String id;

    private String project;

    private String module;

    private String name;

    private Long size;
}
