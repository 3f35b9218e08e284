// Stand-in for the host's client: a console that loads the data file and drives forms with one command a line.
package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Reads commands from standard input after Host.init loads the data file, one per line, splitting
 * each on whitespace and dispatching on its first word against FormView.current. Blank lines and
 * lines starting with # are skipped, and a RuntimeException from a command is printed as an error
 * instead of ending the loop. Only open, list, dump and outbox run without an open form, and
 * commands that act on a form first call renew and poll on the view. The f7 command runs a list
 * form's list plug-ins, or a card field's BeforeF7SelectListeners, to build the filter, then
 * prints the rows Store.match admits.
 */
public final class Shell {
    private Shell() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: Shell <data.json>  (commands on standard input)");
            System.exit(2);
        }
        Host.init(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            run(line);
        }
    }

    /** Runs one command line; what the forms show goes through Host.print. */
    public static void run(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        Host.print("> " + text);
        String[] w = text.split("\\s+");
        try {
            command(w);
        } catch (RuntimeException e) {
            Host.print("error: " + e.getMessage());
        }
    }

    private static void command(String[] w) {
        FormView v = FormView.current;
        if (v == null && !Arrays.asList("open", "list", "dump", "outbox").contains(w[0])) {
            Host.print("error: no form is open");
            return;
        }
        if (v != null && Arrays.asList("set", "click", "item", "op", "f7", "answer", "return", "close", "custom").contains(w[0])) {
            v.renew();
            v.poll();
        }
        switch (w[0]) {
            case "open": case "list":
                BaseShowParameter p = new BaseShowParameter();
                p.setFormId(w[1]);
                for (int i = 2; i < w.length; i++) {
                    int eq = w[i].indexOf('=');
                    if (eq < 0) {
                        p.setPkId(Long.valueOf(w[i]));
                    } else {
                        p.setCustomParam(w[i].substring(0, eq), w[i].substring(eq + 1));
                    }
                }
                FormView.open(p, null, "list".equals(w[0]));
                break;
            case "set":
                boolean hasRow = w.length > 3 && w[w.length - 1].matches("\\d+") && ((FormModel) v.getModel()).entryOf(w[1]) != null;
                String value = String.join(" ", Arrays.copyOfRange(w, 2, Math.max(2, hasRow ? w.length - 1 : w.length)));
                v.getModel().setValue(w[1], value.isEmpty() || "null".equals(value) ? null : value,
                        hasRow ? Integer.parseInt(w[w.length - 1]) : 0);
                break;
            case "click":
                v.click(w[1]);
                break;
            case "item":
                v.item(w[1]);
                break;
            case "op":
                v.invokeOperation(w[1]);
                break;
            case "select":
                List<DynamicObject> rows = v.rows();
                List<Long> pks = new ArrayList<>();
                for (int i = 1; i < w.length; i++) {
                    pks.add(Store.toLong(rows.get(Integer.parseInt(w[i])).getPkValue()));
                }
                v.select(pks);
                Host.print("selected: " + pks);
                break;
            case "f7":
                f7(v, w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                break;
            case "answer":
                v.answer("no".equals(w[1]) ? MessageBoxResult.No : "cancel".equals(w[1]) ? MessageBoxResult.Cancel : MessageBoxResult.Yes);
                break;
            case "return":
                java.util.Map<String, Object> data = new java.util.LinkedHashMap<>();
                List<Long> ids = new ArrayList<>();
                for (int i = 1; i < w.length; i++) {
                    String[] kv = w[i].split("=", 2);
                    if (kv.length > 1) {
                        data.put(kv[0], kv[1]);
                    } else {
                        ids.add(Long.valueOf(kv[0]));
                    }
                }
                v.returnDataToParent(data.isEmpty() ? ids : data);
                v.close();
                break;
            case "close":
                v.close();
                break;
            case "custom":
                v.custom(w[1], w[2]);
                break;
            case "show":
                v.show();
                break;
            case "dump":
                for (DynamicObject o : Store.rows(Meta.entityOf(w[1]))) {
                    Host.print(o.toString());
                }
                break;
            case "outbox":
                Host.outbox().forEach(Host::print);
                break;
            default:
                Host.print("error: unknown command " + w[0]);
        }
    }

    /** Opens the F7 of a field: the listeners or list plug-ins shape its filter; prints the filter and the rows it admits. */
    private static void f7(FormView v, String field, int row) {
        String entry = ((FormModel) v.getModel()).entryOf(field);
        BasedataProp prop = (BasedataProp) (entry == null ? v.getModel().getDataEntityType()
                : ((kd.bos.entity.property.EntryProp) v.getModel().getDataEntityType().getProperty(entry))
                        .getDynamicCollectionItemPropertyType()).getProperty(field);
        String entity = prop != null ? prop.getBaseEntityId() : field;
        List<QFilter> filters = new ArrayList<>();
        boolean cancel = false;
        if (v.isList()) {
            BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(v, entity, filters);
            for (AbstractFormPlugin p : v.plugins()) {
                if (p instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) p).filterContainerBeforeF7Select(evt);
                }
            }
        } else {
            ListShowParameter list = new ListShowParameter();
            list.setFormId(entity);
            BeforeF7SelectEvent evt = new BeforeF7SelectEvent(v, prop, row, "click", list);
            for (BeforeF7SelectListener l : ((BasedataEdit) v.getControl(field)).getBeforeF7SelectListeners()) {
                l.beforeF7Select(evt);
            }
            cancel = evt.isCancel();
            if (list.getListFilterParameter().getFilter() != null) {
                filters.add(list.getListFilterParameter().getFilter());
            }
        }
        if (cancel) {
            Host.print("f7 cancelled");
            return;
        }
        Host.print("f7 " + entity + " filter: " + filters);
        for (DynamicObject o : Store.match(Meta.entityOf(entity), filters.toArray(new QFilter[0]))) {
            Host.print("  " + o);
        }
    }
}
