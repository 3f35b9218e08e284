// Stand-in for the host platform's request context: current user and tenant from the settings.
package kd.bos.context;

import java.util.UUID;

import stub.Host;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        Object v = Host.setting("currentUserId");
        return v == null ? 0L : Long.parseLong(v.toString());
    }

    public String getTenantId() {
        Object v = Host.setting("tenantId");
        return v == null ? "tenant" : v.toString();
    }

    public String getTraceId() {
        return UUID.randomUUID().toString();
    }
}
