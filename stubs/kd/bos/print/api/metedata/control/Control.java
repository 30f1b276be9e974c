// Stand-in for the Kingdee Cosmic platform: a control of a print template page.
package kd.bos.print.api.metedata.control;

public class Control {
}
