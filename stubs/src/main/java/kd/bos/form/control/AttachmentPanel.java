// Stand-in for the host form runtime: an attachment panel; it holds the data file's attachments (bos_attachment) of its form, bill and panel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class AttachmentPanel extends Control {
    private final String formId;
    private final Object billId;

    public AttachmentPanel(String formId, Object billId) {
        this.formId = formId;
        this.billId = billId;
    }

    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> attachments = new ArrayList<>();
        QFilter filter = new QFilter("formid", "=", formId).and("billid", "=", billId).and("panel", "=", getKey());
        for (DynamicObject row : Store.match("bos_attachment", filter.toArray())) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachments.add(attachment);
        }
        return attachments;
    }
}
