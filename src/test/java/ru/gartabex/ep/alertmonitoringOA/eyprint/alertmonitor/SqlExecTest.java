/*
 * Checks that SqlExec.getListDevice returns only the printers whose deleted flag is null or 0. It
 * also checks that the numeric address becomes dotted text and that the serial is trimmed.
 */
package ru.gartabex.ep.alertmonitoringOA.eyprint.alertmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.gartabex.ep.dto.Device;

@SpringBootTest
class SqlExecTest {
    @Autowired
    SqlExec sqlExec;
    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void emptyPrinters() {
        jdbc.update("DELETE FROM printers");
    }

    private void addPrinter(long id, Integer deleted) {
        jdbc.update("INSERT INTO printers (id, vendor, name, sn, ip, macAddress, communityname, deleted) VALUES (?,1,?,' SN1 ',?,'00:11',?,?)",
                id, "printer" + id, 2130706433L + id, "public", deleted);
    }

    @Test
    void getListDeviceSkipsOnlyDeletedPrinters() {
        addPrinter(1, null);
        addPrinter(2, 0);
        addPrinter(3, 1);
        List<Device> devices = sqlExec.getListDevice();
        // The ids are sorted because the order of the returned list is not part of the check.
        assertEquals(List.of(1L, 2L), devices.stream().map(Device::getId).sorted().toList());
        Device first = devices.stream().filter(d -> d.getId() == 1).findFirst().orElseThrow();
        assertEquals("127.0.0.2", first.getIp());
        assertEquals("SN1", first.getSn());
    }
}
