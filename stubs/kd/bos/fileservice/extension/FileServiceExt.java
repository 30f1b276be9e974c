// Stand-in for the Kingdee Cosmic platform: file service extension resolving download urls to stored paths.
package kd.bos.fileservice.extension;

public class FileServiceExt {

    /** The stand-in hands out stored paths as urls, so the real path is the url itself. */
    public String getRealPath(String url) {
        return url;
    }
}
