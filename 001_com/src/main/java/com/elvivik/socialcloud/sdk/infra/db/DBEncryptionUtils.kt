package com.elvivik.socialcloud.sdk.infra.db

import android.content.Context
import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SupportSQLiteOpenHelper
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import java.io.File
import java.io.RandomAccessFile

/**
 * Encryption of the database files with SQLCipher. Its native library is built for Android only,
 * so on a plain JVM (Robolectric) every call that needs it fails with UnsatisfiedLinkError; the
 * state check reads the file header and works everywhere.
 */
object DBEncryptionUtils {

    enum class State { DOES_NOT_EXIST, UNENCRYPTED, ENCRYPTED }

    private val PLAIN_HEADER = "SQLite format 3\u0000".toByteArray(Charsets.US_ASCII)

    private val cipherLibrary by lazy { System.loadLibrary("sqlcipher") }

    /**
     * A plain SQLite file starts with "SQLite format 3\0"; an empty file is a plain database not
     * written yet. Any other content is taken as encrypted.
     */
    fun getDatabaseState(context: Context, dbFile: File): State {
        if (!dbFile.exists()) return State.DOES_NOT_EXIST
        if (dbFile.length() == 0L) return State.UNENCRYPTED
        if (dbFile.length() < PLAIN_HEADER.size) return State.ENCRYPTED
        val header = ByteArray(PLAIN_HEADER.size)
        RandomAccessFile(dbFile, "r").use { it.readFully(header) }
        return if (header.contentEquals(PLAIN_HEADER)) State.UNENCRYPTED else State.ENCRYPTED
    }

    /**
     * Whether the file opens and reads under the passphrase. No passphrase opens no encrypted file.
     */
    fun isPassPhraseCorrect(context: Context, dbFile: File, passphrase: ByteArray?): Boolean {
        if (passphrase == null) return false
        cipherLibrary
        return try {
            SQLiteDatabase.openDatabase(dbFile.path, passphrase.copyOf(), null, SQLiteDatabase.OPEN_READONLY, null as SQLiteDatabaseHook?)
                .use { db -> db.rawQuery("SELECT count(*) FROM sqlite_master", emptyArray<String>()).use { it.moveToFirst() } }
        } catch (e: SQLiteException) {
            false
        }
    }

    /**
     * Rewrites a plain database file encrypted under the passphrase, keeping its data and schema
     * version. Without a passphrase the file stays as it is.
     */
    fun encrypt(context: Context, dbFile: File, passphrase: ByteArray?) {
        if (passphrase == null) return
        cipherLibrary
        val encrypted = File(dbFile.parentFile, dbFile.name + "-encrypting")
        SQLiteDatabase.deleteDatabase(encrypted)
        SQLiteDatabase.openDatabase(dbFile.path, "", null, SQLiteDatabase.OPEN_READWRITE, null as SQLiteDatabaseHook?).use { db ->
            val version = db.version
            db.rawExecSQL("ATTACH DATABASE ? AS encrypted KEY ?", encrypted.path, passphrase)
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')")
            // PRAGMA takes no bound values; the version is the integer just read from the file.
            db.rawExecSQL("PRAGMA encrypted.user_version = $version")
            db.rawExecSQL("DETACH DATABASE encrypted")
        }
        SQLiteDatabase.deleteDatabase(dbFile)
        if (!encrypted.renameTo(dbFile)) {
            throw SQLiteException("could not replace ${dbFile.path} with its encrypted copy")
        }
    }

    /**
     * The Room open helper factory that opens a database under the passphrase.
     */
    fun openHelperFactory(passphrase: ByteArray): SupportSQLiteOpenHelper.Factory {
        cipherLibrary
        // A copy, since the factory may clear the array it is given after opening.
        return SupportOpenHelperFactory(passphrase.copyOf())
    }
}
