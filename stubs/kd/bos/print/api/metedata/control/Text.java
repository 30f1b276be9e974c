// Stand-in for the Kingdee Cosmic platform: a text control of a print template.
package kd.bos.print.api.metedata.control;

import kd.bos.dataentity.entity.LocaleString;

public class Text extends Control {
    private final String viewText;
    private final LocaleString bindText;

    public Text(String viewText, LocaleString bindText) {
        this.viewText = viewText;
        this.bindText = bindText;
    }

    public String getViewText() {
        return viewText;
    }

    public LocaleString getBindText() {
        return bindText;
    }
}
