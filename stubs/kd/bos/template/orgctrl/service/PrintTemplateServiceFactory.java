// Stand-in for the Kingdee Cosmic platform: access to the print template service.
package kd.bos.template.orgctrl.service;

public final class PrintTemplateServiceFactory {
    private static final PrintTemplateService SERVICE = new PrintTemplateService();

    private PrintTemplateServiceFactory() {
    }

    public static PrintTemplateService getService() {
        return SERVICE;
    }
}
