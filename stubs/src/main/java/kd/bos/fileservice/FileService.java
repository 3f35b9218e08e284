// Stand-in for the host platform's file service: maps stored paths to fetchable ones.
package kd.bos.fileservice;

import stub.Host;

public class FileService {
    public String getRealPath(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        Object base = Host.setting("fileServiceUrl");
        return base == null ? path : base + path;
    }
}
