// Stand-in for the Kingdee Cosmic platform: temporary file cache; files are kept in memory under a generated url.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.exception.KDBizException;

/**
 * Urls look like {@code tempfile/<n>/<name>}. Files do not expire (the timeout is not modelled).
 */
public class TempFileCache {

    private static final AtomicLong SEQ = new AtomicLong();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public String saveAsFullUrl(String name, byte[] data, int timeoutSeconds) {
        String url = "tempfile/" + SEQ.incrementAndGet() + "/" + name;
        files.put(url, data.clone());
        return url;
    }

    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        try (InputStream source = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return saveAsFullUrl(name, out.toByteArray(), timeoutSeconds);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Zips the files behind the urls (entry = file name, repeated names get "(n)") and caches the zip. */
    public String compress(String zipName, String[] urls, int timeoutSeconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            Set<String> names = new HashSet<>();
            for (String url : urls) {
                byte[] data = read(url);
                String name = url.substring(url.lastIndexOf('/') + 1);
                String entry = name;
                for (int n = 1; !names.add(entry); n++) {
                    entry = "(" + n + ")" + name;
                }
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(data);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return saveAsFullUrl(zipName, out.toByteArray(), timeoutSeconds);
    }

    public InputStream getInputStream(String url) {
        return new ByteArrayInputStream(read(url));
    }

    private byte[] read(String url) {
        byte[] data = url == null ? null : files.get(url);
        if (data == null) {
            throw new KDBizException("temporary file not found: " + url);
        }
        return data;
    }
}
