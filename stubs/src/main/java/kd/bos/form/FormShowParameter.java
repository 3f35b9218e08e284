// Stand-in for the host form runtime: the parameter a form is shown with.
package kd.bos.form;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class FormShowParameter {
    private String formId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String parentPageId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public FormShowParameter getShowParameter() {
        return this;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The page that showed this form; null for a form opened from outside (the shell's open, a link). */
    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public Object getPkId() {
        return null;
    }

    public static String toJsonString(FormShowParameter parameter) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("formId", parameter.formId);
        map.put("customParams", parameter.customParams);
        try {
            return new ObjectMapper().writeValueAsString(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static FormShowParameter fromJsonString(String json) {
        try {
            Map<String, Object> map = new ObjectMapper().readValue(json, Map.class);
            FormShowParameter parameter = new FormShowParameter();
            parameter.formId = (String) map.get("formId");
            parameter.customParams.putAll((Map<String, Object>) map.get("customParams"));
            return parameter;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
