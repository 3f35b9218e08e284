// Stand-in for the host form runtime: a shown form.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    IPageCache getPageCache();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    IFormView getParentView();

    void openUrl(String url);

    OperationResult invokeOperation(String operateKey);

    String getEntityId();

    <T extends Control> T getControl(String key);
}
