// Stand-in for the Kingdee Cosmic platform: file server client; files are kept in memory by path.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * One in-memory file server shared by the attachment and the image service (the code reads images through both).
 */
public class FileService {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** Stores the item's bytes under its path; an existing path is replaced unless the item asks for a new file. */
    public String upload(FileItem item) {
        if (item.getInputStream() == null) {
            throw new KDBizException("upload " + item.getPath() + ": no content");
        }
        String path = item.getPath();
        if (item.isCreateNewFileWhenExists()) {
            int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
            for (int n = 1; FILES.containsKey(path); n++) {
                path = item.getPath().substring(0, dot) + "(" + n + ")" + item.getPath().substring(dot);
            }
        }
        FILES.put(path, readAll(item.getInputStream()));
        return path;
    }

    public InputStream getInputStream(String path) {
        byte[] bytes = path == null ? null : FILES.get(path);
        if (bytes == null) {
            throw new KDBizException("file not found: " + path);
        }
        return new ByteArrayInputStream(bytes);
    }

    static byte[] readAll(InputStream in) {
        try (InputStream source = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
