/*
 * Provides static file helpers for a camera pipeline. They write image buffers, byte arrays and
 * strings to files, dump debug images into a fixed directory, look up extensions and build names
 * that do not collide, create files and directories with group-only POSIX permissions, delete
 * trees and copy data into content URIs. Many writers create the parent directory through
 * makeDirectory before opening the file. Many methods log a failure and return false, null or
 * nothing, while the Path-based create, move and regenerate helpers and the URI savers throw
 * instead. The secure working directories are fixed paths chosen once, at class load, from the
 * current user id.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.util.Size;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.sdk.SemCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds only static members; the only shared state is the constant paths and permission sets
 * below.
 */
public class FileUtils {

    public static final String BITMAP_FILE_EXTENSION = ".bmp";
    public static final String DNG_FILE_EXTENSION = ".dng";
    public static final String HEIC_FILE_EXTENSION = ".heic";
    public static final String JPEG_FILE_EXTENSION = ".jpg";
    public static final String JSON_FILE_EXTENSION = ".json";
    public static final String NV21_FILE_EXTENSION = ".nv21";
    public static final String RAW_FILE_EXTENSION = ".raw";
    public static final String TEMP_FILE_EXTENSION = ".tmp";
    public static final String PPP_THREAD_ID_FILE_NAME_FORMAT = "PPP_%d";
    public static final String TEMP_FILE_DIRECTORY_NAME_FORMAT = "%s_%d";
    public static final String TEMP_FILE_NAME_FORMAT = "%s_input_%d.tmp";
    public static final String CACHE_TEMP_FILE_DIRECTORY_NAME = "post_process_temp";
    private static final CLog.Tag TAG = new CLog.Tag("FileUtils");
    /**
     * Every dumpToFile and dumpStringToFile call writes under this fixed absolute directory and
     * creates it on demand.
     */
    private static final String DUMP_DIRECTORY = "/data/user/0/com.sec.android.app.camera/files/.dump";
    /**
     * When the current user id equals this value, the secure root below switches to the
     * maintenance path.
     */
    private static final int MAINTENANCE_MODE_USER = 77;

    private static final Path DATA_SEC = Paths.get("/data/sec");
    private static final Path DATA_SEC_MAINTENANCE = Paths.get("/data/sec_maintenance");
    private static final Path DATA_VENDOR = Paths.get("/data/vendor");

    /**
     * Evaluated once at class initialization, so a later user switch does not change it. The log,
     * camera, native and gppm paths below are built from it by string concatenation, e.g.
     * /data/sec/camera/native/gppm for the non-maintenance root.
     */
    public static final Path ROOT_SECURE_DIRECTORY_PATH =
            SemWrapper.semGetCurrentUser() == MAINTENANCE_MODE_USER ? DATA_SEC_MAINTENANCE : DATA_SEC;
    public static final Path SECURE_LOG_DIRECTORY_PATH =
            Paths.get(ROOT_SECURE_DIRECTORY_PATH + "/log");
    /**
     * Built from /data/vendor rather than from the secure root, so it is the same for the
     * maintenance user.
     */
    public static final Path SECURE_VENDOR_PPP_TID_DIRECTORY_PATH =
            Paths.get(DATA_VENDOR + "/postprocess/native");
    public static final Path SECURE_CAMERA_DIRECTORY_PATH =
            Paths.get(ROOT_SECURE_DIRECTORY_PATH + "/camera");
    public static final Path SECURE_PPP_DIRECTORY_PATH =
            Paths.get(SECURE_CAMERA_DIRECTORY_PATH + "/native");
    public static final Path SECURE_GPPM_DIRECTORY_PATH =
            Paths.get(SECURE_PPP_DIRECTORY_PATH + "/gppm");

    /**
     * Owner and group get full access and others get none; applied to directories this class
     * creates.
     */
    private static final Set<PosixFilePermission> DIRECTORY_PERMISSION =
            PosixFilePermissions.fromString("rwxrwx---");
    /**
     * Owner and group may read and write, and others have no access; this is the default for files
     * created here.
     */
    private static final Set<PosixFilePermission> FILE_PERMISSION =
            PosixFilePermissions.fromString("rw-rw----");

    /**
     * Strips from the last dot onward, so "a.b.jpg" gives "a.b". A name without a dot comes back
     * unchanged, and ".tmp" becomes empty.
     */
    public static String getFileNameWithoutExtension(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        if (dotIndex != -1) {
            return filename.substring(0, dotIndex);
        }
        return filename;
    }

