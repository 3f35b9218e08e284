/*
 * Exercises the supplier registration bill as opened from mail links. Link parameters are
 * encrypted, Base64-encoded and URL-encoded. Tests check the status shown on opening, refusal of
 * plain or unknown ids and of expired links, the org and invoice-type picker filters, duplicate
 * names, the guest material-class picker filling qualification rows, and withdraw and submit.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.ShellRun;

class AdmSupplierRegEditTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    /** A mail link's parameter, encrypted as the link protocol does, with the example data's key. */
    private static String link(String text) throws Exception {
        // AES in ECB mode with PKCS5 padding, then Base64 and URL encoding, so each value travels
        // as one query parameter.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("4L3Ij5s4To8lT273".getBytes(StandardCharsets.UTF_8), "AES"));
        String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return URLEncoder.encode(sealed, "UTF-8");
    }

    private static String open(String id) throws Exception {
        return "open adm_supplierreg id=" + link(id);
    }

    @Test
    void opensTheBillInItsStatusAndFiltersOrgAndInvoiceType() throws Exception {
        String out = ShellRun.run(open("501"));
        assertTrue(out.contains("tab status_tabap: atab") && out.contains("shown: bar_save"), out);
        assertTrue(out.contains("hidden: bar_unsubmit"), out);
        // The org picker must offer only orgs 100 and 101, and the invoice-type picker only 1400.
        assertTrue(ShellRun.run("f7 org").contains("filter: [id in [100, 101]]"));
        out = ShellRun.run("f7 invoicetypeid");
        assertTrue(out.contains("filter: [id in [1400]]") && out.contains("增值税专用发票") && !out.contains("id=1401"), out);
    }

    @Test
    void opensFromAnEncryptedIdAndRefusesOthers() throws Exception {
        assertTrue(ShellRun.run(open("502")).contains("form: adm_supplierreg pk=502"));
        // A plain id, or a pk given without the id parameter, must both be refused as an unknown
        // user.
        assertTrue(ShellRun.run("open adm_supplierreg id=999").contains("error: 当前用户不存在或已被删除。"));
        assertTrue(ShellRun.run("open adm_supplierreg 501").contains("error: 当前用户不存在或已被删除。"));
        // The validity parameter lies in the past, so the link counts as expired even with a valid
        // id and account.
        String out = ShellRun.run(open("501") + " number=" + link("wangfang@bluriver.example")
                + " mailvalidity=" + link("2020-01-01 00:00:00"));
        assertTrue(out.contains("邮件链接已失效"), out);
    }

    @Test
    void refusesTakenNamesAndStripsSpacesFromTheCreditCode() throws Exception {
        String out = ShellRun.run(open("501"), "set name 绿野贸易有限公司");
        assertTrue(out.contains("企业名称绿野贸易有限公司已注册，不允许重复注册。"), out);
        // The space typed inside the credit code must be gone from the stored value.
        assertTrue(ShellRun.run("set societycreditcode 914403 00MA5SUNR02Y", "show").contains("societycreditcode=91440300MA5SUNR02Y"));
    }

    @Test
    void guestMaterialClassPickerFillsTheQualificationRows() throws Exception {
        // On this page the material-class picker opens adm_listf7tpl with base data key
        // bd_materialgroup.
        String out = ShellRun.run(open("501"), "f7 materialclass 0");
        assertTrue(out.contains("form: adm_listf7tpl pk=null Modal {guestbasedataid=materialclass") && out.contains("basedatakey=bd_materialgroup"), out);
        out = ShellRun.run("return 1001", "show");
        // Picking class 1001 on row 0 must fill qualification type 902. Picking 1001 on row 1 must
        // leave type 901 exactly once, and picking 1000 on row 0 must give seq 2 for 1000 and seq
        // 3 for 1001.
        assertTrue(out.contains("materialclass=bd_materialgroup{id=1001") && out.contains("clsqualificationtype=srm_qualificationtype{id=902"), out);
        out = ShellRun.run("f7 materialclass 1", "return 1001", "show");
        assertTrue(out.split("clsqualificationtype=srm_qualificationtype\\{id=901").length == 2, out);
        out = ShellRun.run("f7 materialclass 0", "return 1000", "show");
        assertTrue(out.contains("seq=2, materialclass=bd_materialgroup{id=1000") && out.contains("seq=3, materialclass=bd_materialgroup{id=1001"), out);
        assertTrue(ShellRun.run(open("502"), "f7 city").contains("form: adm_listf7tpl pk=null Modal {guestbasedataid=city"));
    }

    @Test
    void withdrawsOnlySubmittedBillsAndSubmitOpensTheStatusPage() throws Exception {
        // Withdraw works only on submitted bills: 501 is refused, while 502's unsubmit succeeds
        // and leaves auditstatus A. Submitting again opens the status page with auditstatus B.
        assertTrue(ShellRun.run(open("501"), "op withdraw").contains("error: 审批状态为提交审批才能撤回。"));
        assertTrue(ShellRun.run(open("502"), "item bar_unsubmit").contains("success: 撤回成功。"));
        assertTrue(ShellRun.run("open adm_registerstatus 502", "show").contains("auditstatus=A"));
        String out = ShellRun.run(open("502"), "op submit", "show");
        assertTrue(out.contains("form: adm_registerstatus pk=502 NewBrowserPage") && out.contains("auditstatus=B"), out);
    }
}
