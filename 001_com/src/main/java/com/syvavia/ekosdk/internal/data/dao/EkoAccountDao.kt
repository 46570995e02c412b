package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Accounts of the users who logged in on this device; at most one is active.
 */
@Dao
abstract class EkoAccountDao {

    /**
     * Emits the active account and again after every change to the table; nothing while none is
     * active.
     */
    @get:Query("SELECT * FROM account WHERE isActive = 1 LIMIT 1")
    abstract val currentAccountFlowable: Flowable<EkoAccount>

    /**
     * Fails with Room's EmptyResultSetException while no account is active.
     */
    @get:Query("SELECT * FROM account WHERE isActive = 1 LIMIT 1")
    abstract val currentAccountSingle: Single<EkoAccount>

    @Query("SELECT * FROM account WHERE isActive = 1 LIMIT 1")
    abstract fun getCurrentAccountNow(): EkoAccount?

    @Query("SELECT * FROM account WHERE userId = :userId LIMIT 1")
    abstract fun getByIdNow(userId: String): EkoAccount?

    @Query("SELECT * FROM account WHERE userType = :userType LIMIT 1")
    abstract fun getAccountByTypeNow(userType: String): EkoAccount?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(account: EkoAccount)

    @Update
    abstract fun update(account: EkoAccount)

    @Query("UPDATE account SET isActive = 0 WHERE userId = :userId")
    abstract fun deactivateAccount(userId: String)

    @Query("UPDATE account SET isActive = 0 WHERE userId != :userId")
    abstract fun deactivateOtherAccounts(userId: String)

    /**
     * Drops the user's tokens and deactivates the account. The row and its device id stay, so the
     * next login registers the same device again.
     */
    @Query(
        """
        UPDATE account SET isActive = 0, accessToken = NULL, refreshToken = NULL, issuedAt = NULL,
        expiresAt = NULL, aboutToExpireAt = NULL WHERE userId = :userId
        """
    )
    abstract fun logoutAccount(userId: String)

    /**
     * Makes the user's account the only active one, creating it (with a new device id) when the
     * user never logged in here, and returns it as stored.
     */
    @Transaction
    open fun activateAccount(userId: String): EkoAccount {
        deactivateOtherAccounts(userId)
        val account = getByIdNow(userId) ?: EkoAccount.create(userId)
        account.isActive = true
        insert(account)
        return account
    }
}
