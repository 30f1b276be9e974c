// Stand-in for the Kingdee Cosmic platform: attachment service settings.
package kd.bos.service.attachment;

public class AttachmentServiceImpl {

    /** The stand-in file service stores plain (unencrypted) paths. */
    public boolean isEncrptyPath() {
        return false;
    }
}
