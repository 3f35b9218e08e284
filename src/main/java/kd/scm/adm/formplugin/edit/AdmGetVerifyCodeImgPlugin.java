/*
 * Shows an image captcha and checks the user's answer. afterBindData and the refreshcode custom
 * event each draw a new code and put it into a custom control as a base64 JPEG data URL. The
 * code's text goes into a shared app cache for 60 under "register" plus tenant id plus a random
 * token, and the view's page cache keeps that full key. Clicking btnok compares the typed text
 * with the cached one. A match removes the cache entry, returns the key to the parent view and
 * closes this view.
 */
package kd.scm.adm.formplugin.edit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.VerifyCode;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 *     生成并校验图形验证码
 * </p>
 */
public class AdmGetVerifyCodeImgPlugin extends AbstractFormPlugin {
	/**
	 * Shared across requests. Entries are stored under type plus key by setAttribute, and that sum
	 * equals the codekey string kept in the page cache.
	 */
	private static IAppCache cache = AppCache.get("SCM_ADM_LOGIN_DATA");
	private static Log logger = LogFactory.getLog(AdmGetVerifyCodeImgPlugin.class);

	@Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

		CustomControl customControl = this.getView().getControl("customcontrolap");

		Map<String, String> data = new HashMap<>();
		VerifyCode vc = new VerifyCode();
		BufferedImage bim = vc.getImage();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// If encoding fails, a notification is shown but the method goes on, sending whatever
			// bytes were written and still caching the code.
			ImageIO.write(bim, "JPEG", out);
		} catch (IOException ex) {
			logger.error("getVerifyCode", ex);
			this.getView().showTipNotification(ResManager.loadKDString("生成验证码失败，请联系系统管理员。", "AdmGetVerifyCodeImgPlugin_5", "scm-adm-formplugin", new Object[0]));
		}
		String content = Base64.encodeBase64String(out.toByteArray());
		String verifycode = vc.getText();

		// A fresh UUID per image gives each code its own cache entry, and the tenant id keeps
		// tenants' keys apart.
		final String vCodeToken = UUID.randomUUID().toString();
		final String tenantId = RequestContext.get().getTenantId();
		// The page cache value is exactly "register" + tenantId + token, which is the key
		// setAttribute builds below, so click can read the code back.
		this.getView().getPageCache().put("codekey", "register" + tenantId + vCodeToken);
		setAttribute("register", tenantId + vCodeToken, verifycode, 60);

		data.put("text",  "data:image/jpeg;base64," + content);
		customControl.setData(data);
	}

	/**
	 * Repeats the generation done in afterBindData, then clears the typed answer and redraws both
	 * controls. The previous code's cache entry is left in place until it expires.
	 */
	@Override
	public void customEvent(CustomEventArgs args) {
		if ("refreshcode".equals(args.getEventName())) {
			CustomControl customControl = this.getView().getControl("customcontrolap");

			Map<String, String> data = new HashMap<>();
			VerifyCode vc = new VerifyCode();
			BufferedImage bim = vc.getImage();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(bim, "JPEG", out);
			} catch (IOException ex) {
				logger.error("getVerifyCode", ex);
				this.getView().showTipNotification(ResManager.loadKDString("生成验证码失败，请联系系统管理员。", "AdmGetVerifyCodeImgPlugin_5", "scm-adm-formplugin", new Object[0]));
			}
			String content = Base64.encodeBase64String(out.toByteArray());
			String verifycode = vc.getText();

			final String vCodeToken = UUID.randomUUID().toString();
			final String tenantId = RequestContext.get().getTenantId();
			this.getView().getPageCache().put("codekey", "register" + tenantId + vCodeToken);
			setAttribute("register", tenantId + vCodeToken, verifycode, 60);

			data.put("text",  "data:image/jpeg;base64," + content);
			customControl.setData(data);

			this.getModel().setValue("verifycode",null);
			this.getView().updateView("verifycode");
			this.getView().updateView("customcontrolap");
		}
	}

	/**
	 * Joins type and key with no separator and passes the timeout straight to the cache put.
	 */
	public static void setAttribute(String type, String key, String value, int timeout) {
		cache.put(type + key, value, timeout);
	}

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		Button button = this.getView().getControl("btnok");
		button.addClickListener(this);
		Label label = this.getView().getControl("refreshimg");
		label.addClickListener(this);
	}

	/**
	 * The event is cast to BeforeClickEvent, and the clicked control's key is read from its var
	 * map entry "source.key".
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Object key = ((BeforeClickEvent) evt).getVarMap().get("source.key");
		if ("refreshimg".equals(key)) {
			// The refresh label only clears the answer and updates the view; new images come from
			// the refreshcode custom event.
			this.getModel().setValue("verifycode",null);
			this.getView().updateView();
		} else if ("btnok".equals(key)) {

			String codekey = this.getView().getPageCache().get("codekey");
			Object verifycode = this.getModel().getValue("verifycode");
			String cacheverifycode = cache.get(codekey, String.class);
			// A blank cached value means the entry expired or was already used up by a correct
			// answer.
			if (StringUtils.isBlank(cacheverifycode)) {
				this.getModel().setValue("verifycode",null);
				this.getView().showTipNotification(ResManager.loadKDString("图形验证码已过期，请点击重新生成验证码。", "AdmGetVerifyCodeImgPlugin_2", "scm-adm-formplugin", new Object[0]));
			} else {
				if (Objects.isNull(verifycode) || StringUtils.isBlank(verifycode.toString())) {
					this.getView().showTipNotification(ResManager.loadKDString("请输入图形验证码。", "AdmGetVerifyCodeImgPlugin_1", "scm-adm-formplugin", new Object[0]));
				} else {
					// The comparison ignores case, so "aB3d" matches "AB3D". Removing the entry
					// makes each code single use before the key is handed to the parent.
					if (cacheverifycode.equalsIgnoreCase(verifycode.toString())) {
						cache.remove(codekey);
						this.getView().returnDataToParent(codekey);
						this.getView().showTipNotification(ResManager.loadKDString("验证成功。", "AdmGetVerifyCodeImgPlugin_3",
								"scm-adm-formplugin", new Object[0]));
						this.getView().close();
					} else {
						// A wrong answer keeps the cache entry, so the user can retry against the
						// same image until it expires.
						this.getView().showTipNotification(ResManager.loadKDString("图形验证码错误，请重新输入。", "AdmGetVerifyCodeImgPlugin_4",
								"scm-adm-formplugin", new Object[0]));
						this.getModel().setValue("verifycode",null);
						this.getView().updateView();
					}
				}
			}
		}


	}
}
