package kd.scm.adm.common;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.control.Html;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.message.MessageServiceHelper;

/**
 * Verification codes of the login and registration pages: sending, resending and checking.
 */
public final class AdmCommonUtils {
    /** Seconds a sent code stays valid. */
    public static final int CODE_EXPIRE_SECONDS = 300;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AdmCommonUtils() {
    }

    /**
     * The progress bar counts down until a new code may be requested: each progress event writes the
     * seconds left into the html panel; when none are left the bar stops, and the button shows again.
     */
    public static void addOnProgressListener(AbstractFormPlugin plugin, String progressKey, String buttonKey, String htmlKey) {
        ProgressBar bar = plugin.getView().getControl(progressKey);
        bar.addProgressListener(evt -> {
            String sent = plugin.getView().getPageCache().get("verifycodetime");
            long left = StringUtils.isBlank(sent) ? 0 : CODE_EXPIRE_SECONDS - (System.currentTimeMillis() - Long.parseLong(sent)) / 1000;
            if (left > 0) {
                evt.setProgress((int) ((CODE_EXPIRE_SECONDS - left) * 100 / CODE_EXPIRE_SECONDS));
                Html html = plugin.getView().getControl(htmlKey);
                html.setContent(ResManager.loadKDString("{0}秒后可重新获取", "AdmCommonUtils_7", "scm-adm-common", left));
            } else {
                bar.stop();
                plugin.getView().setVisible(Boolean.FALSE, progressKey, htmlKey);
                plugin.getView().setVisible(Boolean.TRUE, buttonKey);
            }
        });
    }

    /** A new code may be sent only when no earlier code for the account is still valid. */
    public static Map<String, Object> getMsgValid(String number, IAppCache cache) {
        Map<String, Object> result = new HashMap<>(2);
        boolean free = StringUtils.isBlank(cache.get(number, String.class));
        result.put("success", free);
        result.put("msg", free ? "" : ResManager.loadKDString("验证码已发送，请勿重复获取。", "AdmCommonUtils_0", "scm-adm-common"));
        return result;
    }

    /** Sends a new code to the account of the page's "number" field and keeps it in the cache until it expires. */
    public static void getMsg(AbstractFormPlugin plugin, IAppCache cache, String scene) {
        String number = String.valueOf(plugin.getView().getModel().getValue("number")).trim();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        cache.put(number, code, CODE_EXPIRE_SECONDS);
        // The pages look a "+86" account up without its prefix.
        cache.put(withoutCountryCode(number), code, CODE_EXPIRE_SECONDS);
        String text = ResManager.loadKDString("您正在进行{0}操作，验证码为：{1}，{2}分钟内有效。", "AdmCommonUtils_1", "scm-adm-common",
                scene, code, CODE_EXPIRE_SECONDS / 60);
        if (StringUtils.isEmail(number)) {
            MessageServiceHelper.sendMail(number, ResManager.loadKDString("验证码", "AdmCommonUtils_2", "scm-adm-common"), text);
        } else {
            MessageServiceHelper.sendSms(number, text);
        }
        plugin.getView().getPageCache().put("verifycodeaccept", number);
        plugin.getView().getPageCache().put("verifycodetime", String.valueOf(System.currentTimeMillis()));
        plugin.getView().setVisible(Boolean.FALSE, "getmsg");
        plugin.getView().setVisible(Boolean.TRUE, "htmlap", "progressbarap");
        ((ProgressBar) plugin.getView().getControl("progressbarap")).start();
        plugin.getView().showSuccessNotification(ResManager.loadKDString("验证码已发送。", "AdmCommonUtils_3", "scm-adm-common"));
    }

    /**
     * The last 11 characters of a "+86" account, with or without a separator after the prefix; for
     * example "+8613800001111" and "+86-13800001111" become "13800001111". Other accounts stay as they are.
     */
    public static String withoutCountryCode(String number) {
        return number.contains("+86") && number.length() >= 14 ? number.substring(number.length() - 11) : number;
    }

    /** The error text of a typed code against the sent one, or "" when it matches. */
    public static String validateVerycode(String sent, String typed) {
        if (StringUtils.isBlank(typed)) {
            return ResManager.loadKDString("请输入验证码。", "AdmCommonUtils_4", "scm-adm-common");
        }
        if (StringUtils.isBlank(sent)) {
            return ResManager.loadKDString("验证码已失效，请重新获取。", "AdmCommonUtils_5", "scm-adm-common");
        }
        return sent.equals(typed.trim()) ? "" : ResManager.loadKDString("验证码错误。", "AdmCommonUtils_6", "scm-adm-common");
    }
}
