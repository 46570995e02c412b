package com.elvivik.socialcloud.sdk.core.file

import com.google.gson.annotations.SerializedName

/**
 * A data class that represents the response body when the service upload fails.
 * The response body contains an error code and a descriptive error message.
 *
 * @property errorBody The error message describing the failure cause.
 * @property errorCode The code that corresponds to the upload failure reason.
 */
data class AmityErrorUploadService(
    @SerializedName("errorBody")
    val errorBody: String, // The error message explaining the details of the failure.
    @SerializedName("errorCode")
    val errorCode: Int, // The error code that represents the reason for the upload failure.
)
