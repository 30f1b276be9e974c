// Stand-in for the soecadm (cadre appointment) app SDK: standard IPublicituManageService.
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.sihc.soecadm.extpoint.IPublicituManageService;

public class PublicituManageServiceImpl implements IPublicituManageService {

    /**
     * An HTML table of the rows: a header with the row keys (in first-seen order), one line per row.
     * No rows → null (the caller then renders its own text).
     */
    @Override
    public String generatePublicituString(List<Map<String, String>> personRows) {
        if (personRows == null || personRows.isEmpty()) {
            return null;
        }
        Set<String> columns = new LinkedHashSet<>();
        personRows.forEach(row -> columns.addAll(row.keySet()));
        StringBuilder html = new StringBuilder("<table border=\"1\"><tr>");
        columns.forEach(column -> html.append("<th>").append(escape(column)).append("</th>"));
        html.append("</tr>");
        for (Map<String, String> row : personRows) {
            html.append("<tr>");
            columns.forEach(column -> html.append("<td>").append(escape(row.get(column))).append("</td>"));
            html.append("</tr>");
        }
        return html.append("</table>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
