// Stand-in for the host platform's metadata service: entity types and forms from metadata/*.json on the classpath.
package stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public final class Meta {
    private static final Map<String, EntityType> TYPES = new HashMap<>();
    private static final Map<String, String> CANON = new HashMap<>();
    private static final Map<String, Map<String, Object>> FORMS = new HashMap<>();

    static {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read metadata", e);
        }
    }

    private Meta() {
    }

    /** The entity type of a form or entity id (twins share one type), or null. */
    public static EntityType type(String formId) {
        return TYPES.get(formId);
    }

    /** The raw metadata JSON of a form (a twin without its own file answers with its partner's). */
    public static Map<String, Object> form(String formId) {
        return FORMS.get(formId);
    }

    /** The canonical entity name (the first loaded of twins). */
    public static String entityOf(String formId) {
        return CANON.getOrDefault(formId, formId);
    }

    @SuppressWarnings("unchecked")
    private static void load() throws IOException {
        ObjectMapper json = new ObjectMapper();
        ClassLoader cl = Meta.class.getClassLoader();
        Map<String, Map<String, Object>> files = new TreeMap<>();
        Enumeration<URL> dirs = cl.getResources("metadata");
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            List<String> names = new ArrayList<>();
            if ("jar".equals(url.getProtocol())) {
                for (JarEntry e : java.util.Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                    if (e.getName().matches("metadata/[^/]+\\.json")) {
                        names.add(e.getName().substring("metadata/".length()));
                    }
                }
            } else {
                File[] list = new File(java.net.URLDecoder.decode(url.getPath(), "UTF-8")).listFiles((d, n) -> n.endsWith(".json"));
                for (File f : list == null ? new File[0] : list) {
                    names.add(f.getName());
                }
            }
            for (String n : names) {
                try (InputStream in = new URL(url.toString() + "/" + n).openStream()) {
                    files.put(n, json.readValue(in, Map.class));
                }
            }
        }
        // A form that is a twin of another form's entity loads after that form.
        List<Map<String, Object>> forms = new ArrayList<>(files.values());
        forms.sort(java.util.Comparator.comparing(f -> files.containsKey(f.get("same") + ".json")));
        for (Map<String, Object> form : forms) {
            String id = (String) form.get("id");
            String same = (String) form.get("same");
            EntityType type = TYPES.get(id);
            if (type == null) {
                type = same != null ? TYPES.get(same) : null;
                if (type == null) {
                    type = new EntityType(id);
                    type.setDisplayName(new LocaleString((String) form.getOrDefault("name", id)));
                }
            }
            build(type, form, false);
            register(id, type, form, true);
            if (same != null) {
                register(same, type, form, false);
            }
        }
    }

    private static void register(String id, EntityType type, Map<String, Object> form, boolean own) {
        TYPES.put(id, type);
        CANON.put(id, type.getName());
        if (own || !FORMS.containsKey(id)) {
            FORMS.put(id, form);
        }
    }

    @SuppressWarnings("unchecked")
    private static void build(DynamicObjectType type, Map<String, Object> def, boolean entry) {
        type.addProperty(new DynamicProperty("id", null, "long"));
        if (entry) {
            type.addProperty(new DynamicProperty("seq", null, "int"));
        }
        Map<String, Object> fields = (Map<String, Object>) def.get("fields");
        for (Map.Entry<String, Object> f : fields == null ? new HashMap<String, Object>().entrySet() : fields.entrySet()) {
            String name = f.getKey();
            String[] spec = f.getValue().toString().split("\\|", 2);
            String display = spec.length > 1 ? spec[1] : name;
            String[] kind = spec[0].trim().split(":", 2);
            switch (kind[0]) {
                case "basedata":
                    type.addProperty(new BasedataProp(name, display, kind[1]));
                    type.addProperty(new DynamicProperty(name + "_id", display, "baseid"));
                    break;
                case "mulbasedata":
                    type.addProperty(new MulBasedataProp(name, display, kind[1]));
                    break;
                default:
                    type.addProperty(new DynamicProperty(name, display, kind[0]));
            }
        }
        Map<String, Object> entries = (Map<String, Object>) def.get("entries");
        if (entries != null) {
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                DynamicProperty existing = type.getProperty(e.getKey());
                EntityType rowType = existing instanceof EntryProp
                        ? (EntityType) ((EntryProp) existing).getDynamicCollectionItemPropertyType() : new EntityType(e.getKey());
                build(rowType, (Map<String, Object>) e.getValue(), true);
                type.addProperty(new EntryProp(e.getKey(), e.getKey(), rowType));
            }
        }
    }
}
