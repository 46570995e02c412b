/*
 * Defines Room schema migrations that each move the database up one version, from 11 to 14, and
 * returns them together so the whole 11→14 path is available in one array.
 */
package com.syvavia.ekosdk.internal.data.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class EkoDatabaseMigrations {

    /**
     * Matches the start version of MIGRATION_11_12, the lowest version these migrations can
     * upgrade from.
     */
    public static final int FIRST_MIGRATION_VERSION = 11;


    public static final  Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite gives existing account rows NULL for this new nullable column.
            database.execSQL("ALTER TABLE account ADD COLUMN loginMethod TEXT");
        }
    };

    public static final  Migration MIGRATION_12_13 = new Migration(12, 13) {
        // Makes no schema change; it only keeps the version chain unbroken.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

        }
    };

    public static final  Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

        }
    };

    public static Migration[] getAllMigrations() {
        // Consecutive steps, so 11 reaches 14 through three migrations.
        return new Migration[] {MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14};
    }

    private EkoDatabaseMigrations() {
    }



}
