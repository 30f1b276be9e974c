// Stand-in for the Kingdee Cosmic platform: print templates a user may use for a form, read from the store.
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in layout: templates are {@code bos_print_meta} rows; those with {@code formid} = the form and
 * {@code enable} = "1" are listed (the current user holds every permission). Each map has id, number, name.
 */
public class PrintTemplateService {
    public List<Map<String, Object>> getUserPermPrintTemplateList(String formId) {
        DynamicObject[] rows = new HRBaseServiceHelper("bos_print_meta").query(new QFilter[] {
                new QFilter("formid", "=", formId), new QFilter("enable", "=", "1")});
        List<Map<String, Object>> templates = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> template = new LinkedHashMap<>();
            template.put("id", row.get("id"));
            template.put("number", row.getString("number"));
            template.put("name", row.getString("name"));
            templates.add(template);
        }
        return templates;
    }
}
