package com.elvivik.socialcloud.sdk.api.core.encryption

/**
 * Sealed, so NONE, AUTH and ALL are the only choices. A null key leaves that database unencrypted,
 * and ALL gives the same passphrase array to both databases.
 */
sealed class AmityDBEncryption(
    val authDBKey: ByteArray?,
    val userDBKey: ByteArray?,
) {

    /**
     *
     * the Amity UserDB database file will remain unencrypted.
     * the Amity AuthDB database file will remain unencrypted.
     */
    object NONE: AmityDBEncryption(
        authDBKey = null,
        userDBKey = null,
    )

    /**
     *
     * [authDBKey] the Amity AuthDB database file will have an encryption key
     * [userDBKey] the Amity UserDB database file will remain unencrypted
     */
    class AUTH(passphrase: ByteArray): AmityDBEncryption(
        authDBKey = passphrase,
        userDBKey = null,
    )

    /**
     *
     * [authDBKey] the Amity AuthDB database file will have an encryption key
     * [userDBKey] the Amity UserDB database file will have an encryption key
     */
    class ALL(passphrase: ByteArray): AmityDBEncryption(
        authDBKey = passphrase,
        userDBKey = passphrase,
    )
}
