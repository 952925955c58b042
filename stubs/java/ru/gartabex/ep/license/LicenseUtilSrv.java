// Stand-in for the maker's licence service, which can't be had here. It always refuses:
// no key, setting, date or other class makes checkLicense pass.
package ru.gartabex.ep.license;

import org.springframework.stereotype.Component;

@Component
public class LicenseUtilSrv {

    public boolean checkLicense(int devCount, LicenseObj licenseObj, String serviceName, boolean recheck) {
        return false;
    }
}
