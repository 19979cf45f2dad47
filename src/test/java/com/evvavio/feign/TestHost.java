package com.evvavio.feign;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host application of the tests: a Spring Boot application that scans com.evvavio.feign.
 */
@SpringBootApplication(scanBasePackages = "com.evvavio.feign")
public class TestHost {
}
