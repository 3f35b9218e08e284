// Stand-in for the host platform's simple entity property.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;
    /** Stand-in detail: text, locale, int, long, decimal, boolean, date, combo, baseid (x_id), basedata, entry, mulbasedata; null = any. */
    private final String kind;
    int ordinal;

    public DynamicProperty(String name, String displayName, String kind) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getKind() {
        return kind;
    }

    public Object getDefaultValue() {
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case "text": case "combo": return "";
            case "locale": return new LocaleString();
            case "int": return 0;
            case "long": case "baseid": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            default: return null;
        }
    }
}
