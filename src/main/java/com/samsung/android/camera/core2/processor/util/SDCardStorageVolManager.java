package com.samsung.android.camera.core2.processor.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.samsung.android.camera.core2.util.CLog;

import java.io.File;
import java.nio.file.Path;

/**
 * Knows the mounted removable SD card, if any: its directory and its file system UUID, which is
 * also its MediaStore volume name. refreshSDCardStorageVolumeInfo reads them again from the
 * StorageManager.
 */
public final class SDCardStorageVolManager {
    private static final CLog.Tag TAG = new CLog.Tag("SDCardStorageVolManager");
    private static final SDCardStorageVolManager INSTANCE = new SDCardStorageVolManager();

    private File mSdCardDirectory;
    private String mSdCardFsUuid;

    private SDCardStorageVolManager() {
    }

    public static SDCardStorageVolManager getInstance() {
        return INSTANCE;
    }

    public synchronized void refreshSDCardStorageVolumeInfo(Context context) {
        mSdCardDirectory = null;
        mSdCardFsUuid = null;
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        if (storageManager == null) {
            return;
        }
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())
                    && volume.getDirectory() != null && volume.getUuid() != null) {
                mSdCardDirectory = volume.getDirectory();
                mSdCardFsUuid = volume.getMediaStoreVolumeName();
                break;
            }
        }
        CLog.i(TAG, "refreshSDCardStorageVolumeInfo - directory %s, fsUuid %s", mSdCardDirectory, mSdCardFsUuid);
    }

    public synchronized boolean isSdCardStorageVolumeInfoLoaded() {
        return mSdCardDirectory != null;
    }

    public synchronized String getSdCardStorageVolumeFsUuid() {
        return mSdCardFsUuid;
    }

    /**
     * Reads the volume info first when it isn't loaded yet.
     */
    public boolean isSDCardStoragePath(Context context, Path path) {
        if (!isSdCardStorageVolumeInfoLoaded()) {
            refreshSDCardStorageVolumeInfo(context);
        }
        return isOnSdCard(path);
    }

    private synchronized boolean isOnSdCard(Path path) {
        return mSdCardDirectory != null && path != null && path.startsWith(mSdCardDirectory.toPath());
    }

    /**
     * A file together with whether it lies on the SD card as last read.
     */
    public static class SDCardStorageAwareFile {
        public final File file;
        public final boolean isSDCardStorageFile;

        public SDCardStorageAwareFile(File file) {
            this.file = file;
            isSDCardStorageFile = file != null && INSTANCE.isOnSdCard(file.toPath());
        }
    }
}
