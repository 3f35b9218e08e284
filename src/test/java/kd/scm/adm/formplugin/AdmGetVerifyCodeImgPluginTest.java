package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.cache.AppCache;
import stub.ShellRun;

class AdmGetVerifyCodeImgPluginTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    private static String code() {
        return AppCache.get("SCM_ADM_LOGIN_DATA").get(ShellRun.cache("codekey"), String.class);
    }

    @Test
    void showsAPictureRefreshesAndChecksTheCode() {
        String out = ShellRun.run("open adm_getverifycodeimg");
        assertTrue(out.contains("custom customcontrolap: {text=data:image/jpeg;base64,/9j/"), out);
        String first = code();
        String key = ShellRun.cache("codekey");
        ShellRun.run("set verifycode x", "custom customcontrolap refreshcode");
        assertNotEquals(key, ShellRun.cache("codekey"));
        assertTrue(ShellRun.run("show").contains("verifycode=,") || ShellRun.run("show").contains("verifycode=}"));
        assertTrue(ShellRun.run("set verifycode " + first, "click btnok").contains("图形验证码"));
        assertTrue(ShellRun.run("set verifycode " + code().toLowerCase(), "click btnok").contains("验证成功"));
    }
}
