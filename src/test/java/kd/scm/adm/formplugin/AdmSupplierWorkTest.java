/*
 * End-to-end checks of the supplier-side adm forms, driven through ShellRun commands on the
 * example data and judged only by the text the forms print. Each test starts from ShellRun.start.
 * Within a test, later run calls act on whatever the earlier calls left open, so "show", "close"
 * and a bare "item" read or act on the last opened form.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.operate.MutexHelper;
import stub.ShellRun;

class AdmSupplierWorkTest {
    @BeforeEach
    void start() {
        // Re-runs Host.init on example/data.json before every test. Submits and locks from one
        // test therefore rest on the same starting data as the next.
        ShellRun.start();
    }

    @Test
    void categoryChangeRefusesPendingCategoriesAndSubmitsTheRest() {
        // Bill 1800 carries a category that already has a submitted, unprocessed change, so the
        // submit is refused and the message names that category.
        assertTrue(ShellRun.run("open adm_categorychg 1800", "item bar_submit").contains("已存在未处理（提交审批）品类[ 芯片 ]"));
        String out = ShellRun.run("open adm_categorychg 1802", "item bar_submit");
        assertTrue(out.contains("workflow: trigger srm_categorychg 1802 on submit"), out);
        // No open command here, so "show" prints bill 1802 as the previous run left it, after its
        // submit.
        assertTrue(ShellRun.run("show").contains("auditstatus=B"));
        // Clearing the category of entry row 0 removes the pending category, so the same bill 1800
        // now passes and reaches the workflow.
        out = ShellRun.run("open adm_categorychg 1800", "set category null 0", "item bar_submit");
        assertTrue(out.contains("workflow: trigger srm_categorychg 1800 on submit"), out);
        out = ShellRun.run("open adm_categorychg", "set org 100", "set supplier 400", "item bar_submit");
        // For a new bill without a pk, the submit must be printed before the workflow line, and
        // the workflow must not be triggered for id 0.
        assertTrue(out.indexOf("submit: adm_categorychg") < out.indexOf("workflow:") && !out.contains("srm_categorychg 0 on"), out);
    }

    @Test
    void confirmPageStaysClosedWhileAnotherUserHoldsTheLock() {
        // Takes the myconfirm lock on 1900 before the form opens, so the form sees another holder.
        // The finally releases it so later tests are not blocked.
        MutexHelper.require("adm_improve", 1900L, "myconfirm", true, new StringBuilder());
        try {
            // Tries both ways to the confirm page: bar_confirm on the bill, and tblconfirm on row
            // 0 of the list.
            String out = ShellRun.run("open adm_improve 1900", "item bar_confirm", "list adm_improve", "select 0", "item tblconfirm");
            assertTrue(out.contains("tip: 该数据正在被其他用户操作") && !out.contains("form: adm_improvecfm"), out);
        } finally {
            MutexHelper.release("adm_improve", "myconfirm", "1900");
        }
    }

    @Test
    void improvementBillChecksItsStatusAndLocksWhileConfirming() {
        // 1902 is refused because it is not audited, and 1901 because it has already been fed
        // back.
        assertTrue(ShellRun.run("open adm_improve 1902", "item bar_confirm").contains("该单据状态不为已审核，不能改善反馈。"));
        assertTrue(ShellRun.run("open adm_improve 1901", "item bar_confirm").contains("该单据已反馈，不能再次反馈。"));
        String out = ShellRun.run("open adm_improve 1900", "item bar_confirm");
        assertTrue(out.contains("lock adm_improve 1900 myconfirm: taken") && out.contains("form: adm_improvecfm pk=1900 Modal"), out);
        // Closing the modal confirm page must give the lock back.
        assertTrue(ShellRun.run("close").contains("lock adm_improve 1900 myconfirm: released"));
        // On bill 1900, bar_finish opens no form. On 1901, which is already fed back, it opens the
        // result page.
        assertFalse(ShellRun.run("item bar_finish").contains("form:"));
        assertTrue(ShellRun.run("open adm_improve 1901", "item bar_finish").contains("form: adm_improveresult pk=1901 Modal"));
    }

    @Test
    void improvementListShowsThePartnersBillsAndNeedsASelection() {
        String out = ShellRun.run("list adm_improve");
        // IM-0003 and IM-0004 belong to another partner and must not be listed.
        assertTrue(out.contains("IM-0001") && !out.contains("IM-0003") && !out.contains("IM-0004"), out);
        // The supplier F7 is limited to the partner's suppliers, 400 and 402.
        assertTrue(ShellRun.run("f7 supplier").contains("filter: [id in [400, 402]]"));
        assertTrue(ShellRun.run("item tblconfirm").contains("请选择要执行的数据。"));
        out = ShellRun.run("select 0", "item tblconfirm");
        assertTrue(out.contains("form: adm_improvecfm pk=1900 Modal"), out);
        // The list route also releases the lock when the confirm page closes.
        assertTrue(ShellRun.run("close").contains("lock adm_improve 1900 myconfirm: released"));
    }

    @Test
    void questionnaireUnlocksContactsOnlyWhenTheSupplierHasNone() {
        String out = ShellRun.run("open adm_questions 2002");
        // The supplier of 2002 has no contacts, so phone and linkman are left editable.
        assertTrue(out.contains("enabled: phone") && out.contains("enabled: linkman"), out);
        // A typed phone is stored as newphone, not in the phone field itself.
        assertTrue(ShellRun.run("set phone 13800000099", "show").contains("newphone=13800000099"));
        // Opening with preview=1 locks the fields and the content panel.
        out = ShellRun.run("open adm_questions 2000 preview=1");
        assertTrue(out.contains("locked: phone") && out.contains("locked: conentpanel"), out);
    }

    @Test
    void listsShowOnlyThePartnersRows() {
        String out = ShellRun.run("list adm_questions");
        assertTrue(out.contains("QN-0001") && !out.contains("QN-0002"), out);
        out = ShellRun.run("list adm_supplier_qualifyhouse");
        assertTrue(out.contains("id=2400") && !out.contains("id=2401"), out);
    }

    @Test
    void sceneExamScoresAreWeightedAndDeductionsNegative() {
        String out = ShellRun.run("open adm_sceneexam 2100", "show");
        // The trailing comma pins the exact score, so 24 cannot match a longer value such as 240.
        assertTrue(out.contains("detail_finalscore=24,") && out.contains("detail_finalscore=27,"), out);
        assertTrue(out.contains("detail_finalscore=-4,"), out);
        // Exam 2101 prints no detail rows at all.
        assertFalse(ShellRun.run("open adm_sceneexam 2101", "show").contains("detail_index"));
    }

    @Test
    void qualifyHouseShowsTheSupplierCategoriesOfTheOwnPartnerOnly() {
        assertTrue(ShellRun.run("open adm_supplier_qualifyhouse 2400", "show").contains("category=bd_materialgroup{id=1001"));
        // Qualify house 2401 belongs to another partner, so opening it prints the permission error
        // instead of the data.
        assertTrue(ShellRun.run("open adm_supplier_qualifyhouse 2401").contains("error: 无相当前商务伙伴数据权限。"));
    }
}
