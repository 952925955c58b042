/*
 * Reads a printer's alert table over SNMP v2 and brings the stored alerts in line with it. It
 * walks the prtAlertDescription column row by row and, for each row, reads the sibling columns at
 * the same index. It turns the alert time into Unix seconds using the device's uptime, writes
 * alerts that are not yet stored, and updates the life of those that are. Stored alerts not found
 * in the walk are closed.
 */
package ru.gartabex.ep.alertmonitoringOA.eyprint.alertmonitor;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.alertmonitoringOA.dto.AlertDTO;
import ru.gartabex.ep.dto.Device;
import ru.reasy.snmp.beans.SnmpTarget;
import ru.reasy.snmp.snmp2.SnmpOID;
import ru.reasy.snmp.snmp2.SnmpVar;

@Component
public class SnmpGeter {
    private static Logger logger = LoggerFactory.getLogger(SnmpGeter.class);
    private final SqlExec sqlExec;
    /**
     * Path from which the MIB definitions are loaded, so that column names such as
     * prtAlertSeverityLevel resolve to OIDs.
     */
    @Value("${mib.path}")
    public String mibPath;

    public SnmpGeter(SqlExec sqlExec) {
        this.sqlExec = sqlExec;
    }

    public void getAllAlert(Device device) throws Exception {
        // Stored alerts for this device; each one matched during the walk is removed, and whatever
        // is left at the end is closed.
        List<AlertDTO> alertListInBase = sqlExec.getAlertInBase(device.getId());
        /*
       if idAlert=0 the alert is not in base and is written,
       else its life is updated
         */
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(device.getIp());
        target.setSnmpVersion(2);
        target.setCommunity(device.getCommunityName());
        target.setTimeout(5);
        target.loadMibs(mibPath);
        target.setObjectID("sysUpTime");
        // If sysUpTime cannot be read, the method returns before the walk, so no stored alert is
        // closed for this device.
        SnmpVar upTime = target.snmpGetNextVariable();
        if (upTime == null) {
            logger.error("Not uptime");
            return;
        }
        long timeStamp = new Date().getTime() / 1000; //Unix time
        // sysUpTime counts hundredths of a second, so timeStart is the boot time in Unix seconds;
        // with now 1,000,000 and uptime 360,000 ticks, it is 1,000,000 − 3,600 = 996,400.
        long upTimeVal = Long.parseLong(upTime.toValue().toString());
        long timeStart = timeStamp - (upTimeVal / 100);
        String mainMib = "prtAlertDescription";
        target.setObjectID(mainMib);

        SnmpOID rootoid = target.getMibOperations().getSnmpOID(mainMib);
        boolean stOid = false;
        // The first get-next moves the target onto the first row of the column; if there is none,
        // stOid stays false and the loop never runs.
        if (target.snmpGetNextVariable() != null) {
            stOid = true;
        } else {
            logger.error("Not next Variable");
        }

        Map<Integer, AlertDTO> allAlertInDev = new HashMap<>();
        int idAlertInDev = 0;
        // The loop continues while the current OID is still under prtAlertDescription and the last
        // step found a variable; the single & evaluates both sides every time.
        while (SnmpTarget.isInSubTree(rootoid, target.getSnmpOIDList()[0]) & stOid) {
            AlertDTO alert = new AlertDTO();
            alert.setDevId(device.getId());
            String thisOid = target.getObjectID();
            // indexOid is the row suffix after the column name, reused to address the other
            // columns of the same row; if the object ID lacks the column name, the [1] access
            // throws and the whole device poll ends.
            String indexOid = thisOid.split(mainMib)[1];
            alert.setAlertIndex("");
            target.setObjectID("prtAlertSeverityLevel" + indexOid);
            SnmpVar prtAlertSeverityLevel = target.snmpGetVariable();
            if (prtAlertSeverityLevel == null) {
                alert.setAlertSeverityLevel("");
                logger.error("not prtAlertSeverityLevel");
            } else {
                alert.setAlertSeverityLevel(prtAlertSeverityLevel.toValue().toString());
            }

            target.setObjectID("prtAlertTrainingLevel" + indexOid);
            SnmpVar prtAlertTrainingLevel = target.snmpGetVariable();
            // Missing training level, group or group index skips the row: the cursor is put back
            // on this row's description and moved on with get-next, and a null there ends the
            // loop.
            if (prtAlertTrainingLevel == null) {
                logger.error("not prtAlertTrainingLevel");
                target.setObjectID(thisOid);
                stOid = target.snmpGetNextVariable() != null;
                continue;
            }
            alert.setAlertTrainingLevel(prtAlertTrainingLevel.toValue().toString());

            target.setObjectID("prtAlertGroup" + indexOid);
            SnmpVar prtAlertGroup = target.snmpGetVariable();
            if (prtAlertGroup == null) {
                logger.error("not prtAlertGroup");
                target.setObjectID(thisOid);
                stOid = target.snmpGetNextVariable() != null;
                continue;
            }
            alert.setAlertGroup(prtAlertGroup.toValue().toString());

            target.setObjectID("prtAlertGroupIndex" + indexOid);
            SnmpVar prtAlertGroupIndex = target.snmpGetVariable();
            if (prtAlertGroupIndex == null) {
                logger.error("not prtAlertGroupIndex");
                target.setObjectID(thisOid);
                stOid = target.snmpGetNextVariable() != null;
                continue;
            }
            alert.setAlertGroupIndex(prtAlertGroupIndex.toValue().toString());

            target.setObjectID("prtAlertLocation" + indexOid);
            SnmpVar prtAlertLocation = target.snmpGetVariable();
            if (prtAlertLocation == null) {
                logger.error("not prtAlertLocation");
                alert.setAlertLocation("");
            }
            // A null location fails inside the try and lands in the catch, which keeps the empty
            // string.
            try {
                assert prtAlertLocation != null;
                alert.setAlertLocation(prtAlertLocation.toValue().toString());
            } catch (Exception ex) {
                alert.setAlertLocation("");
            }

            target.setObjectID("prtAlertCode" + indexOid);
            SnmpVar prtAlertCode = target.snmpGetVariable();
            if (prtAlertCode == null) {
                logger.error("not prtAlertCode");
                alert.setAlertCode("");
            } else {
                alert.setAlertCode(prtAlertCode.toValue().toString());
            }

            target.setObjectID(thisOid);
            // The cursor is already on this row's description, so a null here is followed directly
            // by a get-next to the next row.
            SnmpVar prtAlertDescription = target.snmpGetVariable();
            if (prtAlertDescription == null) {
                logger.error("not prtAlertDescription");
                stOid = target.snmpGetNextVariable() != null;
                continue;
            }
            // The description is decoded from raw bytes as UTF-8 rather than through toValue.
            String alertDescr = new String(prtAlertDescription.toBytes(), StandardCharsets.UTF_8);
            alert.setAlertDescription(alertDescr);

            target.setObjectID("prtAlertTime" + indexOid);
            SnmpVar prtAlertTime = target.snmpGetVariable();
            if (prtAlertTime == null) {
                logger.error("not prtAlertTime");
                target.setObjectID(thisOid);
                stOid = target.snmpGetNextVariable() != null;
                continue;
            }
            // prtAlertTime is also in uptime ticks; 12,000 ticks on the example above gives
            // 996,400 + 120 = 996,520.
            long alertTime = timeStart + Long.parseLong(prtAlertTime.toValue().toString()) / 100;
            alert.setAlertTime(String.valueOf(alertTime));
            // The cursor moves to the next row before any database work, so the loop condition
            // sees the next OID.
            target.setObjectID(thisOid);
            target.snmpGetNextVariable();
            Integer result = sqlExec.checkInBase(alert);
            // A null from checkInBase counts as 0, which means the alert is not yet stored.
            int idAlert = (result == null) ? 0 : result;
            allAlertInDev.put(idAlertInDev, alert);
            idAlertInDev++;
            if (idAlert == 0) {
                logger.info("Writing new alert to base");
                sqlExec.writeAlert(alert);
            } else {
                // Removing the matched alert keeps it from being closed after the walk.
                alertListInBase.removeIf(alrt -> alrt.getId() == idAlert);
                sqlExec.alrtLifeUpdate(idAlert, (int) alertTime);

            }
            // The group is non-null here, because rows without it were skipped earlier.
            if (prtAlertSeverityLevel != null && prtAlertCode != null)
                logger.info("TS:" + timeStamp +
                        "  UT:" + timeStart + "  AT:" + alertTime +
                        "  ASL:" + prtAlertSeverityLevel.toValue() + " AC:" + prtAlertCode.toValue() +
                        "  AG:" + prtAlertGroup.toValue() + " AD:" + alertDescr);
        }
        // Every stored alert not matched in this walk is closed, including rows that were skipped
        // for missing columns.
        if (alertListInBase.size() > 0) {
            for(AlertDTO alertDTO:alertListInBase){
             sqlExec.alertClose(alertDTO.getId());
             logger.info("Closed alert "+alertDTO.getId());
            }
        }
    }
}
