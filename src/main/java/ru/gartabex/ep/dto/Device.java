/*
 * A mutable printer record that Lombok gives a builder, getters, setters and both constructors.
 * SqlExecTest shows it filled from the printers table, with the numeric address as dotted text and
 * the serial trimmed. AlertMonitoringTest changes communityName between polls to pick another
 * agent data set.
 */
package ru.gartabex.ep.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Device {
    private Long id;
    private String login;
    private String password;
    private String mac;
    private Integer vendor;
    private String name;
    private String sn;
    /**
     * Dotted IPv4 text: the stored number 2130706434 arrives here as 127.0.0.2.
     */
    private String ip;
    private boolean p9100;
    private boolean p515;
    private boolean p631;
    private String snmp;
    private String communityName;
    private String timeBr;
    private String timeST;
    private int state;
    private String deleted;
    private String printTech;
    private String printFormat;
    private String colorPrint;
    private String counter;
    private Map<String, String> colorsSupLevel;
    private String devicePort;
    private String protocol;
    private String dateFormat;
    private boolean jobCollectorFlag;
}
