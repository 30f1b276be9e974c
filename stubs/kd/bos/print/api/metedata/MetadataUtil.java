// Stand-in for the Kingdee Cosmic platform: reads print template metadata from the store.
package kd.bos.print.api.metedata;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Stand-in layout: a template is a {@code bos_print_meta} row (id = template id) with an entry {@code controls};
 * each control row holds {@code page} (int, pages ordered by it), {@code type} ("Text" for text controls),
 * {@code viewtext} and {@code bindtext}.
 */
public final class MetadataUtil {
    private MetadataUtil() {
    }

    public static PrintMetadata getMetadata(String printTemplateId) {
        DynamicObject meta = new HRBaseServiceHelper("bos_print_meta").loadDynamicObject(
                new QFilter("id", "=", printTemplateId));
        if (meta == null) {
            throw new KDBizException("print template not found: " + printTemplateId);
        }
        TreeMap<Integer, List<Control>> pages = new TreeMap<>();
        for (DynamicObject row : meta.getDynamicObjectCollection("controls")) {
            Control control = "Text".equals(row.getString("type"))
                    ? new Text(row.getString("viewtext"), new LocaleString(row.getString("bindtext")))
                    : new Control();
            pages.computeIfAbsent(row.getInt("page"), page -> new ArrayList<>()).add(control);
        }
        return new PrintMetadata(new ArrayList<>(pages.values()));
    }
}
