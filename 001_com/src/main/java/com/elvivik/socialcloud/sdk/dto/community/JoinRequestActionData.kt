/*
 * Carries one Gson-mapped field: the JSON "success" boolean, exposed as isSuccess.
 */
package com.elvivik.socialcloud.sdk.dto.community

import com.syvavia.ekosdk.internal.api.dto.EkoObjectDto
import com.google.gson.annotations.SerializedName

data class JoinRequestActionData(

    @SerializedName("success") val isSuccess: Boolean

): EkoObjectDto()
