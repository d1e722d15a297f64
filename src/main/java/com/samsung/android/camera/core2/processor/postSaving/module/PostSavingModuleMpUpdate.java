/*
 * Reads the favorite value through PostProcessDBHelper for the container's SecMp uri. Only when
 * that value equals 1, it updates the MediaStore external images table, matching rows whose DATA
 * column equals the result file path. A null SecMp uri skips the lookup entirely.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

/**
 * This module updates the Mp entry as favorite when the SecMp entry is a favorite.
 *
 */
public class PostSavingModuleMpUpdate extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingModuleMpUpdate");
    /**
     * The value compared against the SecMp favorite read, and the value written to IS_FAVORITE.
     */
    private static final int FAVORITE_TRUE = 1;

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleMpUpdate";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        Context context = savingInfoContainer.getContext();
        Uri secMpUri = savingInfoContainer.getSecMpUri();
        if (secMpUri != null && PostProcessDBHelper.getIsFavoriteFromDB(context, secMpUri) == FAVORITE_TRUE) {
            Bundle mediaQueryBundle = new Bundle();

            // Set query argument
            mediaQueryBundle.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            // The path is bound as a selection argument rather than written into the SQL text.
            mediaQueryBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Images.ImageColumns.DATA + "=?");
            mediaQueryBundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    new String[]{savingInfoContainer.getResultFile().toString()});

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.IS_FAVORITE, FAVORITE_TRUE);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, mediaQueryBundle);
            PLog.i(TAG, "PostSavingModuleMpUpdate runModule - update MP (is_favorite true)");
        }
    }
}
