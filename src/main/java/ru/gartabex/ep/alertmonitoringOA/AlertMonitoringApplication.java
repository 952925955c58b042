/*
 * Boots the Spring application with component scanning over all of ru.gartabex.ep, so beans in
 * sibling packages are found, and turns on scheduled methods.
 */
package ru.gartabex.ep.alertmonitoringOA;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "ru.gartabex.ep")
@EnableScheduling
public class AlertMonitoringApplication {

    public static void main(String[] args) {
        SpringApplication.run(AlertMonitoringApplication.class, args);
    }
}
