// Stand-in for the host platform's URL service: builds URLs from the "domainUrl" setting.
package kd.bos.url;

import stub.Host;

public class UrlService {
    public static String getDomainContextUrl() {
        Object domain = Host.setting("domainUrl");
        return domain == null ? "" : domain.toString();
    }

    public static String getImageFullUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getDomainContextUrl() + (path.startsWith("/") ? "" : "/") + path;
    }
}
