/*
 * Holds one printer alert, either built row by row from a device's SNMP alert table or read back
 * from the alert table in the database; toString prints every field.
 */
package ru.gartabex.ep.alertmonitoringOA.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
public class AlertDTO {
    /**
     * Database key that sqlExec.checkInBase returns and alertClose takes; alerts freshly built by
     * SnmpGeter leave it unset.
     */
    @ToString.Include
    private Long id;
    @ToString.Include
    private Long devId;
    @ToString.Include
    private Long devIndex;
    @ToString.Include
    private String alertIndex;
    @ToString.Include
    private String alertDescription;
    @ToString.Include
    private String alertSeverityLevel;
    @ToString.Include
    private String alertTrainingLevel;
    @ToString.Include
    private String alertGroup;
    @ToString.Include
    private String alertGroupIndex;
    @ToString.Include
    private String alertLocation;
    @ToString.Include
    private String alertCode;
    /**
     * Unix seconds as a decimal string: the device's boot time plus the alert's uptime ticks
     * divided by 100.
     */
    @ToString.Include
    private String alertTime;
    @ToString.Include
    private String unixAlertTime;
    @ToString.Include
    private String life;
    @ToString.Include
    private LocalDateTime alertEnd;

    @ToString.Include
    private LocalDateTime timeInsert;
}