    /**
     * Copies the image's bytes into dst through a file channel and truncates any existing file.
     * Returns false on null input or an I/O error. The result of makeDirectory is ignored, so a
     * missing parent shows up as a FileOutputStream failure.
     */
    public static boolean saveToFile(Image image, File dst, boolean makeParentDirectory) {
        if (image == null || dst == null) {
            return false;
        }
        ByteBuffer byteBuffer = NativeUtils.getByteBufferfromImage(image);
        if (makeParentDirectory) {
            makeDirectory(dst.getParent());
        }
        try (FileOutputStream fos = new FileOutputStream(dst);
             FileChannel fc = fos.getChannel()) {
            // Rewinding makes the write start at position 0 even if the buffer was already read,
            // so everything up to the limit lands in the file.
            byteBuffer.rewind();
            fc.write(byteBuffer);
        } catch (IOException e) {
            CLog.e(TAG, "saveToFile fail - " + e);
            return false;
        }
        return true;
    }

    /**
     * Same contract as the Image overload, but the array is written directly; an empty array gives
     * an empty file.
     */
    public static boolean saveToFile(byte[] data, File dst, boolean makeParentDirectory) {
        if (data == null || dst == null) {
            return false;
        }
        if (makeParentDirectory) {
            makeDirectory(dst.getParent());
        }
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            fos.write(data);
        } catch (IOException e) {
            CLog.e(TAG, "saveToFile fail - " + e);
            return false;
        }
        return true;
    }

    /**
     * Hands the write to directBuffer.get(dst); any exception from it, not only I/O errors, is
     * logged and turned into false.
     */
    public static boolean saveToFile(DirectBuffer directBuffer, File dst, boolean makeParentDirectory) {
        if (directBuffer == null || dst == null) {
            return false;
        }
        if (makeParentDirectory) {
            makeDirectory(dst.getParent());
        }
        try {
            directBuffer.get(dst);
        } catch (Exception e) {
            CLog.e(TAG, "saveToFile fail - " + e);
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless capture dumps are enabled. The name is prefix_WIDTHxHEIGHT_timestamp
     * plus .jpg for JPEG or JPEG_R and .nv21 for any other format. For example "cap", 4000x3000,
     * 123 and JPEG give "cap_4000x3000_123.jpg", and a null size gives "cap__123.jpg".
     */
    public static void dumpImageIfEnabled(ByteBuffer byteBuffer, String dumpFileName, ImageInfo imageInfo) {
        if (isDumpCaptureImageEnabled()) {
            dumpFileName = String.format(Locale.UK, "%s_%s_%d%s",
                    dumpFileName,
                    getSizeString(imageInfo.getSize()),
                    imageInfo.getTimestamp(),
                    (imageInfo.getFormat() == ImgFormat.JPEG || imageInfo.getFormat() == ImgFormat.JPEG_R)
                        ? JPEG_FILE_EXTENSION
                        : NV21_FILE_EXTENSION);
            // The dump writes from the buffer's current position and advances it, and this
            // overload does not rewind afterwards.
            dumpToFile(byteBuffer, dumpFileName);
        }
    }

    /**
     * Unlike the other overloads, this one takes its extension from getImageFileExtension, so HEIC
     * and RAW formats get their own suffixes, and it skips a null buffer.
     */
    public static void dumpImageIfEnabled(ImageBuffer imageBuffer, String dumpFileName) {
        if (isDumpCaptureImageEnabled() && imageBuffer != null) {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            dumpFileName = String.format(Locale.UK, "%s_%s_%d%s",
                    dumpFileName,
                    getSizeString(imageInfo.getSize()),
                    imageInfo.getTimestamp(),
                    getImageFileExtension(imageInfo.getFormat()));
            dumpToFile(imageBuffer, dumpFileName);
            // Resets the position to 0 after the dump so the caller can read the buffer again from
            // the start.
            imageBuffer.rewind();
        }
    }

    /**
     * Same naming as the ByteBuffer overload, but the DirectBuffer dump adds a (n) counter instead
     * of overwriting an existing dump with that name.
     */
    public static void dumpImageIfEnabled(DirectBuffer directBuffer, String dumpFileName, ImageInfo imageInfo) {
        if (isDumpCaptureImageEnabled()) {
            dumpFileName = String.format(Locale.UK, "%s_%s_%d%s",
                    dumpFileName,
                    getSizeString(imageInfo.getSize()),
                    imageInfo.getTimestamp(),
                    (imageInfo.getFormat() == ImgFormat.JPEG || imageInfo.getFormat() == ImgFormat.JPEG_R)
                        ? JPEG_FILE_EXTENSION
                        : NV21_FILE_EXTENSION);

            dumpToFile(directBuffer, dumpFileName);
        }
    }

    public static void dumpImageIfEnabled(byte[] byteBuffer, String dumpFileName, ImageInfo imageInfo) {
        if (isDumpCaptureImageEnabled()) {
            dumpFileName = String.format(Locale.UK, "%s_%s_%d%s",
                    dumpFileName,
                    getSizeString(imageInfo.getSize()),
                    imageInfo.getTimestamp(),
                    (imageInfo.getFormat() == ImgFormat.JPEG || imageInfo.getFormat() == ImgFormat.JPEG_R)
                        ? JPEG_FILE_EXTENSION
                        : NV21_FILE_EXTENSION);
            dumpToFile(byteBuffer, dumpFileName);
        }
    }

    /**
     * Writes from the buffer's current position to its limit and overwrites a file with the same
     * name; errors are only logged.
     */
    public static void dumpToFile(ByteBuffer byteBuffer, String fileName) {
        if (byteBuffer == null || fileName == null) {
            return;
        }
        makeDirectory(DUMP_DIRECTORY);
        File dst = new File(DUMP_DIRECTORY, fileName);
        try (FileOutputStream fos = new FileOutputStream(dst);
             FileChannel fc = fos.getChannel()) {
            fc.write(byteBuffer);
        } catch (IOException e) {
            CLog.e(TAG, "dumpToFile fail - " + e);
        }
    }

    public static void dumpToFile(byte[] byteBuffer, String fileName) {
        if (byteBuffer == null || fileName == null) {
            return;
        }
        makeDirectory(DUMP_DIRECTORY);
        File dst = new File(DUMP_DIRECTORY, fileName);
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            fos.write(byteBuffer);
        } catch (IOException e) {
            CLog.e(TAG, "dumpToFile fail - " + e);
        }
    }

    public static void dumpToFile(DirectBuffer directBuffer, String fileName) {
        if (directBuffer == null || fileName == null) {
            return;
        }
        makeDirectory(DUMP_DIRECTORY);
        // Only this dump variant avoids overwriting, by asking regenerateFileName for a name that
        // is not yet present.
        File dst = new File(DUMP_DIRECTORY, regenerateFileName(DUMP_DIRECTORY, fileName));
        try {
            directBuffer.get(dst);
        } catch (Exception e) {
            CLog.e(TAG, "dumpToFile fail - " + e);
        }
    }

    /**
     * Formats the size as WIDTHxHEIGHT, e.g. 1920x1080, or as an empty string when the size is
     * null.
     */
    private static String getSizeString(Size size) {
        return Optional.ofNullable(size)
                .map(size1 -> size1.getWidth() + "x" + size1.getHeight())
                .orElse("");
    }

    /**
     * Maps a format to the dump-file suffix. JPEG, JPEG_R and every unlisted format fall through
     * to .jpg, and FLEX_RGB_888 maps to .dng. A null format throws NullPointerException from the
     * switch.
     */
    public static String getImageFileExtension(ImgFormat format) {
        switch (format) {
            case HEIC:
            case HEIC_R:
                return HEIC_FILE_EXTENSION;
            case RAW10:
            case RAW12:
            case RAW_SENSOR:
                return RAW_FILE_EXTENSION;
            case NV21:
            case YUV_420_888:
                return NV21_FILE_EXTENSION;
            case FLEX_RGB_888:
                return DNG_FILE_EXTENSION;
            default:
                return JPEG_FILE_EXTENSION;
        }
    }

    /**
     * Unlike getImageFileExtension, this returns null for formats that are not encoded outputs,
     * such as NV21 or RAW10, so callers must check for null. RAW_SENSOR maps to .dng here but to
     * .raw there.
     */
    public static String getEncodedFormatExtension(ImgFormat format) {
        switch (format) {
            case HEIC:
            case HEIC_R:
                return HEIC_FILE_EXTENSION;
            case JPEG:
            case JPEG_R:
                return JPEG_FILE_EXTENSION;
            case RAW_SENSOR:
            case FLEX_RGB_888:
                return DNG_FILE_EXTENSION;
            default:
                return null;
        }
    }

    /**
     * Searches for the first free name by putting a counter before the last dot. If "a.jpg" exists
     * it tries "a(0).jpg", then "a(1).jpg", and a name without a dot becomes "a(0)". Every
     * candidate is built from the original name, so counters never stack. The existence check and
     * the later file creation are separate steps.
     */
    private static String regenerateFileName(String dirPath, String fileName) {
        if (dirPath == null || fileName == null) {
            return null;
        }
        int extensionIndex = fileName.lastIndexOf('.');
        String candidateFileName = fileName;
        int collisionCounter = 0;
        while (new File(dirPath, candidateFileName).exists()) {
            if (extensionIndex < 0) {
                candidateFileName = fileName + "(" + collisionCounter + ")";
            } else {
                candidateFileName = fileName.substring(0, extensionIndex) + "(" + collisionCounter + ")" + fileName.substring(extensionIndex);
            }
            collisionCounter++;
        }
        return candidateFileName;
    }

    /**
     * Overwriting variant: an existing dst is deleted and recreated empty.
     */
    public static File createFile(File dst) {
        return createFile(dst, true);
    }

    /**
     * Returns dst, or null on null input or failure. With overwrite set and an existing file, the
     * file is deleted and recreated empty. Otherwise the parent is created if needed, and
     * createNewFile creates dst only when it is missing. An existing file with overwrite false is
     * returned untouched, with its contents and mode.
     */
    public static File createFile(File dst, boolean overwrite) {
        if (dst == null) {
            return null;
        }
        try {
            if (dst.exists() && overwrite) {
                dst.delete();
            } else {
                File parentDir = dst.getParentFile();
                // A bare relative name such as new File("x") has no parent and is rejected here.
                if (parentDir == null) {
                    CLog.e(TAG, "createFile fail - can't find parentDir");
                    return null;
                }
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        CLog.e(TAG, "createFile fail - can't create parentDir : " + parentDir.getName());
                        return null;
                    }
                    // A permission failure does not fail the call; the directory stays usable with
                    // the default mode.
                    try {
                        Files.setPosixFilePermissions(parentDir.toPath(), DIRECTORY_PERMISSION);
                    } catch (Exception e) {
                        CLog.e(TAG, "createFile - setPosixFilePermissions is failed. Ignorable: " + e);
                    }
                }
            }
            // FILE_PERMISSION is applied only when this call actually created the file, so a file
            // that already existed keeps its mode.
            if (dst.createNewFile()) {
                try {
                    Files.setPosixFilePermissions(dst.toPath(), FILE_PERMISSION);
                } catch (Exception e) {
                    CLog.e(TAG, "createFile - setPosixFilePermissions is failed. Ignorable: " + e);
                }
            }
        } catch (Exception e) {
            CLog.e(TAG, "createFile fail(" + dst.getAbsolutePath() + ") - " + e);
            e.printStackTrace();
            return null;
        }
        return dst;
    }

    /**
     * Capture dumping is on only when the debug value is "T" or "t"; any other value disables it.
     */
    public static boolean isDumpCaptureImageEnabled() {
        String enabled = DebugUtils.DebugMode.CAMERA_CAPTURE_DUMP.getDebugValue();
        return enabled.equals("T") || enabled.equals("t");
    }

    public static boolean isDumpPreviewImageEnabled() {
        String enabled = DebugUtils.DebugMode.CAMERA_PREVIEW_DUMP.getDebugValue();
        return enabled.equals("T") || enabled.equals("t");
    }

    /**
     * Returns true when the path already exists or mkdirs created it, and false for null or a
     * failed mkdirs. Only the innermost directory gets DIRECTORY_PERMISSION; any intermediate
     * directories that mkdirs creates keep the default mode.
     */
    public static boolean makeDirectory(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dst = new File(dirPath);
        boolean result = true;
        if (!dst.exists()) {
            result = dst.mkdirs();
            if (result) {
                try {
                    Files.setPosixFilePermissions(dst.toPath(), DIRECTORY_PERMISSION);
                } catch (Exception e) {
                    CLog.e(TAG, "makeDirectory - setPosixFilePermissions is failed. Ignorable: " + e);
                }
            }
        }
        return result;
    }

    /**
     * Asks the storage service to move src to dst, with the destination given first. Because Error
     * is caught as well as Exception, even linkage errors from the call come back as false instead
     * of propagating.
     */
    public static boolean moveOnVold(Context context, String dst, String src) {
        boolean result = false;
        try {
            StorageManager storageManager = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            result = SemCompat.moveFileAtData(storageManager, dst, src);
        } catch (Exception | Error e) {
            CLog.e(TAG, "moveOnVold is failed : " + e);
        }
        return result;
    }

    /**
     * Returns the suffix from the last dot, e.g. ".jpg" for photo.jpg, or "." when there is no
     * dot. The String overload below returns the whole name in that case.
     */
    public static String getFileExtension(Path path) {
        String fileName = path.getFileName().toString();
        int index = fileName.lastIndexOf('.');
        return (index >= 0) ? fileName.substring(index) : ".";
    }

    /**
     * "a.tar.gz" gives ".gz". With no dot the whole input comes back, so callers must test for a
     * dot first, as regenerateFileNameIfExists does.
     */
    public static String getFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(".");
        return (dotIndex != -1) ? fileName.substring(dotIndex) : fileName;
    }

    /**
     * Returns the part before the last dot only when that dot comes after the first character.
     * "photo.jpg" gives "photo", while "photo" or ".hidden" give the first default name, or ""
     * when none is passed.
     */
    public static String getFileName(Path path, String... defaultNames) {
        String fileName = path.getFileName().toString();
        int index = fileName.lastIndexOf('.');
        return (index > 0) ? fileName.substring(0, index)
                : ((defaultNames.length > 0) ? defaultNames[0] : "");
    }

    /**
     * dst must contain a slash, or the substring call throws. While the path exists, it tries
     * base(n)ext with n counting from 0, so "/d/a.jpg" becomes "/d/a(0).jpg", then "/d/a(1).jpg".
     * Returns dst itself when that path is free, and creates nothing.
     */
    public static String regenerateFileNameIfExists(String dst) {
        int lastIndex = dst.lastIndexOf("/");
        String dirPath = dst.substring(0, lastIndex);
        String fileName = dst.substring(lastIndex + 1);
        CLog.d(TAG, "regenerateFileNameIfExists : directory : " + dirPath + ", fileName : " + fileName);
        File extendFile = new File(dst);
        String newName = dst;
        int count = 0;
        while (extendFile.exists()) {
            String baseFileName = getFileNameWithoutExtension(fileName);
            // The dot test stops a dotless name from being appended again as its own extension,
            // since getFileExtension(String) returns the whole name in that case.
            String fileType = (fileName.lastIndexOf('.') < 0) ? "" : getFileExtension(fileName);
            String tempNewName = baseFileName + "(" + (count++) + ")" + fileType;
            newName = dirPath + "/" + tempNewName;
            CLog.i(TAG, "New file name created : " + tempNewName);
            extendFile = new File(newName);
            // Any failure to set permissions on a candidate, including one that does not exist
            // yet, is logged and ignored.
            try {
                Files.setPosixFilePermissions(Paths.get(newName), FILE_PERMISSION);
            } catch (Exception e) {
                CLog.e(TAG, "regenerateFileNameIfExists - setPosixFilePermissions is failed. Ignorable: " + e);
            }
        }
        return newName;
    }

    /**
     * Creates the file in one atomic step and applies the first permission string if given, e.g.
     * "rw-r-----", or FILE_PERMISSION otherwise; further strings are ignored. An existing file is
     * returned with its permissions unchanged, and other I/O errors are rethrown. A malformed
     * permission string throws IllegalArgumentException before anything is created.
     */
    public static Path createFile(Path filePath, String... permissions) throws IOException {
        Set<PosixFilePermission> pfp = FILE_PERMISSION;
        if (permissions.length > 0) {
            pfp = PosixFilePermissions.fromString(permissions[0]);
        }

        try {
            Files.createFile(filePath);
        } catch (FileAlreadyExistsException e) {
            return filePath;
        } catch (Exception e) {
            CLog.e(TAG, "createFile is failed : " + e);
            throw e;
        }

        try {
            Files.setPosixFilePermissions(filePath, pfp);
        } catch (Exception e) {
            CLog.e(TAG, "createFile - setPosixFilePermissions is failed. Ignorable: " + e);
        }

        return filePath;
    }

    /**
     * Creates the directory and any missing parents, then applies the permission set to the last
     * element only. Files.createDirectories also succeeds when the directory already exists, so in
     * that case its permissions are reset as well.
     */
    public static Path createDirectories(Path dirPath, String... permissions) throws IOException {
        Set<PosixFilePermission> pfp = DIRECTORY_PERMISSION;
        if (permissions.length > 0) {
            pfp = PosixFilePermissions.fromString(permissions[0]);
        }

        try {
            Files.createDirectories(dirPath);
        } catch (FileAlreadyExistsException e) {
            return dirPath;
        } catch (Exception e) {
            CLog.e(TAG, "createFile is failed : " + e);
            throw e;
        }

        try {
            Files.setPosixFilePermissions(dirPath, pfp);
        } catch (Exception e) {
            CLog.e(TAG, "createDirectories - setPosixFilePermissions is failed. Ignorable: " + e);
        }

        return dirPath;
    }

    /**
     * Rejects null paths with IllegalArgumentException. When createDirectory is set, the
     * destination's parent is created first. Without REPLACE_EXISTING in options, an existing
     * destination makes Files.move throw.
     */
    public static Path moveFile(Path srcPath, Path dstPath, boolean createDirectory, CopyOption... options) throws IOException {
        if (srcPath == null || dstPath == null) {
            throw new IllegalArgumentException();
        }
        Path dstDir = dstPath.getParent();
        if (createDirectory) {
            makeDirectory(dstDir.toString());
        }
        return Files.move(srcPath, dstPath, options);
    }

    /**
     * Deletes each non-null path on its own. A missing file is not an error, and a failure such as
     * a non-empty directory is logged so the remaining paths are still processed.
     */
    public static void deleteFiles(Path... filePaths) {
        if (filePaths == null) {
            return;
        }

        for (Path filePath : filePaths) {
            if (filePath != null) {
                try {
                    Files.deleteIfExists(filePath);
                } catch (Exception e) {
                    CLog.w(TAG, "deleteFiles is failed : " + e);
                }
            }
        }
    }

    /**
     * Removes a whole tree. Files.walk lists parents before their children, and reverse ordering
     * puts each child first, so /d, /d/a, /d/a/f become /d/a/f, /d/a, /d and each directory is
     * empty when deleted. Passing true skips the first walked entry, dirPath itself, which empties
     * it but keeps it.
     */
    public static void deleteDirectory(Path dirPath, Boolean... skipBaseDir) {
        try {
            if (!Files.exists(dirPath) || !Files.isDirectory(dirPath)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(dirPath)) {
                Stream<Path> pathStream = walk;
                if (skipBaseDir.length > 0 && skipBaseDir[0]) {
                    pathStream = pathStream.skip(1);
                }
                pathStream.sorted(Comparator.reverseOrder())
                        .forEach(path -> deleteFiles(path));
            }
        } catch (Exception e) {
            CLog.w(TAG, "deleteDirectory is failed : " + e);
        }
    }

    /**
     * Walks one level only, skips dirPath itself and deletes each child directory recursively;
     * regular files directly inside dirPath are kept.
     */
    public static void deleteSubDirectories(Path dirPath) {
        try {
            if (!Files.exists(dirPath) || !Files.isDirectory(dirPath)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(dirPath, 1)) {
                walk.skip(1)
                        .filter(o -> o.toFile().isDirectory())
                        .forEach(o -> deleteDirectory(o));
            }
        } catch (Exception e) {
            CLog.w(TAG, "deleteSubDirectories is failed : " + e);
        }
    }

    /**
     * Logs the owner, group, permissions and ACL entries of four secure directories; the gppm and
     * vendor paths are not included.
     */
    public static void dumpWorkingFolderStatus() {
        CLog.i(TAG, "Dump internal working folder status...");
        dumpFileStatusInternal(ROOT_SECURE_DIRECTORY_PATH);
        dumpFileStatusInternal(SECURE_LOG_DIRECTORY_PATH);
        dumpFileStatusInternal(SECURE_CAMERA_DIRECTORY_PATH);
        dumpFileStatusInternal(SECURE_PPP_DIRECTORY_PATH);
    }

    // Internal function.
    private static void dumpFileStatusInternal(Path directory) {
        ConditionChecker.checkNotNull(directory);

        try {
            // A view is null when the file system does not support it, and the Optional then skips
            // that part. A read failure inside a view is only logged.
            PosixFileAttributeView posixFileAttributeView =
                    Files.getFileAttributeView(directory, PosixFileAttributeView.class);
            AclFileAttributeView aclFileAttributeView =
                    Files.getFileAttributeView(directory, AclFileAttributeView.class);

            Optional.ofNullable(posixFileAttributeView)
                    .ifPresent(o -> {
                        try {
                            PosixFileAttributes posixFileAttributes = o.readAttributes();
                            Set<PosixFilePermission> permissions = posixFileAttributes.permissions();
                            // Logs in the form path owner:group rwxrwx---.
                            CLog.i(TAG, directory.toAbsolutePath().toString()
                                    + " "
                                    + posixFileAttributes.owner().getName()
                                    + ":"
                                    + posixFileAttributes.group().getName()
                                    + " "
                                    + PosixFilePermissions.toString(permissions));
                        } catch (IOException e) {
                            CLog.e(TAG, "Fail to acquire POSIX attribute for " + directory.toAbsolutePath().toString() + e);
                        }
                    });

            Optional.ofNullable(aclFileAttributeView)
                    .ifPresent(f -> {
                        try {
                            for (AclEntry aclEntry : f.getAcl()) {
                                CLog.i(TAG, aclEntry.toString());
                            }
                        } catch (IOException e) {
                            CLog.e(TAG, "Fail to acquire ACL attribute for " + directory.toAbsolutePath().toString() + e);
                        }
                    });
        } catch (Exception e) {
            CLog.e(TAG, "Fail to query attribute of " + directory + ", " + e);
        }
    }

    /**
     * Replaces everything from the last dot of the whole path string, so "/a/b.tmp" with ".jpg"
     * gives "/a/b.jpg". The path must contain a dot, or substring throws.
     */
    public static Path convertFileExtension(Path filePath, String targetExtension) {
        String pathString = filePath.toString();

        return Paths.get(pathString.substring(0, pathString.lastIndexOf(".")) + targetExtension);
    }

    /**
     * Returns the suffix including the dot, e.g. ".heic"; a string without a dot makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public static String extractFileExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Like the plain deleteDirectory, but only walked paths accepted by customPredicate are
     * deleted, still deepest first. A matching directory that keeps a non-matching child is not
     * empty, so its delete fails and is only logged.
     */
    public static void deleteDirectory(Path dirPath, Predicate<Path> customPredicate, Boolean... skipBaseDir) {
        try {
            if (!Files.exists(dirPath) || !Files.isDirectory(dirPath)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(dirPath)) {
                Stream<Path> pathStream = walk;
                if (skipBaseDir.length > 0 && skipBaseDir[0]) {
                    pathStream = pathStream.skip(1);
                }
                pathStream.filter(customPredicate)
                        .sorted(Comparator.reverseOrder())
                        .forEach(path -> deleteFiles(path));
            }
        } catch (Exception e) {
            CLog.w(TAG, "deleteDirectory is failed : " + e);
        }
    }

    /**
     * Picks a direct child only if it is a directory and customPredicate accepts it. Inside a
     * picked directory, everything is removed regardless of the predicate.
     */
    public static void deleteSubDirectories(Path dirPath, Predicate<Path> customPredicate) {
        try {
            if (!Files.exists(dirPath) || !Files.isDirectory(dirPath)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(dirPath, 1)) {
                walk.skip(1)
                        .filter(customPredicate.and(o -> o.toFile().isDirectory()))
                        .forEach(o -> deleteDirectory(o));
            }
        } catch (Exception e) {
            CLog.w(TAG, "deleteSubDirectories is failed : " + e);
        }
    }

    /**
     * Returns null when the file cannot be decoded, since BitmapFactory.decodeFile then returns
     * null, or when decoding throws.
     */
    public static Bitmap convertFilePathToBitmap(Path filePath) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(filePath.toString());
            CLog.i(TAG, "convertPathToBitmap - " + filePath + ", " + bitmap);
        } catch (Exception e) {
            CLog.w(TAG, "convertPathToBitmap is failed : " + e);
        }

        return bitmap;
    }

    /**
     * Returns null for a missing file, a name whose extension is not exactly .json (compared
     * case-sensitively), or a read error.
     */
    public static String extractJsonFileContent(Path filePath) {
        ConditionChecker.checkNotNull(filePath);

        if (!Files.exists(filePath)) {
            PLog.w(TAG, "extractJsonFileContent - not exist file path : " + filePath);
            return null;
        }

        if (!JSON_FILE_EXTENSION.equals(getFileExtension(filePath))) {
            PLog.w(TAG, "extractJsonFileContent - %s is not jsonFile", filePath);
            return null;
        }

        // Files.lines decodes UTF-8 and drops line terminators, and the joining adds no separator,
        // so "{\n  \"a\": 1\n}" becomes "{  \"a\": 1}".
        try (Stream<String> stream = Files.lines(filePath)) {
            return stream.collect(Collectors.joining());
        } catch (Exception e) {
            CLog.e(TAG, "extractJsonFileContent is failed - " + e);
        }

        return null;
    }

    /**
     * Compares only the first three name elements, so with the non-maintenance root any path
     * starting /data/sec/camera matches, e.g. /data/sec/camera/x.jpg. filePath needs at least
     * three elements, or subpath throws IllegalArgumentException.
     */
    public static boolean isSecureCameraPath(Path filePath) {
        return SECURE_PPP_DIRECTORY_PATH.subpath(0, 3).equals(filePath.subpath(0, 3));
    }

    /**
     * Copies the file's bytes into the content URI through a read-write descriptor. It either
     * returns true or throws. A null descriptor or a failure to open gives
     * InvalidOperationException. FileNotFoundException, NullPointerException or SecurityException
     * while writing gives IllegalArgumentException, and other write errors give
     * InvalidOperationException.
     */
    public static boolean saveFromFileToUri(Context context, Path fileSrc, Uri dst) {
        CLog.i(TAG, "saveFromFileToUri");

        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(dst, "rw")) {
            if (parcelFileDescriptor == null) {
                throw new InvalidOperationException("openFileDescriptor is fail, so parcelFileDescriptor is null");
            }
            try (FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                Files.copy(fileSrc, fos);
            } catch (FileNotFoundException | NullPointerException | SecurityException e) {
                throw new IllegalArgumentException("dst file is invalid - " + e);
            } catch (IOException e) {
                throw new InvalidOperationException("writing data to dst file is fail - " + e);
            }
        } catch (IOException e) {
            throw new InvalidOperationException("openFileDescriptor is fail - " + e);
        }

        return true;
    }

    /**
     * Rewinds first so the whole buffer is written, then the buffer writes itself to the
     * descriptor. Any NullPointerException in the block, such as from a null imageBuffer, becomes
     * IllegalArgumentException, and I/O errors become InvalidOperationException.
     */
    public static boolean saveFromImageBufferToUri(Context context, BufferBase imageBuffer, Uri dst) {
        CLog.i(TAG, "saveFromImageBufferToUri");

        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(dst, "rw")) {
            imageBuffer.rewind();
            imageBuffer.get(parcelFileDescriptor);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("dst file is invalid - " + e);
        } catch (IOException e) {
            throw new InvalidOperationException("writing data to dst file is fail - " + e);
        }

        return true;
    }

    /**
     * Checks direct children only. Returns false when the path is missing, is not a directory,
     * holds only subdirectories, or cannot be listed.
     */
    public static boolean isRegularFileExist(Path directoryPath) {
        boolean result = false;

        // notExists is used rather than !exists, so a path whose existence cannot be determined
        // still goes on to the directory check.
        if (!Files.notExists(directoryPath)) {
            if (Files.isDirectory(directoryPath)) {
                try (Stream<Path> walk = Files.list(directoryPath)) {
                    result = walk.anyMatch(o -> Files.isRegularFile(o));
                } catch (IOException e) {
                    CLog.w(TAG, "isRegularFileExist failed : " + e);
                }
            }
        }

        return result;
    }

    /**
     * Writes the string as UTF-8 into the dump directory, appending when append is true and
     * truncating otherwise. Unlike the image dumps, it is not gated by the debug settings.
     */
    public static void dumpStringToFile(String content, String fileName, boolean append) {
        if (content == null || fileName == null) {
            return;
        }
        makeDirectory(DUMP_DIRECTORY);
        File dst = new File(DUMP_DIRECTORY, fileName);
        try (FileOutputStream fos = new FileOutputStream(dst, append);
             OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (Exception e) {
            CLog.e(TAG, "dumpStringToFile fail - " + e);
        }
    }

    /**
     * Creates the first free name in this order: the given path, then name(0)ext, name(1)ext and
     * so on, e.g. shot.jpg, shot(0).jpg, shot(1).jpg. Files.createFile checks and creates in one
     * step, so two callers cannot both receive the same path.
     */
    public static Path regeneratePathIfExistsAndCreate(Path filePath, String... permissions) throws Exception {
        CLog.i(TAG, "regeneratePathIfExistsAndCreate");
        String fileName = getFileName(filePath);
        String fileExtension = getFileExtension(filePath);
        int collisionCounter = 0;
        // Allows 1000 createFile attempts in total: the original path plus candidates (0) through
        // (998). After that, the exception below is thrown.
        int regenerationLimit = 1000;
        Set<PosixFilePermission> pfp = FILE_PERMISSION;
        if (permissions.length > 0) {
            pfp = PosixFilePermissions.fromString(permissions[0]);
        }

        do {
            try {
                Files.createFile(filePath);
            } catch (FileAlreadyExistsException e) {
                // Try the next candidate name.
                filePath = filePath.getParent()
                        .resolve(String.format(Locale.UK, "%s(%d)%s", fileName, collisionCounter, fileExtension));
                // continue inside a do-while jumps to the loop condition, so the counter is
                // incremented before the next attempt with the new candidate.
                continue;
            } catch (Exception e) {
                CLog.e(TAG, "regeneratePathIfExistsAndCreate is failed : " + e);
                throw e;
            }

            try {
                // Runs only after this call created the file, so a file already taken by someone
                // else never has its permissions changed.
                Files.setPosixFilePermissions(filePath, pfp);
            } catch (Exception e) {
                CLog.e(TAG, "regeneratePathIfExistsAndCreate - setPosixFilePermissions is failed. Ignorable: " + e);
            }
            return filePath;
        } while (++collisionCounter < regenerationLimit);

        CLog.e(TAG, "regeneratePathIfExistsAndCreate is failed : " +
                "regenerating path exceed limit");
        throw new Exception("regenerating path exceed limit");
    }
}
