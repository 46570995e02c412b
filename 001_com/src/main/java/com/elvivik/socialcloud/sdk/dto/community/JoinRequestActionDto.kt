/*
 * Wraps a response: the JSON "status" string plus a "data" object parsed into
 * JoinRequestActionData.
 */
package com.elvivik.socialcloud.sdk.dto.community

import com.syvavia.ekosdk.internal.api.dto.EkoObjectDto
import com.google.gson.annotations.SerializedName

data class JoinRequestActionDto(

    @SerializedName("status") val status: String,
    @SerializedName("data") val data: JoinRequestActionData

): EkoObjectDto()
