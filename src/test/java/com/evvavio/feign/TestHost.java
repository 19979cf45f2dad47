package com.evvavio.feign;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * The host application of the tests: a Spring Boot application that scans com.evvavio.feign, with
 * one declarative client of its own.
 */
@SpringBootApplication(scanBasePackages = "com.evvavio.feign")
@EnableFeignClients(clients = EchoClient.class)
public class TestHost {
}
