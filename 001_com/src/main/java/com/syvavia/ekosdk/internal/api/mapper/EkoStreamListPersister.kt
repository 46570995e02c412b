/*
 * Saves stream DTOs by passing them, the stream entity mapper and the stream DAO to the inherited
 * persistChanges routine.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoStreamDto
import com.syvavia.ekosdk.internal.data.UserDatabase

object EkoStreamListPersister : EkoObjectPersister() {

    @JvmStatic
    fun persist(streamDtoList: List<EkoStreamDto>?) {
        persistChanges(streamDtoList, EkoStreamEntityMapper.MAPPER, UserDatabase.get().streamDao())
    }

}
