/*
 * Gson shapes for the session endpoints: the device registration request and response, the session
 * read with its caller, and the revoke result.
 */
package com.elvivik.socialcloud.sdk.core.data.session.dto

import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import org.joda.time.DateTime

/**
 * A null userId is what a visitor registration sends.
 */
data class RegisterDeviceRequest(
    @SerializedName("userId") val userId: String?,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("displayName") val displayName: String?,
    @SerializedName("authToken") val authToken: String?,
    @SerializedName("authSignature") val authSignature: String?,
    @SerializedName("authSignatureExpiresAt") val authSignatureExpiresAt: DateTime?
)

/**
 * users and files may be null; RenewTokenFunction swaps null for empty lists before it persists
 * them.
 */
data class RegisterDeviceResponse(
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("refreshToken") val refreshToken: String?,
    @SerializedName("issuedAt") val issuedAt: DateTime,
    @SerializedName("expiresAt") val expiresAt: DateTime,
    @SerializedName("users") val users: List<EkoUserDto>?,
    @SerializedName("files") val files: List<EkoFileDto>?
)

data class SessionCallerDto(
    @SerializedName("userId") val userId: String?
)

/**
 * caller may be null, and VerifyCurrentAccessTokenFunction treats a missing caller as a token of
 * another user.
 */
data class SessionDto(
    @SerializedName("caller") val caller: SessionCallerDto?,
    @SerializedName("userType") val userType: String?,
    @SerializedName("users") val users: List<EkoUserDto>,
    @SerializedName("files") val files: List<EkoFileDto>
)

/**
 * SessionRemoteDataStore.revokeAccessToken maps this flag straight out as its result.
 */
data class RevokeAccessTokenResponse(
    @SerializedName("success") val success: Boolean
)
