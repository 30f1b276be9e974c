// Stand-in for the Kingdee Cosmic platform: access to the file service extensions.
package kd.bos.fileservice.extension;

public final class FileServiceExtFactory {

    private static final FileServiceExt ATTACH = new FileServiceExt();
    private static final FileServiceExt IMAGE = new FileServiceExt();

    private FileServiceExtFactory() {
    }

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }

    public static FileServiceExt getImageFileServiceExt() {
        return IMAGE;
    }
}
