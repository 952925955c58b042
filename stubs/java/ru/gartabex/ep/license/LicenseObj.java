// Stand-in for the licence object of the maker's licence service, which can't be had here.
// It holds no key and nothing in it can make a licence valid.
package ru.gartabex.ep.license;

import org.springframework.stereotype.Component;

@Component
public class LicenseObj {
}
