/*
 * Opens and holds one shared Room database for the SDK's auth data: account, API key, push tokens,
 * push config and server URLs. Callers must call init before get, because get returns whatever
 * init last stored. Before opening, init matches the encryption of the file on disk to the
 * requested mode. It may delete the file, encrypt it, or reuse the open instance.
 */
package com.syvavia.ekosdk.internal.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.TypeConverters;

import com.elvivik.socialcloud.sdk.api.core.encryption.AmityDBEncryption;
import com.elvivik.socialcloud.sdk.infra.db.DBEncryptionUtils;
import com.elvivik.socialcloud.sdk.log.AmityLog;
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.converter.EkoPushConfigStateConverter;
import com.syvavia.ekosdk.internal.data.dao.AmityUploadUrlDao;
import com.syvavia.ekosdk.internal.data.dao.EkoAccountDao;
import com.syvavia.ekosdk.internal.data.dao.EkoApiKeyDao;
import com.syvavia.ekosdk.internal.data.dao.EkoBaiduTokenDao;
import com.syvavia.ekosdk.internal.data.dao.EkoFcmTokenDao;
import com.syvavia.ekosdk.internal.data.dao.EkoHttpUrlDao;
import com.syvavia.ekosdk.internal.data.dao.EkoMqttUrlDao;
import com.syvavia.ekosdk.internal.data.dao.EkoPushConfigDao;
import com.syvavia.ekosdk.internal.data.migration.EkoDatabaseMigrations;
import com.syvavia.ekosdk.internal.data.model.AmityUploadUrl;
import com.syvavia.ekosdk.internal.data.model.EkoAccount;
import com.syvavia.ekosdk.internal.data.model.EkoApiKey;
import com.syvavia.ekosdk.internal.data.model.EkoBaiduToken;
import com.syvavia.ekosdk.internal.data.model.EkoFcmToken;
import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl;
import com.syvavia.ekosdk.internal.data.model.EkoMqttUrl;
import com.syvavia.ekosdk.internal.data.model.EkoPushConfig;

import java.io.File;

/**
 * Changing this entity list needs a version bump and a matching migration in
 * EkoDatabaseMigrations, or Room fails when it opens an existing file.
 */
@Database(entities = {EkoAccount.class, EkoApiKey.class, EkoFcmToken.class, EkoBaiduToken.class, EkoPushConfig.class, EkoHttpUrl.class, EkoMqttUrl.class, AmityUploadUrl.class}, version = 14)
@TypeConverters({EkoPushConfigStateConverter.class, DateTimeTypeConverter.class})
public abstract class EkoDatabase extends BaseRoomDatabase {

    // Written only by init and read by get; it stays null until init first runs.
    private static EkoDatabase ekoDatabase;
    private static final String AUTH_DB_NAME = "eko";

    // Synchronized on the class so that two threads cannot interleave the file checks, deletes and
    // singleton assignment.
    public synchronized static void init(Context context, AmityDBEncryption dbEncryption) {

        File dbFile = context.getDatabasePath(AUTH_DB_NAME);

        DBEncryptionUtils.State state = DBEncryptionUtils.INSTANCE.getDatabaseState(context, dbFile);

        // AUTH or ALL means the auth file must end up encrypted with getAuthDBKey.
        if (dbEncryption instanceof AmityDBEncryption.AUTH || dbEncryption instanceof AmityDBEncryption.ALL) {

            if (state == DBEncryptionUtils.State.ENCRYPTED) {
                boolean hasCorrectPassPhrase = DBEncryptionUtils.INSTANCE.isPassPhraseCorrect(context, dbFile, dbEncryption.getAuthDBKey());
                // If the stored key no longer opens the file, the file is deleted and rebuilt
                // empty under the new key, so its stored rows are lost.
                if (!hasCorrectPassPhrase) {
                    AmityLog.INSTANCE.tag("amityEncryption").d("re-creating auth file with new key");
                    dbFile.delete();
                }
            } else if (state == DBEncryptionUtils.State.UNENCRYPTED) {
                AmityLog.INSTANCE.tag("amityEncryption").d("re-creating auth file with encryption");
                // Hands the existing plain file and the auth key to encrypt, so its rows are kept.
                DBEncryptionUtils.INSTANCE.encrypt(context, dbFile, dbEncryption.getAuthDBKey());
            }

        } else if (state == DBEncryptionUtils.State.ENCRYPTED) {

            AmityLog.INSTANCE.tag("amityEncryption").d("re-creating auth file without encryption");
            // Encryption was not requested but the file is encrypted, so the file is deleted and
            // its stored rows are lost.
            dbFile.delete();

        } else if (state == DBEncryptionUtils.State.UNENCRYPTED) {

            // This is the only early return: no encryption, a plain file, and an instance already
            // open.
            if (ekoDatabase != null) {
                return;
            }

        }

        // Every other path, including a missing file, reopens here. getAuthDBKey is called even
        // when encryption is off, so dbEncryption must not be null.
        ekoDatabase = BaseRoomDatabase.init(context, EkoDatabase.class, AUTH_DB_NAME, ekoDatabase, true, dbEncryption.getAuthDBKey(), EkoDatabaseMigrations.getAllMigrations(), 11);
    }

    // Returns null if init has not run yet.
    public static EkoDatabase get() {
        return ekoDatabase;
    }

    public abstract EkoHttpUrlDao httpUrlDao();

    public abstract EkoMqttUrlDao mqttUrlDao();

    public abstract AmityUploadUrlDao uploadUrlDao();

    public abstract EkoApiKeyDao apiKeyDao();

    public abstract EkoAccountDao accountDao();

    public abstract EkoFcmTokenDao fcmTokenDao();

    public abstract EkoBaiduTokenDao baiduTokenDao();

    public abstract EkoPushConfigDao pushConfigDao();
}
