// Stand-in for the Kingdee Cosmic platform: attachment panels; attachments are bos_attachment rows in the store.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Row fields: fbilltype (form), finterid (bill pk as string), fattachmentpanel, fnumber (uid), ffileid (file path),
 * fattachmentname, faliasfilename, fextname, fattachmentsize, fdescription, fcreatetime, fmodifytime, fcreatemen.
 * Attachment maps: attPkId (row id), uid, name, url (file path), size, description.
 */
public final class AttachmentServiceHelper {

    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panel) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : rows(formId, new QFilter("finterid", "=", String.valueOf(pkId)), panel)) {
            attachments.add(toMap(row));
        }
        return attachments;
    }

    /** Bill pk (as string) → its attachments in the panel; bills without attachments are left out. */
    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds, String panel,
            boolean withTemp) {
        List<String> keys = new ArrayList<>(pkIds.length);
        for (Object pkId : pkIds) {
            keys.add(String.valueOf(pkId));
        }
        Map<String, List<Map<String, Object>>> attachments = new LinkedHashMap<>();
        for (DynamicObject row : rows(formId, new QFilter("finterid", "in", keys), panel)) {
            attachments.computeIfAbsent(row.getString("finterid"), k -> new ArrayList<>()).add(toMap(row));
        }
        return attachments;
    }

    public static void remove(String formId, Object pkId) {
        delete(formId, new QFilter("finterid", "=", String.valueOf(pkId)));
    }

    public static void remove(String formId, Object pkId, Object uid) {
        delete(formId, new QFilter("finterid", "=", String.valueOf(pkId)).and(new QFilter("fnumber", "=", String.valueOf(uid))));
    }

    public static void batchRemove(String formId, List<Object> pkIds) {
        List<String> keys = new ArrayList<>(pkIds.size());
        for (Object pkId : pkIds) {
            keys.add(String.valueOf(pkId));
        }
        delete(formId, new QFilter("finterid", "in", keys));
    }

    /**
     * Saves the panels' attachments (panel → list of attachment maps) to the bill. An attachment whose uid the
     * bill already has is kept as it is; a new one is stored from its url: a temporary file ("tempfile/...") is
     * copied to the attachment file service, any other url is taken as a stored file path.
     */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> panels) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        String interId = String.valueOf(pkId);
        List<DynamicObject> newRows = new ArrayList<>();
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            for (Map<String, Object> attachment : (List<Map<String, Object>>) panel.getValue()) {
                String uid = attachment.get("uid") == null ? "att-" + ID.genLongId() : String.valueOf(attachment.get("uid"));
                if (helper.isExists(new QFilter[]{new QFilter("fbilltype", "=", formId),
                        new QFilter("finterid", "=", interId), new QFilter("fnumber", "=", uid)})) {
                    continue;
                }
                newRows.add(newRow(helper, formId, interId, panel.getKey(), uid, attachment));
            }
        }
        helper.save(newRows.toArray(new DynamicObject[0]));
    }

    private static DynamicObject newRow(HRBaseServiceHelper helper, String formId, String interId, String panel,
            String uid, Map<String, Object> attachment) {
        String name = String.valueOf(attachment.get("name"));
        String url = (String) attachment.get("url");
        if (url == null) {
            throw new KDBizException("attachment " + name + " has no file");
        }
        Object size = attachment.get("size");
        if (url.startsWith("tempfile/")) {
            InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            FileItem item = new FileItem(name, formId + "/" + interId + "/" + name, in);
            item.setCreateNewFileWhenExists(true);
            url = FileServiceFactory.getAttachmentFileService().upload(item);
        }
        Date now = new Date();
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("id", ID.genLongId());
        row.set("fnumber", uid);
        row.set("fbilltype", formId);
        row.set("finterid", interId);
        row.set("fattachmentpanel", panel);
        row.set("ffileid", url);
        row.set("fattachmentname", name);
        row.set("faliasfilename", name);
        row.set("fextname", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        row.set("fattachmentsize", size);
        row.set("fdescription", attachment.get("description"));
        row.set("fcreatetime", now);
        row.set("fmodifytime", now);
        row.set("fcreatemen", RequestContext.get().getCurrUserId());
        return row;
    }

    private static DynamicObject[] rows(String formId, QFilter bills, String panel) {
        return new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(new QFilter[]{
                new QFilter("fbilltype", "=", formId), bills, new QFilter("fattachmentpanel", "=", panel)});
    }

    private static void delete(String formId, QFilter bills) {
        new HRBaseServiceHelper(ENTITY).deleteByFilter(new QFilter[]{new QFilter("fbilltype", "=", formId), bills});
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("attPkId", row.getLong("id"));
        map.put("uid", row.getString("fnumber"));
        map.put("name", row.getString("fattachmentname"));
        map.put("url", row.getString("ffileid"));
        map.put("size", row.get("fattachmentsize"));
        map.put("description", row.get("fdescription"));
        return map;
    }
}
