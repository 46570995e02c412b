package com.syvavia.ekosdk.internal.data.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.joda.time.DateTime;

import java.util.UUID;

/**
 * A user's session on this device. At most one account is active at a time; tokens and their
 * times stay null until the device is registered for the user, and loginMethod stays null in rows
 * older than database version 12.
 */
@Entity(tableName = "account")
public class EkoAccount {

    @PrimaryKey
    @NonNull
    private String userId = "";

    private String accessToken;

    private String refreshToken;

    private String deviceId;

    private DateTime issuedAt;

    private DateTime expiresAt;

    private DateTime aboutToExpireAt;

    private String loginMethod;

    private String userType;

    private boolean isActive;

    /**
     * A new, inactive account for the user, with a fresh random device id.
     */
    public static EkoAccount create(@NonNull String userId) {
        EkoAccount account = new EkoAccount();
        account.setUserId(userId);
        account.setDeviceId(UUID.randomUUID().toString());
        return account;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DateTime getIssuedAt() {
        return issuedAt;
    }

    public void setIssuedAt(DateTime issuedAt) {
        this.issuedAt = issuedAt;
    }

    public DateTime getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(DateTime expiresAt) {
        this.expiresAt = expiresAt;
    }

    public DateTime getAboutToExpireAt() {
        return aboutToExpireAt;
    }

    public void setAboutToExpireAt(DateTime aboutToExpireAt) {
        this.aboutToExpireAt = aboutToExpireAt;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
