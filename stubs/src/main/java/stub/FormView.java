// Stand-in for the host form runtime: a shown form or list, running its plug-ins' events and printing what it shows.
package stub;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IListView {
    /** The form the shell's commands go to. */
    static FormView current;

    private final String pageId = UUID.randomUUID().toString();
    private final FormShowParameter parameter;
    private final FormView parent;
    private final boolean list;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> states = new LinkedHashMap<>();
    private final Set<String> startedBars = new LinkedHashSet<>();
    private FormModel model;
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;

    private FormView(FormShowParameter parameter, FormView parent, boolean list) {
        this.parameter = parameter;
        this.parent = parent;
        this.list = list;
    }

    /** Opens a form (or the list of an entity) and makes it current; null when a plug-in cancels the opening. */
    @SuppressWarnings("unchecked")
    static FormView open(FormShowParameter parameter, FormView parent, boolean list) {
        FormView v = new FormView(parameter, parent, list);
        if (parent != null) {
            parameter.setParentPageId(parent.pageId);
        }
        String formId = parameter.getFormId();
        v.createPlugins();
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(v, parameter);
        v.each(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            Host.print("error: " + pre.getCancelMessage());
            return null;
        }
        EntityType type = Meta.type(formId) != null ? Meta.type(formId) : new EntityType(formId);
        Object pk = parameter.getPkId();
        DynamicObject stored = pk == null || list ? null : Store.find(type.getName(), pk);
        v.model = new FormModel(v, stored == null ? new DynamicObject(type) : Store.copy(stored));
        Host.print("form: " + describe(parameter) + (list ? " (list)" : ""));
        current = v;
        v.each(AbstractFormPlugin::initialize);
        v.each(p -> p.registerListener(new EventObject(v)));
        if (stored != null) {
            v.each(p -> p.afterLoadData(new EventObject(v)));
        } else {
            v.each(p -> p.afterCreateNewData(new EventObject(v)));
        }
        v.each(p -> p.beforeBindData(new EventObject(v)));
        v.each(p -> p.afterBindData(new EventObject(v)));
        if (list) {
            v.printRows();
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private void createPlugins() {
        plugins.clear();
        controls.clear();
        Map<String, Object> meta = Meta.form(parameter.getFormId());
        for (Object name : meta == null ? new ArrayList<>() : (List<Object>) meta.getOrDefault(list ? "listPlugins" : "plugins", new ArrayList<>())) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.toString()).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + name, e);
            }
        }
    }

    /** A new request of the page: the platform creates its plug-ins anew and lets them register their listeners. */
    void renew() {
        List<kd.bos.entity.datamodel.ListSelectedRow> selected = new ArrayList<>();
        if (list) {
            selected.addAll(((BillList) getControl("billlistap")).getSelectedRows());
        }
        createPlugins();
        if (list) {
            ((BillList) getControl("billlistap")).getSelectedRows().addAll(selected);
        }
        each(p -> p.registerListener(new EventObject(this)));
    }

    /** The client's polling: each started progress bar raises its progress event. */
    void poll() {
        for (String key : new ArrayList<>(startedBars)) {
            ((ProgressBar) getControl(key)).poll();
        }
    }

    static String describe(FormShowParameter p) {
        return p.getFormId() + " pk=" + p.getPkId() + " " + p.getOpenStyle().getShowType() + " " + p.getCustomParams();
    }

    private void each(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    // ---- what the shell does to the form

    void propertyChanged(DynamicProperty property, int row, Object old, Object now) {
        PropertyChangedArgs args = new PropertyChangedArgs(this, property, new ChangeData[] {new ChangeData(row, old, now)});
        each(p -> p.propertyChanged(args));
    }

    void click(String key) {
        Control c = getControl(key);
        BeforeClickEvent evt = new BeforeClickEvent(c);
        List<ClickListener> listeners = new ArrayList<>(c.getClickListeners());
        for (ClickListener l : listeners) {
            l.beforeClick(evt);
        }
        if (!evt.isCancel()) {
            for (ClickListener l : listeners) {
                l.click(evt);
            }
        }
    }

    void item(String key) {
        BeforeItemClickEvent evt = new BeforeItemClickEvent(this, key);
        each(p -> p.beforeItemClick(evt));
        if (!evt.isCancel()) {
            Map<String, Object> meta = Meta.form(parameter.getFormId());
            Object op = meta == null ? null : ((Map<?, ?>) meta.getOrDefault("items", new LinkedHashMap<>())).get(key);
            invokeOperation(op != null ? op.toString() : key.startsWith("bar_") ? key.substring(4) : key);
        }
    }

    void custom(String key, String eventName) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), eventName);
        each(p -> p.customEvent(args));
    }

    void answer(MessageBoxResult result) {
        ConfirmCallBackListener l = confirm;
        confirm = null;
        if (l == null) {
            Host.print("error: no open confirm");
            return;
        }
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, l.getCallBackId(), result);
        each(p -> p.confirmCallBack(evt));
    }

    void select(List<Long> pks) {
        BillList grid = getControl("billlistap");
        grid.getSelectedRows().clear();
        for (Long pk : pks) {
            grid.getSelectedRows().add(new ListSelectedRow(pk));
        }
    }

    /** The rows the list shows: its entity filtered by what the list plug-ins set. */
    List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>();
        SetFilterEvent evt = new SetFilterEvent(this, filters);
        each(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(evt);
            }
        });
        return Store.match(getEntityId(), filters.toArray(new QFilter[0]));
    }

    void printRows() {
        int i = 0;
        for (DynamicObject row : rows()) {
            Host.print("row " + i++ + ": " + row);
        }
    }

    void show() {
        Host.print(model.getDataEntity().toString());
        states.forEach((k, v) -> Host.print(k + ": " + v));
        cache.forEach((k, v) -> Host.print("cache " + k + "=" + v));
    }

    boolean isList() {
        return list;
    }

    List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    // ---- IFormView

    @Override
    public void showMessage(String message) {
        // Only prints the text to standard output, whereas the platform's form view shows the
        // message in a dialog on the client page.
        Host.print("message: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        Host.print("message: " + message + (detail == null || detail.isEmpty() ? "" : " | " + detail));
    }

    @Override
    public void showTipNotification(String message) {
        Host.print("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.print("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.print("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, types, listener, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirm = listener;
        Host.print("confirm[" + (listener == null ? "" : listener.getCallBackId()) + "]: " + message
                + (detail == null || detail.isEmpty() ? "" : " | " + detail) + " (" + options + ")");
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            states.put(k, visible ? "shown" : "hidden");
        }
        Host.print((visible ? "shown: " : "hidden: ") + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            states.put(k, enable ? "enabled" : "locked");
        }
        Host.print((enable ? "enabled: " : "locked: ") + String.join(",", keys));
    }

    /**
     * Empty body: nothing is pushed to a client page here, whereas the platform's view sends the
     * model's changed values to the page when this is called.
     */
    @Override
    public void updateView() {
    }

    /**
     * Empty body as well, where the platform's view refreshes the client display of the one
     * control or field named by the key.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void put(Map<String, String> values) {
                cache.putAll(values);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public Map<String, String> getAll() {
                return cache;
            }
        };
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IDataModel getListModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showForm(FormShowParameter p) {
        boolean replace = p.getOpenStyle().getShowType() == ShowType.InCurrentForm;
        if (replace) {
            closed = true;
        }
        if (open(p, replace ? parent : this, false) == null && replace) {
            current = this;
            closed = false;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent evt = new BeforeClosedEvent(this);
        each(p -> p.beforeClosed(evt));
        if (evt.isCancel()) {
            return;
        }
        closed = true;
        Host.print("closed: " + parameter.getFormId());
        if (current == this) {
            current = parent;
        }
        if (parent != null && parameter.getCloseCallBack() != null) {
            ClosedCallBackEvent back = new ClosedCallBackEvent(parent, parameter.getCloseCallBack().getActionId(), returnData);
            parent.each(p -> p.closedCallBack(back));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Host.print("returned: " + (data instanceof FormShowParameter ? describe((FormShowParameter) data) : data));
        if (data instanceof FormShowParameter) {
            (parent != null ? parent : this).showForm((FormShowParameter) data);
        }
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void openUrl(String url) {
        // Only prints the URL, while the platform's view asks the client browser to open it.
        Host.print("url: " + url);
    }

    @Override
    public OperationResult invokeOperation(String key) {
        FormOperate op = new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        each(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = run(op);
        if (!result.isSuccess()) {
            StringBuilder text = new StringBuilder();
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                text.append(' ').append(info.getMessage());
            }
            Host.print("error: " + key + " failed: " + text.toString().trim());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, result);
        each(p -> p.afterDoOperation(after));
        return result;
    }

    private OperationResult run(FormOperate op) {
        String key = op.getOperateKey();
        DynamicObject data = model.getDataEntity();
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        switch (key) {
            // Writes the entity straight to the store, without the validators and operation
            // plug-ins that the platform's save operation runs.
            case "save":
                Store.save(data);
                result.getSuccessPkIds().add(data.getPkValue());
                model.reset(Store.copy(Store.find(getEntityId(), data.getPkValue())));
                Host.print("saved: " + getEntityId() + " " + data.getPkValue());
                return result;
            case "submit": case "unsubmit": case "audit": case "unaudit": case "delete":
                Object[] pks;
                if (!list && !data.containsProperty("billstatus") && !data.containsProperty("status")
                        && !data.containsProperty("auditstatus")) {
                    return result;
                }
                if (list) {
                    pks = ((BillList) getControl("billlistap")).getSelectedRows().getPrimaryKeyValues();
                } else {
                    Store.save(data);
                    pks = new Object[] {data.getPkValue()};
                }
                result = OperationServiceHelper.executeOperate(key, getEntityId(), pks, op.getOption());
                refresh();
                if (result.isSuccess()) {
                    Host.print(key + ": " + getEntityId() + " " + java.util.Arrays.toString(pks));
                }
                return result;
            case "refresh":
                refresh();
                return result;
            case "close":
                close();
                return result;
            // Any other operation key succeeds here without doing anything, unlike the platform,
            // which runs the operation configured for that key.
            default:
                return result;
        }
    }

    private void refresh() {
        if (list) {
            printRows();
            return;
        }
        DynamicObject stored = Store.find(getEntityId(), model.getDataEntity().getPkValue());
        if (stored != null) {
            model.reset(Store.copy(stored));
        }
    }

    @Override
    public String getEntityId() {
        return Meta.entityOf(parameter.getFormId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control c = newControl(k);
            c.setKey(k);
            return c;
        });
    }

    @SuppressWarnings("unchecked")
    private Control newControl(String key) {
        Map<String, Object> meta = Meta.form(parameter.getFormId());
        Object kind = meta == null ? null : ((Map<String, Object>) meta.getOrDefault("controls", new LinkedHashMap<>())).get(key);
        if (kind == null && "billlistap".equals(key)) {
            kind = "BillList";
        }
        if (kind == null) {
            try {
                String entry = model.entryOf(key);
                DynamicProperty p = entry == null ? model.getDataEntityType().getProperty(key)
                        : ((kd.bos.entity.property.EntryProp) model.getDataEntityType().getProperty(entry))
                                .getDynamicCollectionItemPropertyType().getProperty(key);
                kind = p instanceof BasedataProp || p instanceof MulBasedataProp ? "BasedataEdit" : null;
            } catch (IllegalArgumentException notAField) {
                kind = null;
            }
        }
        switch (kind == null ? "" : kind.toString()) {
            case "BillList": return new BillList();
            case "BasedataEdit": return new BasedataEdit();
            case "Button": return new Button();
            case "Tab": return new kd.bos.form.control.Tab();
            case "Label": return new Label();
            case "Html": return new Html();
            case "ProgressBar": return new ProgressBar(startedBars);
            case "Image": return new Image();
            case "CustomControl": return new CustomControl();
            case "AttachmentPanel": return new AttachmentPanel(parameter.getFormId(), model.getDataEntity().getPkValue());
            default: return new Control();
        }
    }
}
