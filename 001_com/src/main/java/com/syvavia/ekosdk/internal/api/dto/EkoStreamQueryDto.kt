/*
 * Shapes a paged stream query response: the paging token plus a results block of streams, users
 * and files.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.syvavia.ekosdk.internal.data.model.EkoStreamQueryToken
import com.google.gson.annotations.SerializedName

data class EkoStreamQueryDto(


    @SerializedName("paging")
    var token: EkoStreamQueryToken,
    @SerializedName("results")
    var result: EkoStreamListDto
)
