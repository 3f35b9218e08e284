// Stand-in for the host platform's time service: the "now" setting, else the clock.
package kd.bos.servicehelper;

import java.util.Date;

import stub.Host;
import stub.Store;

public class TimeServiceHelper {
    public static Date now() {
        Object v = Host.setting("now");
        return v == null ? new Date() : Store.toDate(v);
    }
}
