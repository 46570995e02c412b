/*
 * Fetches one file record from the server through FileApi on the shared HTTP client.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import io.reactivex.rxjava3.core.Single

class FileRemoteDataStore {

    fun getFile(fileId: String): Single<EkoFileDto> =
        AmityHttpClient.get(FileApi::class).flatMap { it.getFile(fileId) }
}
