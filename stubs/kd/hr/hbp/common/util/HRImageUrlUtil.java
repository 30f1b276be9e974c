// Stand-in for the Kingdee HR platform: full url of an image kept by the image file service.
package kd.hr.hbp.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;

/**
 * The stand-in has no image server: an image path maps to a file url under java.io.tmpdir/kd-image/, and the
 * image's bytes are published there when the image file service holds the path (otherwise the url opens to nothing,
 * as a server answers 404).
 */
public final class HRImageUrlUtil {
    private static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "kd-image");

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        File file = new File(ROOT, path.startsWith("/") ? path.substring(1) : path);
        try (InputStream image = FileServiceFactory.getImageFileService().getInputStream(path)) {
            Files.createDirectories(file.getParentFile().toPath());
            Files.copy(image, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (KDBizException notStored) {
            file.delete();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.toURI().toString();
    }
}
