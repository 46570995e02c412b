package com.elvivik.socialcloud.sdk.chat.domain.marker.message

import com.elvivik.socialcloud.sdk.chat.data.marker.message.MessageMarkerRepository
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.entity.MessageMarkerEntity
import io.reactivex.rxjava3.core.Completable

/**
 * A message just sent has reached the server and is read by its sender, before any marker says so:
 * it starts with one read and one delivered.
 */
internal class OptimisticCreateMessageMarkerUseCase {

    fun execute(dto: MessageQueryDto): Completable = Completable.fromAction {
        MessageMarkerRepository().saveMarkersIfAbsent(dto.messages.map { MessageMarkerEntity(it.messageId, 1, 1) })
    }
}
