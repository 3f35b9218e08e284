// Stand-in for the host form runtime: a shown list.
package kd.bos.list;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    IDataModel getListModel();
}
