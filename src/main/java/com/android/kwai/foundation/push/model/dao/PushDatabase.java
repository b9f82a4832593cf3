/*
 * Holds one process-wide Room database for push messages, built lazily by getInstance; callers
 * reach stored messages only through getPushMessageDao.
 */
package com.android.kwai.foundation.push.model.dao;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class PushDatabase extends RoomDatabase {
    private static volatile PushDatabase instance;

    /**
     * Only the first call's context is used to build the database; later calls return the same
     * instance whatever context they pass.
     */
    public static PushDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PushDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, PushDatabase.class, "kkx_push.db").build();
                }
            }
        }
        return instance;
    }

    public abstract PushMessageDao getPushMessageDao();
}
