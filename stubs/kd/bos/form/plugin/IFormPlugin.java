// Stand-in for the Kingdee Cosmic platform: a form plug-in.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {
    void setView(IFormView view);
}
