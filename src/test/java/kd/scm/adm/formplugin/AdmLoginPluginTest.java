/*
 * Walks the login form. Asking for a code first opens the picture-code dialog; passing it closes
 * the dialog, hides the get-code button, starts a countdown and sends a six-digit code. A wrong
 * code is refused and the sent one opens the status page. Other tests cover accounts refused with
 * their own messages and the limit on repeated requests.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.cache.AppCache;
import stub.ShellRun;

class AdmLoginPluginTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    /**
     * Shared with the register tests. Reads the current picture code from the app cache and
     * submits it, returning output that includes the sent line.
     */
    static String passPictureCode() {
        String code = AppCache.get("SCM_ADM_LOGIN_DATA").get(ShellRun.cache("codekey"), String.class);
        return ShellRun.run("set verifycode " + code, "click btnok");
    }

    static String sentCode(String out) {
        // Takes the first six-digit run after a "sent[channel] target:" line, which is the code
        // sent. The test fails when nothing was sent.
        Matcher m = Pattern.compile("sent\\[\\w+] \\S+: .*?(\\d{6})").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void codeThenLoginOpensTheStatusPage() {
        String out = ShellRun.run("open adm_login", "set number +8613800000001", "click getmsg");
        assertTrue(out.contains("form: adm_getverifycodeimg pk=null Modal"), out);
        out = passPictureCode();
        assertTrue(out.contains("closed: adm_getverifycodeimg"), out);
        assertTrue(out.contains("hidden: getmsg") && out.contains("started: progressbarap"), out);
        String code = sentCode(out);
        // 000001 is not the sent code, so login must fail while the countdown text is still shown.
        out = ShellRun.run("set validate 000001", "op login");
        assertTrue(out.contains("秒后可重新获取"), out);
        assertTrue(out.contains("验证码错误"), out);
        // Moves the stored send time back by 300 000 ms (five minutes). The login with the real
        // code must then stop the countdown bar and show the get-code button again.
        ShellRun.cache("verifycodetime", String.valueOf(System.currentTimeMillis() - 300_000));
        out = ShellRun.run("set validate " + code, "op login");
        assertTrue(out.contains("stopped: progressbarap") && out.contains("shown: getmsg"), out);
        assertTrue(out.contains("form: adm_registerstatus pk=501 NewBrowserPage"), out);
        assertTrue(out.contains("closed: adm_login"), out);
    }

    @Test
    void accountsRefusedWithTheirOwnMessage() {
        assertTrue(ShellRun.run("open adm_login", "set number 13900000009", "click getmsg").contains("当前用户不存在或已被删除"));
        assertTrue(ShellRun.run("set number 13800000006", "click getmsg").contains("没有找到账号为13800000006所对应的企业注册资料"));
        String out = ShellRun.run("set number 13800000002", "click getmsg");
        assertTrue(out.contains("confirm[jumpToLogin]"), out);
        out = ShellRun.run("answer ok");
        assertTrue(out.contains("url: http://localhost/ierp/login.html"), out);
        // "+86138" is too short and gets the format message, while "+86-13800000001" with a dash
        // is accepted and goes on to the picture code.
        out = ShellRun.run("open adm_login", "set number +86138", "click getmsg");
        assertTrue(out.contains("“账号”格式不正确，请重新输入。"), out);
        assertTrue(ShellRun.run("set number +86-13800000001", "click getmsg").contains("form: adm_getverifycodeimg"));
    }

    @Test
    void theFourthRoundInThreeMinutesIsRefused() {
        ShellRun.run("open adm_login", "set number 13800000001");
        // Three get-code rounds, each closing the picture dialog, are allowed; the fourth must be
        // refused as too frequent.
        for (int i = 0; i < 3; i++) {
            ShellRun.run("click getmsg", "close");
        }
        assertTrue(ShellRun.run("click getmsg").contains("操作频繁，请稍后再试。"));
    }
}
