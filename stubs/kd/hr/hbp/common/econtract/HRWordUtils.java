// Stand-in for the Kingdee HR platform: Word template helpers.
package kd.hr.hbp.common.econtract;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HRWordUtils {
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{[^{}]*}");

    private HRWordUtils() {
    }

    /** Every "${...}" keyword of the text, in order of first appearance. */
    public static Set<String> getAllKeywords(StringBuffer text) {
        Set<String> keywords = new LinkedHashSet<>();
        Matcher matcher = KEYWORD.matcher(text);
        while (matcher.find()) {
            keywords.add(matcher.group());
        }
        return keywords;
    }
}
