/*
 * Room events: each carries the rooms it changed (status, participants, moderation) with their
 * child rooms, users and files, stored as a room answer is, so live rooms and room lists show the
 * change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.core.data.room.RoomQueryPersister
import com.elvivik.socialcloud.sdk.dto.video.RoomListDto
import kotlin.reflect.KClass

/**
 * Every room event below is handled the same way: its data is read as a RoomListDto and stored. No
 * subclass overrides shouldProcessEvent, so each room event that arrives is stored.
 */
internal abstract class RoomEventListener : MqttEventListener<RoomListDto>() {

    /**
     * MqttEventListener.onEvent hands this class to Gson, so the event's data is read against
     * RoomListDto's fields. Fields the data lacks are left at Gson's defaults.
     */
    override val type: KClass<RoomListDto> = RoomListDto::class

    /**
     * A new persister is made for each event. blockingAwait holds the calling thread until the
     * rooms are stored, so onEvent returns only after the write. A failed write is rethrown to
     * onEvent's caller.
     */
    override fun processEvent(dto: RoomListDto) {
        RoomQueryPersister().persist(dto).blockingAwait()
    }
}

internal class RoomDidUpdate : RoomEventListener() {
    override val eventName: String = "room.didUpdate"
}

internal class RoomEndBroadcasting : RoomEventListener() {
    override val eventName: String = "room.endBroadcasting"
}

internal class RoomParticipantJoined : RoomEventListener() {
    override val eventName: String = "room.participantJoined"
}

internal class RoomParticipantLeft : RoomEventListener() {
    override val eventName: String = "room.participantLeft"
}

internal class RoomParticipantRemoved : RoomEventListener() {
    override val eventName: String = "room.participantRemoved"
}

internal class RoomParticipantStageJoined : RoomEventListener() {
    override val eventName: String = "room.participantStageJoined"
}

internal class RoomParticipantStageLeft : RoomEventListener() {
    override val eventName: String = "room.participantStageLeft"
}

internal class RoomParticipantStageRemoved : RoomEventListener() {
    override val eventName: String = "room.participantStageRemoved"
}

internal class RoomRecordedAvailable : RoomEventListener() {
    override val eventName: String = "room.recordedAvailable"
}

internal class RoomStartBroadcasting : RoomEventListener() {
    override val eventName: String = "room.startBroadcasting"
}

internal class RoomTerminated : RoomEventListener() {
    override val eventName: String = "room.terminated"
}

internal class RoomWaitingReconnect : RoomEventListener() {
    override val eventName: String = "room.waitingReconnect"
}

/**
 * The cohost invite events carry rooms as well and are stored the same way as the status and
 * participant events.
 */
internal class RoomDidCohostInvite : RoomEventListener() {
    override val eventName: String = "room.didCohostInvite"
}

internal class RoomDidCohostInviteAccept : RoomEventListener() {
    override val eventName: String = "room.didCohostInviteAccept"
}

internal class RoomDidCohostInviteCancel : RoomEventListener() {
    override val eventName: String = "room.didCohostInviteCancel"
}

internal class RoomDidCohostInviteReject : RoomEventListener() {
    override val eventName: String = "room.didCohostInviteReject"
}
