package com.samsung.android.camera.core2.processor;

import android.content.Context;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds what an earlier post processor run left behind: the temp images and recovery data that
 * recovery-merge sequences keep in the secure PPP and GPPM directories until they are saved.
 */
public final class RecoveryProcessManager {
    private static final CLog.Tag TAG = new CLog.Tag("RecoveryProcessManager");

    private RecoveryProcessManager() {
    }

    public static List<Path> getRecoveryDirPathList() {
        return List.of(FileUtils.SECURE_PPP_DIRECTORY_PATH, FileUtils.SECURE_GPPM_DIRECTORY_PATH);
    }

    /**
     * Every regular file below the directory; none when it doesn't exist or can't be read.
     */
    public static List<Path> getRecoveryFilePathList(Context context, Path recoveryDirPath) {
        if (!Files.isDirectory(recoveryDirPath)) {
            return Collections.emptyList();
        }
        try (Stream<Path> paths = Files.walk(recoveryDirPath)) {
            return paths.filter(Files::isRegularFile).collect(Collectors.toList());
        } catch (IOException | SecurityException e) {
            PLog.w(TAG, "getRecoveryFilePathList - can't list %s : %s", recoveryDirPath, e);
            return Collections.emptyList();
        }
    }
}
