/*
 * Retrofit endpoint for reading one file's record by id.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface FileApi {

    /**
     * fileId fills the path segment.
     */
    @GET("api/v3/files/{fileId}")
    fun getFile(@Path("fileId") fileId: String): Single<EkoFileDto>
}
