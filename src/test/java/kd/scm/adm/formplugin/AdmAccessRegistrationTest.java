/*
 * End-to-end checks of the access-registration and status-query forms, driven through ShellRun
 * commands. Each test opens a form, sets fields and runs an operation. It then asserts on the
 * printed lines (returned, closed, confirm, tip) or on dumps of stored entities. ShellRun.start is
 * called before every test.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.ShellRun;

class AdmAccessRegistrationTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    @Test
    void accessRegistrationRegistersAndHandsTheBillToTheParent() {
        // A new registration is expected to return adm_supplierreg with pk 100 and close the
        // access form. The dumps must then show the supplier once and a portal user whose number
        // is the entered phone.
        String out = ShellRun.run("open adm_accessregister", "set country 1000001", "set enterprisesname 晨星制造有限公司",
                "set societycreditcode 91440300MA5MORN04W", "set name 周强", "set phone 13800000010", "set email zhou@morning.example", "set verifytype 1", "op submit");
        assertTrue(out.contains("returned: adm_supplierreg pk=100"), out);
        assertTrue(out.contains("closed: adm_accessregister"), out);
        out = ShellRun.run("dump adm_supplier");
        // Splitting into exactly two pieces means the text occurs once, so a second supplier with
        // this name would fail the check.
        assertTrue(out.split("number=, name=晨星制造有限公司").length == 2 && out.contains("newemail=zhou@morning.example"), out);
        out = ShellRun.run("dump srm_user");
        assertTrue(out.contains("number=13800000010") && out.contains("email=zhou@morning.example"), out);
    }

    @Test
    void resubmittingKeepsTheAccountsOneUserAndItsNewMail() {
        // Opening with regsupplierid=501 resubmits that registration. The return must go to pk
        // 501, the user dump must list the account's number once, and a status query by the new
        // mail must also reach pk 501.
        String out = ShellRun.run("open adm_accessregister regsupplierid=501", "set email fang@bluriver.example", "set verifytype 1",
                "op submit", "dump srm_user");
        assertTrue(out.contains("returned: adm_supplierreg pk=501") && out.split(", number=13800000001, name=").length == 2, out);
        assertTrue(ShellRun.run("open adm_accessstatusquery", "set number fang@bluriver.example", "op submit")
                .contains("returned: adm_registerstatus_layout pk=501"));
    }

    @Test
    void accessRegistrationChecksPhoneDuplicatesAndTheCodeOfTheCountry() {
        // A malformed phone is refused first. A phone with a pending registration gets a submit
        // confirm naming its enterprise, and answering ok opens that registration's status page.
        String out = ShellRun.run("open adm_accessregister", "set phone 12345", "op submit");
        assertTrue(out.contains("手机号码格式不正确。"), out);
        out = ShellRun.run("set phone 13800000001", "set verifytype 1", "op submit");
        assertTrue(out.contains("confirm[submit]: 当前账号存在未完成的注册申请（企业名称：蓝河电子有限公司）"), out);
        assertTrue(ShellRun.run("answer ok").contains("returned: adm_registerstatus_layout pk=501"));
        // Country 1000002 without a credit code is expected to report the other required code as
        // missing.
        out = ShellRun.run("open adm_accessregister", "set country 1000002", "set enterprisesname 晨星制造有限公司",
                "set name 周强", "set phone 13800000010", "set verifytype 1", "op submit");
        assertTrue(out.contains("邓白氏编码不能为空"), out);
    }

    @Test
    void statusQueryRoutesEachKindOfAccount() {
        // Each fixture account routes differently: to the status layout for 501, to
        // tnd_registerstatus in a container with regBillId 700, to the jumpToLogin confirm, or to
        // a not-found text that names the account.
        assertTrue(ShellRun.run("open adm_accessstatusquery", "set number 13800000001", "op submit")
                .contains("returned: adm_registerstatus_layout pk=501"));
        assertTrue(ShellRun.run("open adm_accessstatusquery", "set number 13800000007", "op submit")
                .contains("returned: tnd_registerstatus pk=null InContainer {regBillId=700"));
        assertTrue(ShellRun.run("open adm_accessstatusquery", "set number 13800000002", "op submit").contains("confirm[jumpToLogin]"));
        assertTrue(ShellRun.run("open adm_accessstatusquery", "set number 13800000006", "op submit")
                .contains("没有找到账号为13800000006所对应的企业注册资料"));
    }

    @Test
    void statusPageShowsThePortalPhone() {
        // Only the layout variant of the status page may show the portal phone label.
        assertTrue(ShellRun.run("open adm_registerstatus_layout 501").contains("label phonevalue: 400-800-1234"));
        assertTrue(!ShellRun.run("open adm_registerstatus 501").contains("label phonevalue"));
    }
}
