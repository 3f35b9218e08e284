/*
 * Drives self-registration. Entering the enterprise name fills its credit code and sets check
 * marks. Getting a code goes through the picture dialog, and submit needs the agreement box before
 * it opens the registration bill with pk 100. Other tests cover taken names and accounts, the
 * agreement link following its publish status, and a confirm when the typed credit code differs.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.Host;
import stub.ShellRun;
import stub.Store;

class AdmRegisterPluginTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    /**
     * Opens a fresh register form and fills enterprise, contact and account, returning the output
     * for assertions on check marks.
     */
    private static String fill(String enterprise, String number) {
        return ShellRun.run("open adm_register", "set enterprise " + enterprise, "set name 周强", "set number " + number);
    }

    @Test
    void registersAndOpensTheRegistrationBill() {
        String out = fill("晨星制造有限公司", "13800000009");
        assertTrue(out.contains("shown: namesuccess"), out);
        assertTrue(ShellRun.run("show").contains("creditno=91440300MA5MORN04W"));
        ShellRun.run("click getmsg");
        // Reuses the login helpers: pass the picture dialog, then read the six-digit code from the
        // sent line.
        String code = AdmLoginPluginTest.sentCode(AdmLoginPluginTest.passPictureCode());
        out = ShellRun.run("set validate " + code, "op submit");
        // A valid code alone does not submit; the agreement box is checked after it.
        assertTrue(out.contains("已阅读并同意协议必须勾选。"), out);
        out = ShellRun.run("set isagreed true", "op submit");
        assertTrue(out.contains("form: adm_supplierreg pk=100"), out);
        assertTrue(out.contains("closed: adm_register"), out);
        assertTrue(ShellRun.run("dump srm_user").contains("number=13800000009"));
        // The new account may not log in yet; the login form must report that buyer approval is
        // still pending.
        out = ShellRun.run("close", "open adm_login", "set number 13800000009", "click getmsg");
        assertTrue(out.contains("当前用户还未经过采购方审核"), out);
    }

    @Test
    void refusesTakenNamesAndAccounts() {
        fill("蓝河电子有限公司", "13800000001");
        String out = ShellRun.run("click getmsg");
        assertTrue(out.contains("注册资料不符合要求，请查看详情："), out);
        // The taken-account check ignores the +86 prefix, since both forms are reported as
        // registered. A short number is echoed back as +86-12345 in the tip.
        assertTrue(out.contains("账号（13800000001）已注册"), out);
        assertTrue(ShellRun.run("set number +8613800000001", "click getmsg").contains("账号（13800000001）已注册"));
        out = ShellRun.run("set enterprise 晨星制造有限公司", "set number 12345", "click getmsg");
        assertTrue(out.contains("tip: 账号：+86-12345"), out);
    }

    @Test
    void checkMarksFollowTheLookedUpCode() {
        ShellRun.run("open adm_register", "set enterprise 蓝河电子有限公司");
        String out = ShellRun.run("set enterprise 晨星制造有限公司");
        // After switching names, output must end with nosuccess shown and never show namefail, so
        // the marks follow the latest lookup.
        assertTrue(out.endsWith("shown: nosuccess\n") && !out.contains("shown: namefail"), out);
    }

    @Test
    void agreementOpensOnlyWhenPublished() {
        String out = ShellRun.run("open adm_register", "click agreement");
        assertTrue(out.contains("form: srm_srmreg_query pk=null NewWindow {noticeId=10,}"), out);
        // Setting every srm_srmhelp status to 0 leaves the agreement unpublished. The link must
        // then give a tip and not open srm_srmreg_query.
        Store.rows("srm_srmhelp").forEach(r -> r.set("status", "0"));
        out = ShellRun.run("open adm_register", "click agreement");
        assertTrue(out.contains("tip: 注册协议未发布，请与采购方联系。"), out);
        assertFalse(out.contains("form: srm_srmreg_query"), out);
    }

    @Test
    void aCodeOtherThanTheRegistersIsSubmittedOnlyAfterConfirming() {
        // With only the cloud registry set and a typed credit code in place of the looked-up one,
        // submit must ask first; answering yes still opens pk 100.
        Host.setting("registries", java.util.Collections.singletonList("cloud"));
        fill("晨星制造有限公司", "13800000011");
        ShellRun.run("set creditno 91440300MA5MORN99Q", "set isagreed true", "click getmsg");
        String code = AdmLoginPluginTest.sentCode(AdmLoginPluginTest.passPictureCode());
        String out = ShellRun.run("set validate " + code, "op submit");
        assertTrue(out.contains("confirm[submitCallBackId]"), out);
        assertTrue(ShellRun.run("answer yes").contains("form: adm_supplierreg pk=100"));
    }
}
