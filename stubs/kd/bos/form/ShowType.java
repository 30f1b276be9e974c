// Stand-in for the Kingdee Cosmic platform: how a shown form is opened.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
