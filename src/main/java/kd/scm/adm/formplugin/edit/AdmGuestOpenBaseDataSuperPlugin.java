/*
 * Replaces the platform's base data lookup on configured fields with a custom modal list page,
 * then writes the chosen value back into the form. beforeBindData caches the configured field keys
 * in the page cache, and registerListener hooks the lookup events of the matching BasedataEdit
 * controls. beforeF7Select looks up the source base data for the clicked field and opens
 * adm_listf7tpl with that field's key as the callback id, cancelling the default lookup.
 * closedCallBack writes the first returned value into a header field or an entry row. The page
 * cache is shared state: it holds the config keys, an "entryField" flag and the "row" of the
 * lookup. Material class fields also get a group filter, and their entry rows are filled with the
 * group's qualifications.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.service.guest.AdmGuestBasedataService;
import kd.scm.common.util.OpenFormUtil;

/**
 * @Description 访客综合管理基础数据子系统 维度字段选择列表
 */
public class AdmGuestOpenBaseDataSuperPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener
, AfterF7SelectListener{

    /**
     * Maps the name of each base data field found inside an entry to the name of that entry;
     * initEntryBaseDataMap fills it and it is never cleared, so if two entries share a field name
     * the later one wins.
     */
    protected Map<String, String> entryField =new HashMap<String,String>();


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        AdmGuestBasedataService admGuestBasedataService = new AdmGuestBasedataService();
        String billName = this.getModel().getDataEntity().getDynamicObjectType().getName();

        // Only the keys of this map are read later, and each one is treated as the key of a field
        // whose lookup this plugin takes over; nothing is cached when the map is empty.
        Map<String, String> basedataConfig = admGuestBasedataService.queryPbdBasedataconfig(billName);
        if (basedataConfig.size() > 0) {
            this.getView().getPageCache().put(basedataConfig);
        }
    }

    /**
     * 初始化分录单据体
     * @param number   单据标识
     */
    private void initEntryBaseDataMap(String number) {
        // An empty object of the bill type is created only so its metadata can be walked.
        DynamicObject billObj = ORM.create().newDynamicObject(number);
        DataEntityPropertyCollection properties = billObj.getDynamicObjectType().getProperties();
        for(IDataEntityProperty property : properties){
            String name = property.getName();
            if(property instanceof EntryProp){
                DynamicObjectCollection dyoc = billObj.getDynamicObjectCollection(name);
                DataEntityPropertyCollection dyocProperties = dyoc.getDynamicObjectType().getProperties();
                for(IDataEntityProperty dyocProperty : dyocProperties){
                    String dyocName = dyocProperty.getName();
                    if(dyocProperty instanceof BasedataProp){
                        entryField.put(dyocName,name);
                    }
                }
            }
        }
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Hooks are attached only for keys already in the page cache; a key with no control, or
        // whose control is not a BasedataEdit, is skipped.
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, String> param = pageCache.getAll();
        Set<String> keySet = param.keySet();

        if (!CollectionUtils.isEmpty(keySet)) {
            for (String guestbasedataid : keySet) {
                if (StringUtils.isNotEmpty(guestbasedataid)) {
                    Control guestfieldEdit = this.getView().getControl(guestbasedataid);
                    if (Objects.nonNull(guestfieldEdit) && guestfieldEdit instanceof BasedataEdit) {
                        BasedataEdit basedataEdit = (BasedataEdit) guestfieldEdit;
                        basedataEdit.addBeforeF7SelectListener(this);
                        basedataEdit.addAfterF7SelectListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 攫取基础设置参数，下发至列表页
        String name = this.getModel().getDataEntity().getDynamicObjectType().getName();
        // entryField is rebuilt on every lookup so that the entry check below matches the current
        // bill type.
        initEntryBaseDataMap(name);
        String key = beforeF7SelectEvent.getProperty().getName();
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, String> param = pageCache.getAll();
        String sourceMethod = beforeF7SelectEvent.getSourceMethod();
        // Only a button click or a lookup list request opens the custom page; a lookup from any
        // other source falls to the else branch, which clears the field and cancels.
        if(sourceMethod.equals("click")||sourceMethod.equals("getLookUpList")){
            // A field without a config key falls through untouched, so the platform's default
            // lookup runs for it.
            if (param.size() > 0 && param.containsKey(key)) {
                // 删除之前保存的dd字段是否是单据分录
                pageCache.remove("entryField");
                if(entryField.containsKey(key)){ //判断dd字段是否是单据体
                    pageCache.put("entryField", "true");
                }

                Map<String, Object> paramMap = new HashMap<String, Object>(1);
                String billName = this.getModel().getDataEntity().getDynamicObjectType().getName();
                // 设置输入框id
                paramMap.put("guestbasedataid", key);
                // 设置单据key
                paramMap.put("bill", billName);
                // Only an audited config ("C") with an enabled entry for this field on this bill
                // gives the source base data key and the selects that are passed on.
                LocaleString displayName = null;
                // 获取维度字段对应的基础数据字段和平台预留字段
                DynamicObject adm_basedataconfig = QueryServiceHelper.queryOne("adm_basedataconfig",
                    "entryentity.sourcebasedatano,entryentity.selects",
                    new QFilter[]{new QFilter("entryentity.guestbasedatano", "=", key).and("billstatus", "=", "C")
                        .and("entryentity.enable", "=", "1").and("mainentity.number", "=", billName)});
                // If no config matches, the event is not cancelled and the default lookup still
                // opens.
                if (adm_basedataconfig != null) {
                    String basedatakey = adm_basedataconfig.getString("entryentity.sourcebasedatano");
                    paramMap.put("basedatakey", basedatakey);
                    paramMap.put("selects", adm_basedataconfig.getString("entryentity.selects"));
                    // An empty object of the source base data type is built only to read its
                    // display name as the page title.
                    DynamicObject billObj = ORM.create().newDynamicObject(basedatakey);
                    if(billObj != null){
                        displayName = billObj.getDynamicObjectType().getDisplayName();
                    }
                    if (displayName != null) {
                        paramMap.put("displayName", displayName.getLocaleValue());
                    }
                    // 如果维度字段是城市，需要特殊处理
                    if (key.equals("city")) {
                        int row = beforeF7SelectEvent.getRow();
                        DynamicObjectCollection province =(DynamicObjectCollection) this.getModel().getValue("province", row);
                        // Without a province in this row the cities are not narrowed to one.
                        if (!province.isEmpty()) {
                            // The province value is a collection; the object at index 1 of its
                            // first element is read, and its id is passed on so the city list can
                            // be narrowed.
                            String proID = ((DynamicObject) province.get(0).get(1)).getString("id");
                            paramMap.put("provinceId", proID);
                        }
                    }
                    // The row is kept in the page cache because closedCallBack runs in a later
                    // request and needs it to fill an entry field.
                    pageCache.put("row", beforeF7SelectEvent.getRow()+"");
                    paramMap.put("curbillid", this.getModel().getDataEntity().getPkValue());
                    //处理物料分组
                    if("materialclass".equals(key)){
                        // This filter removes material groups that are already fully covered by
                        // the qualification rows; it is sent only when some group is excluded.
                        QFilter materialClassQf = getMaterialClassQf();
                        if(null != materialClassQf){
                            paramMap.put("qfilter", SerializationUtils.toJsonString(materialClassQf));
                        }
                    }
                    //处理控制维度
                    IDataEntityProperty prop = this.getModel().getDataEntity().getDynamicObjectType().getProperties().get(key);
                    if(prop instanceof IBasedataField){
                        FilterCondition filterCondition = ((IBasedataField) prop).getFilterCondition(getModel());
                        if(filterCondition != null){
                            paramMap.put("filterCondition",SerializationUtils.toJsonString(filterCondition));
                        }
                        if(prop instanceof AssistantProp){
                            QFilter groupQFilter = ((AssistantProp) prop).getGroupQFilter();
                            if(groupQFilter != null){
                                paramMap.put("assistfilter",SerializationUtils.toJsonString(groupQFilter));
                            }
                        }
                    }
                    // The callback id is the field key, which closedCallBack checks against the
                    // cached config keys.
                    OpenFormUtil.openDynamicPage(this.getView(), "adm_listf7tpl", ShowType.Modal, paramMap, new CloseCallBack(this, key));
                    // Cancelling keeps the platform's own lookup list from opening as well.
                    beforeF7SelectEvent.setCancel(true);
                }
            }
        } else {
            this.getModel().setValue(key, null); // NOSONAR
            beforeF7SelectEvent.setCancel(true);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        IPageCache pageCache = this.getView().getPageCache();
        Map<String, String> param = pageCache.getAll();
        String actionId = closedCallBackEvent.getActionId();
        // Only callbacks whose action id is a cached config key are handled here; any other close
        // event is left to the superclass.
        if (param.containsKey(actionId)) {
            // Only the first returned value is used, and nothing is written when the list is
            // empty.
            ArrayList returnData = (ArrayList) closedCallBackEvent.getReturnData();
            if (!CollectionUtils.isEmpty(returnData)) {
                // With no entry flag the field is a header field, so the value is cleared and then
                // set without a row index.
                if (pageCache.get("entryField") == null ) {
                    this.getModel().setValue(actionId, null); // NOSONAR
                    this.getModel().setValue(actionId, returnData.get(0)); // NOSONAR
                } else {
                    String row = pageCache.get("row");
                    // When no row was cached, the value goes into row 0.
                    int entryRow = 0;
                    if(row != null){
                        entryRow = Integer.parseInt(row);
                    }
                    setEntryValueById(actionId, returnData.get(0), entryRow);
                    // The flag is removed after use so that the next header lookup is not treated
                    // as an entry lookup.
                    pageCache.remove("entryField");

                    //处理物料分组
                    if("materialclass".equals(actionId)){
                        // Picking a group also fills the row with its qualifications and may
                        // insert more rows after it.
                        dealMaterialClassChange(entryRow, returnData.get(0));
                    }
                }
            }
        }

    }

    //物料分组过滤条件：同一分组设置的资质不能一样
    private QFilter getMaterialClassQf() {

        // Builds a filter of material groups that may not be picked again. Example: group 10
        // requires qualifications A and B, and a row holds (10, A) with A not repeatable. B is
        // still missing, so 10 stays selectable; after a row (10, B) is added, 10 is excluded.
        // Qualifications that may repeat are never counted as covered.
        DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry");

        Map<Long,List<Long>> materialGroupMap = new HashMap<>(16);//分组对应已录入的资质
        Set<Long> removeMaterialGroupIds = new HashSet<>(16);
        for(DynamicObject row : entrys){

            // A row that has a group but no qualification excludes that group right away.
            if(null == row.getDynamicObject("clsqualificationtype")){
                if(null != row.getDynamicObject("materialclass")){
                    removeMaterialGroupIds.add(row.getLong("materialclass.id"));
                }

                continue;
            }
            if(null != row.getDynamicObject("materialclass")){
                long groupId = row.getLong("materialclass.id");
                List<Long> quaIds = new ArrayList<>(16);
                if(null != materialGroupMap.get(groupId)){
                    quaIds = materialGroupMap.get(groupId);
                }
                boolean allowmanytime = row.getBoolean("clsqualificationtype.allowmanytime");
                if(!allowmanytime){
                    quaIds.add(row.getLong("clsqualificationtype.id"));
                }

                materialGroupMap.put(groupId,quaIds);
            }

        }

        // The exclusion step, including groups taken from rows without a qualification, runs only
        // when at least one row has both a group and a qualification; otherwise null is returned.
        if(materialGroupMap.size() > 0){

            Map<Long,List<Long>> tarMaterialGroupMap = new HashMap<>();//分组对应的资质条目
            QFilter qFilter = new QFilter("group.id","in", materialGroupMap.keySet());
            DynamicObjectCollection materialGroupquas = QueryServiceHelper.query("srm_materialgroupqua", "group.id,qualificationtype.id", qFilter.toArray());
            for(DynamicObject row : materialGroupquas){

                long groupId = row.getLong("group.id");
                long quaId = row.getLong("qualificationtype.id");
                List<Long> quaIds = new ArrayList<>();
                if(null != tarMaterialGroupMap.get(groupId)){
                    quaIds = tarMaterialGroupMap.get(groupId);
                }
                quaIds.add(quaId);

                tarMaterialGroupMap.put(groupId,quaIds);
            }

            for(Map.Entry<Long,List<Long>> entry : materialGroupMap.entrySet()){
                List<Long> srcQuaIds = entry.getValue();
                List<Long> tarQuaIds = tarMaterialGroupMap.get(entry.getKey());
                // A group with no qualifications configured in srm_materialgroupqua is never
                // excluded by this check.
                if(null != tarQuaIds){
                    boolean hasUnenteredQua = false;
                    for(Long quaId : tarQuaIds) {
                        if (!srcQuaIds.contains(quaId)) {
                            hasUnenteredQua = true;
                        }
                    }
                    if(!hasUnenteredQua){
                        removeMaterialGroupIds.add(entry.getKey());
                    }
                }

            }

            if(removeMaterialGroupIds.size() > 0) {
                return new QFilter("id", "not in", removeMaterialGroupIds);
            }

        }

        return null;
    }

    //处理物料分组
    //1.同一分组数据不能重复录入
    //2.取所选分组及其父分组中最近一个配置了资质的分组填充分录
    private void dealMaterialClassChange(int rowIndex,Object materialClassId) {
        if(null != materialClassId){
            // The returned id is parsed from its string form, so any value whose text is a long is
            // accepted.
            long selectedGroupId = Long.parseLong(String.valueOf(materialClassId));
            List<Long> groupIds = new ArrayList<>(16);
            // groupIds holds the selected group first and then each ancestor in turn, so list
            // order means nearness.
            queryMaterialGroups(selectedGroupId,groupIds);
            if(groupIds.size() > 0){
                QFilter qFilter = new QFilter("group.id","in", groupIds);
                DynamicObjectCollection materialGroupQuas = QueryServiceHelper.query("srm_materialgroupqua", "group.id,qualificationtype.allowmanytime,qualificationtype.id,mustsupply", qFilter.toArray());
                Map<Long,List<DynamicObject>> groupIdMap = new HashMap<>(16);//资质转换为资质分组
                if(materialGroupQuas.size() > 0){

                    for(DynamicObject row : materialGroupQuas){

                        long groupId = row.getLong("group.id");
                        List<DynamicObject> matGroupInfos = new ArrayList<>(16);
                        if(null != groupIdMap.get(groupId)){
                            matGroupInfos = groupIdMap.get(groupId);
                        }
                        matGroupInfos.add(row);
                        groupIdMap.put(groupId,matGroupInfos);

                    }
                }
                Map<Long,List<DynamicObject>> aftGroupIdMap = new HashMap<>(16);//设置分组过滤分组信息
                // Because of the break, only the nearest group in that order that has configured
                // qualifications is kept, so aftGroupIdMap holds at most one entry.
                for(Long groupId : groupIds){
                    List<DynamicObject> dynamicObjects = groupIdMap.get(groupId);
                    if(null != dynamicObjects && dynamicObjects.size() > 0){
                        aftGroupIdMap.put(groupId,dynamicObjects);
                        break;
                    }
                }

                Map<Long,List<Long>> groupQuaMap = new HashMap<>(16);//分组对应的资质
                if(aftGroupIdMap.size() > 0){

                    DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("materialclassattentry");
                    for(DynamicObject row : entrys){
                        long groupId = row.getLong("materialclass.id");
                        long quaId = row.getLong("clsqualificationtype.id");
                        // seq is 1-based and rowIndex is 0-based, so the row being filled is left
                        // out of the existing qualifications.
                        int seq = row.getInt("seq") - 1;
                        if(seq == rowIndex){
                            continue;
                        }

                        List<Long> quaIds = new ArrayList<>();
                        if(null != groupQuaMap.get(groupId)){
                            quaIds = groupQuaMap.get(groupId);
                        }
                        quaIds.add(quaId);
                        groupQuaMap.put(groupId,quaIds);

                    }

                    for(Map.Entry<Long,List<DynamicObject>> entry : aftGroupIdMap.entrySet()){

                        List<DynamicObject> infos = entry.getValue();
                        // The qualifications already held are looked up under the selected group,
                        // not under the ancestor whose qualification list is being applied.
                        List<Long> quaIds = groupQuaMap.get(selectedGroupId);

                        boolean rowFilled = false;
                        for(int i=0;i<infos.size();i++){

                            DynamicObject row = infos.get(i);
                            long qudId = row.getLong("qualificationtype.id");
                            boolean allowmanytime = row.getBoolean("qualificationtype.allowmanytime");
                            // A qualification is skipped only when another row of the selected
                            // group already holds it and it does not allow repeats. Every other
                            // qualification is filled in. The first match goes into the selected
                            // row, and each later match goes into a new row inserted right after
                            // it.
                            if(null == quaIds || quaIds.size()<=0 || !(quaIds.contains(qudId) & !allowmanytime)){
                                if(!rowFilled){
                                    this.getModel().setValue("materialclass", materialClassId,rowIndex);
                                    this.getModel().setValue("clsqualificationtype", qudId,rowIndex);
                                    this.getModel().setValue("clsmustsupply", row.getBoolean("mustsupply"),rowIndex);
                                    rowFilled = true;
                                }else{
                                    // The new row is inserted after rowIndex, and rowIndex then
                                    // moves to it. For example, qualifications A, B and C with the
                                    // lookup on row 2 fill row 2 with A, a new row 3 with B and a
                                    // new row 4 with C.
                                    this.getModel().appendEntryRow("materialclassattentry", rowIndex,1);
                                    rowIndex=rowIndex+1;
                                    this.getModel().setValue("materialclass", materialClassId,rowIndex);
                                    this.getModel().setValue("clsqualificationtype", qudId,rowIndex);
                                    this.getModel().setValue("clsmustsupply", row.getBoolean("mustsupply"),rowIndex);
                                }

                            }


                        }


                    }

                }
            }

        }else{
            // Clearing the group also clears the qualification, the must supply flag and both
            // attachment fields of the row.
            this.getModel().setValue("clsqualificationtype", null,rowIndex);
            this.getModel().setValue("clsmustsupply", false,rowIndex);
            this.getModel().setValue("clsattachtpl", null,rowIndex);
            this.getModel().setValue("clssupqualificationatt", null,rowIndex);
        }

    }

    //获取当前分组及其所有父分组
    private void queryMaterialGroups(long id,List<Long> groupIds) {

        // Walks up the parent chain, adding each id, until a group has parent id 0 or the next
        // group cannot be found.
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject materialGroup = QueryServiceHelper.queryOne("bd_materialgroup","parent.id,id", qFilter.toArray());
        if(null != materialGroup){
            long parentId = materialGroup.getLong("parent.id");
            groupIds.add(materialGroup.getLong("id"));
            if(0L != parentId){
                queryMaterialGroups(parentId,groupIds);
            }
        }

    }

    /**
     * Writes the value into the given row of the field; this is how closedCallBack fills entry
     * fields.
     */
    private void setEntryValueById(String guestBaseDataId, Object id, int entryRow) { // NOSONAR
        this.getModel().setValue(guestBaseDataId, id, entryRow);
    }


    /**
     * Left empty; all the work is done before the lookup opens and in closedCallBack.
     */
    public void afterF7Select(AfterF7SelectEvent evt) {
    }


}
