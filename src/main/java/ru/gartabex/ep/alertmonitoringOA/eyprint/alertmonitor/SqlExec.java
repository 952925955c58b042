/*
 * Reads printers and keeps an alert log in a relational database through a Spring JdbcTemplate. An
 * alert row counts as open while its alertEnd column is null. A caller can look up a matching open
 * row by its identifying fields, insert a new row when none exists, list a device's open rows,
 * refresh their life value, and close rows by stamping alertEnd. Each method runs its own
 * statement and holds no state between calls besides the shared template.
 */
package ru.gartabex.ep.alertmonitoringOA.eyprint.alertmonitor;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.alertmonitoringOA.dto.AlertDTO;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.utils.IpUtil;

@Component("alertSqlExec")
public class SqlExec {
    /**
     * Supplied once through the constructor and used by every query here.
     */
    public final JdbcTemplate jdbcTemplate;

    private static Logger logger = LoggerFactory.getLogger(SqlExec.class);


    public SqlExec(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * The OR is needed because in SQL a NULL deleted value makes "deleted != 1" unknown rather
     * than true, so without it printers with no deleted flag would be dropped.
     */
    public List<Device> getListDevice() {
        List<Device> deviceList = new ArrayList<Device>();
        // The extractor fills the outer list and returns null, so the query's own return value is
        // ignored.
        jdbcTemplate.query("SELECT * FROM printers WHERE deleted != 1 OR deleted IS NULL", rs -> {
            while (rs.next()) {
                // The ip column is a number turned into text by IpUtil.long2ip; the columns 9100,
                // 515 and 631 are booleans named after ports; snmp becomes the string "1" or "0";
                // and colorsSupLevel starts as an empty map.
                Device device = Device.builder()
                        .id(rs.getLong("id"))
                        .login(rs.getString("login"))
                        .password(rs.getString("password"))
                        .mac(rs.getString("macAddress"))
                        .vendor(Integer.valueOf(rs.getString("vendor"))) //#todo сделать норм!
                        .name(rs.getString("name"))
                        .sn(rs.getString("sn").trim())
                        .ip(IpUtil.long2ip(rs.getLong("ip")))
                        .p9100(rs.getBoolean("9100"))
                        .p515(rs.getBoolean("515"))
                        .p631(rs.getBoolean("631"))
                        .snmp(rs.getBoolean("snmp") ? "1" : "0")
                        .communityName(rs.getString("communityname"))
                        .timeBr(rs.getString("date_born"))
                        .timeST(rs.getString("date_last"))
                        .state(rs.getInt("state"))
                        .deleted(rs.getString("deleted"))
                        .printTech(rs.getString("printTech"))
                        .printFormat(rs.getString("format"))
                        .colorPrint(rs.getString("color"))
                        .counter(rs.getString("counter"))
                        .vendor(Integer.valueOf(rs.getString("vendor")))
                        .colorsSupLevel(new HashMap<>())
                        .devicePort(rs.getString("device_port"))
                        .protocol(rs.getString("protocol"))
                        .dateFormat(rs.getString("date_format"))
                        .jobCollectorFlag(rs.getBoolean("job_collector_flag"))
                        .build();

                deviceList.add(device);
            }
            return null;
        });
        return deviceList;
    }

    /**
     * The life value is the current epoch second minus alertTime read as epoch seconds. For
     * example, alertTime "1000" at epoch second 1600 gives a life of 600. A non-numeric alertTime
     * throws NumberFormatException before anything is inserted. TimeInsert uses the JVM's local
     * clock.
     */
    public void writeAlert(AlertDTO alert) {
        jdbcTemplate.update("INSERT INTO alertLog (devId, prtAlertIndex, prtAlertSeverityLevel, prtAlertTrainingLevel," +
                        " prtAlertGroup, prtAlertGroupIndex, prtAlertLocation, prtAlertCode, prtAlertDescription," +
                        " prtAlertTime, life, TimeInsert) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                alert.getDevId(), alert.getAlertIndex(), alert.getAlertSeverityLevel(),
                alert.getAlertTrainingLevel(), alert.getAlertGroup(), alert.getAlertGroupIndex(),
                alert.getAlertLocation(), alert.getAlertCode(), alert.getAlertDescription(),
                alert.getAlertTime(), (Instant.now().getEpochSecond() - Long.parseLong(alert.getAlertTime())),
                Timestamp.valueOf(LocalDateTime.now()));
    }

    /**
     * Matches only open rows on seven fields; alertIndex and description are not compared. It
     * returns the id of the first matching row, or 0 when there is none, so 0 means "not logged
     * yet". If several rows match, only the first is seen.
     */
    public Integer checkInBase(AlertDTO alert) {
        return jdbcTemplate.query("SELECT id FROM alertLog " +
                        "WHERE alertEnd is null and devId = ? and prtAlertSeverityLevel = ? and prtAlertTrainingLevel = ? " +
                        "and prtAlertGroup = ? and prtAlertGroupIndex = ? and prtAlertLocation = ? and prtAlertCode = ?",
                rs -> {
                    if (rs.next()) {
                        logger.debug("Alert already in base id " + rs.getInt("id"));
                        return rs.getInt("id");
                    }
                    return 0;
                }, alert.getDevId(), alert.getAlertSeverityLevel(), alert.getAlertTrainingLevel(),
                alert.getAlertGroup(), alert.getAlertGroupIndex(), alert.getAlertLocation(), alert.getAlertCode());
    }

    /**
     * TimeInsert must be non-null here, since it is read without a check. Rows written by
     * writeAlert always set it.
     */
    public List<AlertDTO> getAlertInBase(long devId) {

        List<AlertDTO> alertList = new ArrayList<>();
        jdbcTemplate.query("SELECT * FROM alertLog WHERE devId = ?  and alertEnd is null",
                rs -> {
                    while (rs.next()) {
                        alertList.add(AlertDTO.builder()
                                .id(rs.getLong("id"))
                                .devId(rs.getLong("devId"))
                                .devIndex(rs.getLong("hrDeviceIndex"))
                                .alertIndex(rs.getString("prtAlertIndex"))
                                .alertSeverityLevel(rs.getString("prtAlertSeverityLevel"))
                                .alertTrainingLevel(rs.getString("prtAlertTrainingLevel"))
                                .alertGroup(rs.getString("prtAlertGroup"))
                                .alertGroupIndex(rs.getString("prtAlertGroupIndex"))
                                .alertLocation(rs.getString("prtAlertLocation"))
                                .alertCode(rs.getString("prtAlertCode"))
                                .alertDescription(rs.getString("prtAlertDescription"))
                                .alertTime(rs.getString("prtAlertTime"))
                                .life(rs.getString("life"))
                                .alertEnd(rs.getTimestamp("alertEnd") == null ? null : rs.getTimestamp("alertEnd").toLocalDateTime())
                                .timeInsert(rs.getTimestamp("TimeInsert").toLocalDateTime())
                                .build());
                    }
                    return null;
                },
                devId);
        return alertList;
    }

    /**
     * NOW() takes the database server's clock, while TimeInsert in writeAlert takes the JVM's
     * clock, so the two can differ.
     */
    public void alertClose(long idAlert) {
        logger.debug("Alert closed {}", idAlert);
        jdbcTemplate.update("UPDATE alertLog SET alertEnd= NOW() WHERE id= ?", idAlert
        );
    }

    /**
     * The life value is recomputed as the current epoch second minus alertTime. For example, an
     * alertTime of 500 at epoch second 800 stores 300.
     */
    public void alrtLifeUpdate(int idAlert, int alertTime) throws SQLException {
        logger.debug("Alert life update {}", idAlert);
        jdbcTemplate.update("UPDATE alertLog SET life =? WHERE id= ?",
                Instant.now().getEpochSecond() - alertTime, idAlert);
    }

    @Deprecated
    public String getParam(String nameParam) {
        // Returns prop_value from the first matching row, or null when the parameter is absent.
        return jdbcTemplate.query("SELECT prop_value FROM properties WHERE parameter = ?", rs -> {
            if (rs.next()) {
                return rs.getString("prop_value");
            }
            return null;
        }, nameParam);
    }

    /**
     * Returns a map with the keys id, macAddress, ip and name, all as strings, or an empty map
     * when no printer has that id. The deleted flag is not checked here.
     */
    public Map<String, String> devData(int devId) {
        Map<String, String> devList = new HashMap<>();
        jdbcTemplate.query("SELECT id, macAddress, ip, name FROM printers WHERE id =?", rs -> {
            if (rs.next()) {
                devList.put("id", rs.getString("id"));
                devList.put("macAddress", rs.getString("macAddress"));
                devList.put("ip", IpUtil.long2ip(rs.getLong("ip")));
                devList.put("name", rs.getString("name"));
            }
            return null;
        }, devId);
        return devList;
    }
}
