/*
 * Checks the picture-code form. Opening it must write a readable JPEG, and a refresh must issue a
 * new cache key and clear the typed code. The check must refuse the code from before the refresh
 * but accept the current one, even typed in lower case.
 */
package kd.scm.adm.formplugin;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.cache.AppCache;
import stub.ShellRun;

class AdmGetVerifyCodeImgPluginTest {
    @BeforeEach
    void start() {
        ShellRun.start();
    }

    /**
     * Reads the stored code from the app cache, under the key that ShellRun.cache returns for
     * codekey.
     */
    private static String code() {
        return AppCache.get("SCM_ADM_LOGIN_DATA").get(ShellRun.cache("codekey"), String.class);
    }

    @Test
    void showsAPictureRefreshesAndChecksTheCode() throws IOException {
        String out = ShellRun.run("open adm_getverifycodeimg");
        Matcher picture = Pattern.compile("custom customcontrolap: picture (\\S+\\.jpeg)").matcher(out);
        assertTrue(picture.find() && ImageIO.read(new File(picture.group(1))) != null, out);
        String first = code();
        String key = ShellRun.cache("codekey");
        ShellRun.run("set verifycode x", "custom customcontrolap refreshcode");
        assertNotEquals(key, ShellRun.cache("codekey"));
        assertTrue(ShellRun.run("show").contains("verifycode=,") || ShellRun.run("show").contains("verifycode=}"));
        // The pre-refresh code must be refused with the picture-code message, while the current
        // code in lower case passes.
        assertTrue(ShellRun.run("set verifycode " + first, "click btnok").contains("图形验证码"));
        assertTrue(ShellRun.run("set verifycode " + code().toLowerCase(), "click btnok").contains("验证成功"));
    }
}
