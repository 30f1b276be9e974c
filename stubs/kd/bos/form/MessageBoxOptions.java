// Stand-in for the Kingdee Cosmic platform: buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel
}
