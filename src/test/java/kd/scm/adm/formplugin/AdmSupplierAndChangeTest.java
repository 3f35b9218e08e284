/*
 * Covers supplier and supplier-change bills and their lists. The change operation either opens
 * adm_supplierchg or refuses with a reason, and a parameter row can allow it despite a saved
 * change bill. The supplier list omits 501 and acts on the selected row. The change bill is tested
 * for quick change, for the submit prompt on closing, and for refusing a user without a supplier.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.Host;
import stub.ShellRun;

class AdmSupplierAndChangeTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    @Test
    void supplierBillOpensTheChangeBillOrRefuses() {
        // 504 may be changed, 506 is refused as a rejected registration, and 500 is refused while
        // saved change bill SC-0001 exists.
        assertTrue(ShellRun.run("open adm_supplier 504", "op change").contains("form: adm_supplierchg pk=504 MainNewTabPage"));
        assertTrue(ShellRun.run("open adm_supplier 506", "op change").contains("tip: 注册驳回状态的供应商不能进行资料变更。"));
        assertTrue(ShellRun.run("open adm_supplier 500", "op change").contains("已存在“保存”的变更单，单据编号：“SC-0001”"));
    }

    @Test
    void savedChangeBillsAreAllowedWhenTheParameterSaysSo() {
        ShellRun.run("open adm_supplier 500");
        // Stores the paramkey/paramvalue "Y" row shape that SrmParamUtil.isOn looks for; with it,
        // supplier 500 must open its change despite the saved bill.
        kd.bos.dataentity.entity.DynamicObject p = kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject("pur_updateparamconfig");
        p.set("paramkey", "enableExistSaveChgBill");
        p.set("paramvalue", "Y");
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new kd.bos.dataentity.entity.DynamicObject[] {p});
        String out = ShellRun.run("op change");
        assertTrue(out.contains("form: adm_supplierchg pk=500"), out);
    }

    @Test
    void supplierListShowsThePartnersSuppliersAndChangesTheSelectedOne() {
        String out = ShellRun.run("list adm_supplier");
        // The trailing comma pins the exact id, so only a row 501 fails the check and ids such as
        // 5010 do not.
        assertTrue(out.contains("id=504") && !out.contains("id=501,"), out);
        assertTrue(out.contains("hidden: newphone,newemail"), out);
        // Without a selection the change operation must open no form; selecting row 1 opens 504.
        assertFalse(ShellRun.run("op change").contains("form:"));
        assertTrue(ShellRun.run("select 1", "op change").contains("form: adm_supplierchg pk=504"));
    }

    @Test
    void changeBillQuickChangesAndAsksBeforeClosingUnsubmitted() {
        String out = ShellRun.run("open adm_supchange 1701");
        // For 1701, advconap stays visible while advconap1 is hidden; for 1700 both advconap and
        // advconap3 are hidden. The newline pins the exact control name.
        assertTrue(!out.contains("hidden: advconap\n") && out.contains("hidden: advconap1"), out);
        out = ShellRun.run("open adm_supchange 1700");
        assertTrue(out.contains("hidden: advconap") && out.contains("hidden: advconap3"), out);
        out = ShellRun.run("close");
        // Closing unsubmitted bill 1700 must ask to submit first. Cancel still closes the bill,
        // while yes stores billstatus B.
        assertTrue(out.contains("confirm[comfirmSubmit]: 当前单据尚未提交，退出前是否自动提交？"), out);
        assertTrue(ShellRun.run("answer cancel").contains("closed: adm_supchange"));
        out = ShellRun.run("open adm_supchange 1700", "op quickchange");
        // Quick change passes the change bill's number and id as custom parameters of
        // adm_supplierchg and closes the change bill.
        assertTrue(out.contains("form: adm_supplierchg pk=500 MainNewTabPage {supchange_billno=SC-0001, supchange_id=1700}"), out);
        assertTrue(out.contains("closed: adm_supchange"), out);
        out = ShellRun.run("open adm_supchange 1700", "close", "answer yes", "dump adm_supchange");
        assertTrue(out.contains("closed: adm_supchange") && out.contains("id=1700, billno=SC-0001, billstatus=B"), out);
    }

    @Test
    void changeListFiltersAndQuickChangesTheSelectedRow() {
        String out = ShellRun.run("list adm_supchange");
        assertTrue(out.contains("SC-0001") && out.contains("SC-0002"), out);
        assertTrue(ShellRun.run("select 0", "op quickchange").contains("form: adm_supplierchg pk=500"));
        // User 99 has no supplier, so the change operation on the list is refused.
        Host.setting("currentUserId", 99);
        assertTrue(ShellRun.run("list adm_supchange", "op change").contains("当前用户没有对应的供应商，不能进行变更。"));
    }
}
