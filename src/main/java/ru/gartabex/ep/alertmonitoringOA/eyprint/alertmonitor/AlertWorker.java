/*
 * Runs printer alert polling on a fixed delay taken from configuration. Each run loads the device
 * list, checks the license against the device count, and only then asks SnmpGeter to poll each
 * device in turn. The checkLicenseDate field keeps state between runs and is advanced by
 * checkLicenseTime.
 */
package ru.gartabex.ep.alertmonitoringOA.eyprint.alertmonitor;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.license.LicenseObj;
import ru.gartabex.ep.license.LicenseUtilSrv;

@Component
public class AlertWorker {
    private static Logger logger = LoggerFactory.getLogger(AlertWorker.class);
    private final LicenseObj licenseObj;
    private final SqlExec sqlExec;
    private final SnmpGeter snmpGeter;
    private final LicenseUtilSrv licenseUtilSrv;
    /**
     * Starts at 10:00:00 on the day the bean is created; only checkLicenseTime changes it.
     */
    private LocalDateTime checkLicenseDate = LocalDateTime.now().withHour(10).withMinute(0).withSecond(0);

    public AlertWorker(LicenseObj licenseObj, SqlExec sqlExec, SnmpGeter snmpGeter, LicenseUtilSrv licenseUtilSrv) {
        this.licenseObj = licenseObj;
        this.sqlExec = sqlExec;
        this.snmpGeter = snmpGeter;
        this.licenseUtilSrv = licenseUtilSrv;
    }

    @Scheduled(fixedDelayString = "${alert.monitoring.delay}")
    public void start() {
        // Unix seconds for this run, used only in the log line.
        long idSesScan = new Date().getTime() / 1000;
        logger.info("Start alert monitoring " + idSesScan);
        List<Device> deviceList = sqlExec.getListDevice();
        int devCount = deviceList.size();
        // checkLicenseTime is called on every run, so its date advance happens whether or not the
        // license check passes.
        if (licenseUtilSrv.checkLicense(devCount, licenseObj, this.getClass().getName(),checkLicenseTime())){
            alertChecker(deviceList);
        } else {
            logger.info("Сервис мониторинга предупреждений не запущен в связи с истекшей лицензией или привышением количества доступных устройств");
        }



    }

    private void alertChecker(List<Device> deviceList) {
        for (Device dev : deviceList) {
            logger.debug("Get info from device id={} ip={}", dev.getId(), dev.getIp());
            // Each device is caught separately, so one unreachable or failing device is logged by
            // message only and the rest are still polled.
            try {
                snmpGeter.getAllAlert(dev);
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
    }
    /**
     * Returns true only when now is more than a day past the stored time, then moves that time to
     * 10:00 on the day after now; created at 08:00 on day D, it first returns true after 10:00 on
     * D+1, and the next time after 10:00 on D+3.
     */
    public boolean checkLicenseTime(){
        LocalDateTime now = LocalDateTime.now();
        if(now.isAfter(checkLicenseDate.plusDays(1))){
            checkLicenseDate =now.plusDays(1).withHour(10).withMinute(0).withSecond(0);
            return true;
        }
        return false;
    }

}
