// Stand-in for the Kingdee Cosmic platform: plain form view that records what it was told to show.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A view is registered by page id while open (parent and getViewNoPlugin look it up there); the page id is taken
 * from the show parameter or generated. invokeOperation runs the operation on the model's data entity through
 * OperationServiceHelper. What it shows, sets or runs is recorded and readable through the getters below.
 */
public class FormView implements IFormView {
    private static final Map<String, FormView> OPEN_VIEWS = new HashMap<>();

    private final FormShowParameter formShowParameter;
    private final FormDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> confirmMessages = new ArrayList<>();
    private final List<OperationResult> operationResults = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final Map<String, Boolean> visibles = new LinkedHashMap<>();
    private final Map<String, Boolean> enables = new LinkedHashMap<>();
    private OperationStatus status;
    private boolean closed;

    public FormView(FormShowParameter formShowParameter, DynamicObject dataEntity) {
        this.formShowParameter = formShowParameter;
        this.model = dataEntity == null ? null : new FormDataModel(dataEntity);
        this.status = formShowParameter.getStatus();
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        synchronized (OPEN_VIEWS) {
            OPEN_VIEWS.put(getPageId(), this);
        }
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model == null ? formShowParameter.getFormId() : model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public IFormView getParentView() {
        return getViewNoPlugin(formShowParameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        synchronized (OPEN_VIEWS) {
            return pageId == null ? null : OPEN_VIEWS.get(pageId);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(getPageId());
        }
        // The form is only recorded, not opened, and no view is built for it here, unlike the
        // platform, which shows the form on the client. So getViewNoPlugin finds it only if a test
        // constructs a view for it.
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Only the message is recorded here: the options and listener are ignored, so no confirm
        // callback ever runs in this stub, whereas the platform calls back the listener's plugin
        // once the user answers the box.
        confirmMessages.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibles.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enables.put(key, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void updateView(String key) {
        // no client to redraw: the model holds the values
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        if ("newentry".equals(operateKey) && model != null) {
            // the platform adds a row to the entry the operation is bound to in the form metadata: here the first entry
            for (IDataEntityProperty property : model.getDataEntity().getDataEntityType().getProperties()) {
                if (property instanceof EntryProp) {
                    model.createNewEntryRow(property.getName());
                    break;
                }
            }
        }
        DynamicObject[] data = model == null ? new DynamicObject[0] : new DynamicObject[] {model.getDataEntity()};
        return OperationServiceHelper.executeOperate(operateKey, getEntityId(), data, OperateOption.create());
    }

    @Override
    public void sendFormAction(IFormView view) {
        // no client: actions queued on the other view have nothing to reach
    }

    @Override
    public void close() {
        closed = true;
        synchronized (OPEN_VIEWS) {
            OPEN_VIEWS.remove(getPageId());
        }
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getConfirmMessages() {
        return confirmMessages;
    }

    public List<OperationResult> getOperationResults() {
        return operationResults;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public Map<String, Boolean> getVisibles() {
        return visibles;
    }

    public Map<String, Boolean> getEnables() {
        return enables;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public boolean isClosed() {
        return closed;
    }
}
