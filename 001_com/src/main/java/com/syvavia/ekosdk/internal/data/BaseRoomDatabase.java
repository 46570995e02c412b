package com.syvavia.ekosdk.internal.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.elvivik.socialcloud.sdk.infra.db.DBEncryptionUtils;

/**
 * Builds the SDK's Room databases.
 */
public abstract class BaseRoomDatabase extends RoomDatabase {

    /**
     * Closes the current instance, if any, and opens the named database anew: encrypted with the
     * passphrase when one is given, through the migrations when there are any, and rebuilt empty
     * from versions older than firstMigrationVersion (from every older version when there are no
     * migrations). allowMainThreadQueries lets the synchronous reads run on any thread, as the
     * public getters that read the active account do.
     */
    static <T extends RoomDatabase> T init(Context context,
                                           Class<T> databaseClass,
                                           String name,
                                           T current,
                                           boolean allowMainThreadQueries,
                                           byte[] passphrase,
                                           Migration[] migrations,
                                           int firstMigrationVersion) {
        if (current != null && current.isOpen()) {
            current.close();
        }
        RoomDatabase.Builder<T> builder = Room.databaseBuilder(context.getApplicationContext(), databaseClass, name);
        if (allowMainThreadQueries) {
            builder.allowMainThreadQueries();
        }
        if (passphrase != null) {
            builder.openHelperFactory(DBEncryptionUtils.INSTANCE.openHelperFactory(passphrase));
        }
        if (migrations == null || migrations.length == 0) {
            builder.fallbackToDestructiveMigration(true);
        } else {
            builder.addMigrations(migrations);
            if (firstMigrationVersion > 1) {
                int[] olderVersions = new int[firstMigrationVersion - 1];
                for (int i = 0; i < olderVersions.length; i++) {
                    olderVersions[i] = i + 1;
                }
                builder.fallbackToDestructiveMigrationFrom(true, olderVersions);
            }
        }
        return builder.build();
    }
}
