package com.elvivik.socialcloud.sdk.core.data.session;

import androidx.annotation.Nullable;

import com.elvivik.socialcloud.sdk.core.session.SessionError;
import com.elvivik.socialcloud.sdk.core.session.model.SessionState;
import com.elvivik.socialcloud.sdk.model.core.error.AmityError;
import com.elvivik.socialcloud.sdk.model.core.error.AmityException;
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType;
import com.syvavia.ekosdk.internal.data.EkoDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoAccountDao;
import com.syvavia.ekosdk.internal.data.model.EkoAccount;
import com.syvavia.ekosdk.internal.data.model.EkoApiKey;

import java.util.UUID;

import co.amity.rxbridge.RxBridge;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * The session's data on this device: the accounts that logged in here and the API key.
 */
public class SessionLocalDataStore {

    private EkoAccountDao accountDao() {
        return EkoDatabase.get().accountDao();
    }

    @Nullable
    public EkoAccount getCurrentAccount() {
        EkoDatabase database = EkoDatabase.get();
        return database == null ? null : database.accountDao().getCurrentAccountNow();
    }

    /**
     * The user id of the active account; there is none before login.
     */
    public String getActiveUserId() throws AmityException {
        return requireCurrentAccount().getUserId();
    }

    public AmityUserType getActiveUserType() throws AmityException {
        return AmityUserType.Companion.fromString(requireCurrentAccount().getUserType());
    }

    /**
     * The device id that this device logs in with as a visitor, made on the first call and kept.
     */
    public String getVisitorDeviceId() {
        return getOrCreateVisitorAccount().getDeviceId();
    }

    /**
     * Makes the user's account the active one, keeping its device id when it logged in here before.
     */
    public EkoAccount activateAccount(String userId, @Nullable String accessToken) {
        EkoAccount account = accountDao().activateAccount(userId);
        account.setUserType(AmityUserType.SIGNED_IN.getValue());
        if (accessToken != null) {
            account.setAccessToken(accessToken);
        }
        accountDao().update(account);
        return account;
    }

    public EkoAccount activateVisitorAccount() {
        return accountDao().activateAccount(getOrCreateVisitorAccount().getUserId());
    }

    public void logoutAccount(String userId) {
        accountDao().logoutAccount(userId);
    }

    public Completable updateAccount(EkoAccount account) {
        return Completable.fromAction(() -> accountDao().update(account));
    }

    public Single<EkoApiKey> getApiKey() {
        return RxBridge.toRx3(EkoDatabase.get().apiKeyDao().getCurrentApiKey())
                .switchIfEmpty(Single.error(AmityException.Companion.create(
                        "This function requires setup() call. Please ensure setup() is called in Application.onCreate()",
                        null,
                        AmityError.UNSUPPORTED,
                        null)));
    }

    private EkoAccount requireCurrentAccount() throws AmityException {
        EkoAccount account = getCurrentAccount();
        if (account == null) {
            throw SessionError.Companion.fromState(SessionState.NotLoggedIn.INSTANCE);
        }
        return account;
    }

    /**
     * A visitor's user id is its device id: the back end names visitors by the device they use.
     */
    private EkoAccount getOrCreateVisitorAccount() {
        EkoAccount visitor = accountDao().getAccountByTypeNow(AmityUserType.VISITOR.getValue());
        if (visitor == null) {
            String deviceId = UUID.randomUUID().toString();
            visitor = EkoAccount.create(deviceId);
            visitor.setDeviceId(deviceId);
            visitor.setUserType(AmityUserType.VISITOR.getValue());
            accountDao().insert(visitor);
        }
        return visitor;
    }
}
