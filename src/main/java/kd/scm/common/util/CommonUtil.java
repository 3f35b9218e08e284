// Small shared helpers of the supplier portal.
package kd.scm.common.util;

import kd.bos.url.UrlService;

public class CommonUtil {

    public static String getDomainUrlWidthouSlash() {
        String url = UrlService.getImageFullUrl("");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
