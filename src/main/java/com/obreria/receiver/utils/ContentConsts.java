/*
 * Finds a filesystem path for mounted storage. It asks StorageManager for its volumes and returns
 * the first one that matches the removable flag, is mounted and has a directory.
 */
package com.obreria.receiver.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class ContentConsts {

    /**
     * The path of the first mounted storage volume whose removable flag equals isRemovable, or
     * null when there is none.
     */
    public static String getStoragePath(Context context, boolean isRemovable) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // Unmounted volumes and volumes with no directory are skipped. With isRemovable true
            // and no card present, the loop ends and the result is null; among several matches,
            // the order of getStorageVolumes decides.
            if (volume.isRemovable() == isRemovable
                    && Environment.MEDIA_MOUNTED.equals(volume.getState())
                    && volume.getDirectory() != null) {
                return volume.getDirectory().getPath();
            }
        }
        return null;
    }
}
