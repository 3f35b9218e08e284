package kd.scm.adm.service.guest;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The base-data fields that guests pick through the guest list instead of the standard F7.
 */
public class AdmGuestBasedataService {
    /** Guest field key to its source base data, from the audited configuration of the bill. */
    public Map<String, String> queryPbdBasedataconfig(String billName) {
        Map<String, String> fields = new HashMap<>();
        QFilter filter = new QFilter("mainentity.number", "=", billName).and("billstatus", "=", "C")
                .and("entryentity.enable", "=", "1");
        for (DynamicObject row : QueryServiceHelper.query("adm_basedataconfig",
                "entryentity.guestbasedatano,entryentity.sourcebasedatano", filter.toArray())) {
            fields.put(row.getString("entryentity.guestbasedatano"), row.getString("entryentity.sourcebasedatano"));
        }
        return fields;
    }
}
