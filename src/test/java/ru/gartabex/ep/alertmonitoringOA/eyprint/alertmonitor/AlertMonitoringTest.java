package ru.gartabex.ep.alertmonitoringOA.eyprint.alertmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.gartabex.ep.dto.Device;

/**
 * Polls stand-in printers served by snmpsimd from stubs/printers on 127.0.0.1:161.
 */
@SpringBootTest
class AlertMonitoringTest {
    private static Process snmpsimd;

    @Autowired
    AlertWorker alertWorker;
    @Autowired
    SnmpGeter snmpGeter;
    @Autowired
    SqlExec sqlExec;
    @Autowired
    JdbcTemplate jdbc;

    @BeforeAll
    static void startPrinters() throws Exception {
        // The agent's output goes to this file, which is also read to see when the agent is ready.
        File log = new File("target/snmpsimd.log");
        snmpsimd = new ProcessBuilder("snmpsimd", "--data-dir=stubs/printers", "--agent-udpv4-endpoint=127.0.0.1:161",
                "--process-user=nobody", "--process-group=nogroup").redirectErrorStream(true).redirectOutput(log).start();
        // Rereads the log every 100 ms, at most 300 times (about 30 s), until the agent writes
        // that it is listening.
        for (int i = 0; i < 300 && !Files.readString(log.toPath()).contains("Listening at"); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopPrinters() {
        snmpsimd.destroy();
    }

    @BeforeEach
    void oneAnsweringPrinter() {
        // Both tables are emptied so that the row counts asserted below start from zero.
        jdbc.update("DELETE FROM printers");
        jdbc.update("DELETE FROM alertLog");
        jdbc.update("INSERT INTO printers (id, vendor, sn, ip, communityname) VALUES (1, 1, 'SN1', 2130706433, 'printer-two-alerts')");
    }

    private List<Map<String, Object>> openAlerts() {
        // Sorting by code fixes the order of the rows, so 1101 comes before 1104.
        return jdbc.queryForList("SELECT * FROM alertLog WHERE alertEnd IS NULL ORDER BY prtAlertCode");
    }

    @Test
    void cycleStopsAtTheLicence() {
        alertWorker.start();
        // One start of the worker must leave alertLog empty.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM alertLog", Integer.class));
    }

    @Test
    void pollStoresRefreshesAndClosesAlerts() throws Exception {
        Device printer = sqlExec.getListDevice().get(0);
        snmpGeter.getAllAlert(printer);
        List<Map<String, Object>> open = openAlerts();
        assertEquals(2, open.size());
        // sysUpTime is 360000 ticks; the alerts were raised at 12000 and 24000.
        long boot = Instant.now().getEpochSecond() - 3600;
        // At 100 ticks a second, 12000 ticks is 120 s and 24000 ticks is 240 s after boot, which
        // is now minus 3600 s; the check allows 2 s of drift.
        Object[][] expected = {{"1101", "Toner is empty", boot + 120}, {"1104", "Мало тонера", boot + 240}};
        for (int i = 0; i < 2; i++) {
            Map<String, Object> row = open.get(i);
            assertEquals("3", row.get("prtAlertSeverityLevel"));
            assertEquals("11", row.get("prtAlertGroup"));
            assertEquals(expected[i][0], row.get("prtAlertCode"));
            assertEquals(expected[i][1], row.get("prtAlertDescription"));
            assertTrue(Math.abs((Long) expected[i][2] - (Long) row.get("prtAlertTime")) <= 2);
        }

        // A repeated poll that sees the same alerts must not add rows, so the count stays 2.
        snmpGeter.getAllAlert(printer);
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM alertLog", Integer.class));

        // Now only 1104 is reported, so 1101 is closed; its row remains, and the count stays 2.
        printer.setCommunityName("printer-one-alert");
        snmpGeter.getAllAlert(printer);
        assertEquals(List.of("1104"), openAlerts().stream().map(r -> r.get("prtAlertCode")).toList());
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM alertLog", Integer.class));

        // An unknown community gets no reply, and the open alert must stay open.
        printer.setCommunityName("no-such-printer");
        snmpGeter.getAllAlert(printer);
        assertEquals(1, openAlerts().size());

        // An empty alert table closes every alert that is still open.
        printer.setCommunityName("printer-no-alerts");
        snmpGeter.getAllAlert(printer);
        assertEquals(0, openAlerts().size());
    }

    @Test
    void pollSkipsIncompleteRowsOfALongRunningPrinter() {
        // Up 2,500,000,000 ticks; row 1 has no training level, row 2 no description on a GET,
        // row 3 was raised 100 s ago.
        Device printer = sqlExec.getListDevice().get(0);
        printer.setCommunityName("printer-gaps");
        // If the poll has not finished within 30 s, the test fails instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> snmpGeter.getAllAlert(printer));
        List<Map<String, Object>> open = openAlerts();
        assertEquals(List.of("1104"), open.stream().map(r -> r.get("prtAlertCode")).toList());
        // 2,500,000,000 ticks is more than 2,147,483,647, the largest int; the alert raised 100 s
        // ago must be stored as now minus 100, within 2 s.
        assertTrue(Math.abs(Instant.now().getEpochSecond() - 100 - (Long) open.get(0).get("prtAlertTime")) <= 2);
    }
}
