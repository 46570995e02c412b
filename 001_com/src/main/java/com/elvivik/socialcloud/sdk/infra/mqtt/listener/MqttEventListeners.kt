/*
 * Maps each MQTT event name to the listener that handles it. The listener list is built once, when
 * the object is first used, and is then folded into a map keyed by event name. Callers fetch that
 * map through getMap to route an incoming event by its name, and the map is never changed
 * afterwards.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

internal object MqttEventListeners {

    /**
     * Holds one instance per event type; a listener left out of this list gets no entry in the
     * map, so its events are not routed.
     */
    private val listeners: List<MqttEventListener<*>> = listOf(
        ChannelBanned(),
        ChannelCreated(),
        ChannelDeleted(),
        ChannelJoined(),
        ChannelLeft(),
        ChannelMemberAdded(),
        ChannelMemberRemoved(),
        ChannelUnBanned(),
        ChannelUpdated(),
        ChannelSetMuted(),
        ChannelSetMutedUsers(),
        ChannelMessagePinned(),
        ChannelMessageUnpinned(),
        ChannelRoleAdded(),
        ChannelRoleRemoved(),
        CommentCreated(),
        CommentApproved(),
        CommentDeleted(),
        CommentFlagged(),
        CommentReactionAdded(),
        CommentReactionRemoved(),
        CommentUnflagged(),
        CommentUpdated(),
        CommunityDeleted(),
        CommunityJoined(),
        CommunityLeft(),
        CommunityUpdated(),
        CommunityUserAdded(),
        CommunityUserBanned(),
        CommunityUserRemoved(),
        CommunityUserUnbanned(),
        CommunityRoleAdded(),
        CommunityRoleRemoved(),
        PostApproved(),
        PostCreated(),
        PostDeclined(),
        PostDeleted(),
        PostFlagged(),
        PostReactionAdded(),
        PostReactionRemoved(),
        PostUnflagged(),
        PostUpdated(),
        RoomPostUpdated(),
        UserFlagCleared(),
        UserFlagged(),
        UserUnflagged(),
        UserUpdated(),
        UserDeleted(),
        FollowAccepted(),
        FollowCanceled(),
        FollowCreated(),
        FollowDeclined(),
        FollowDeleted(),
        FollowRequested(),
        FollowUnfollowed(),
        UserDidBlock(),
        UserDidUnblock(),
        MessageCreated(),
        MessageDeleted(),
        MessageFlagged(),
        MessageReactionAdded(),
        MessageReactionRemoved(),
        MessageUnFlagged(),
        MessageUpdated(),
        SubChannelCreated(),
        SubChannelUpdated(),
        SubChannelDeleted(),
        MarkerMarkedMessage(),
        MarkerUpdated(),
        MarkerUserSync(),
        StoryCreated(),
        StoryDeleted(),
        StoryReactionAdded(),
        StoryReactionRemoved(),

        StreamStarted(),
        StreamStopped(),
        StreamFlagged(),
        StreamRecorded(),
        StreamTerminated(),
        LiveReactionCreated(),
        StreamViewerDidBan(),
        StreamViewerDidUnban(),

        RoomDidUpdate(),
        RoomEndBroadcasting(),
        RoomParticipantJoined(),
        RoomParticipantLeft(),
        RoomParticipantRemoved(),
        RoomParticipantStageJoined(),
        RoomParticipantStageLeft(),
        RoomParticipantStageRemoved(),
        RoomRecordedAvailable(),
        RoomStartBroadcasting(),
        RoomTerminated(),
        RoomWaitingReconnect(),
        RoomDidCohostInvite(),
        RoomDidCohostInviteAccept(),
        RoomDidCohostInviteCancel(),
        RoomDidCohostInviteReject(),

    )

    /**
     * Declared after listeners so the list is already set when the map is generated, because
     * Kotlin initialises object properties in declaration order; moving this line above listeners
     * would make generateListenerMap read a list that is still null.
     */
    private val listenerMap: Map<String, MqttEventListener<Any>> = generateListenerMap()

    /**
     * If two listeners share an event name, put overwrites the first entry, so the one later in
     * the list wins and the earlier one is silently dropped.
     */
    private fun generateListenerMap(): Map<String, MqttEventListener<Any>> {
        val mqttEventListenerMap = mutableMapOf<String, MqttEventListener<Any>>()
        listeners.forEach {
            // The cast erases each listener's payload type so that all of them fit one map; type
            // safety then rests on each listener receiving only a payload of its own type.
            @Suppress("UNCHECKED_CAST")
            mqttEventListenerMap.put(it.eventName, it as MqttEventListener<Any>)
        }
        return mqttEventListenerMap
    }

    /**
     * Returns the same shared map on every call.
     */
    fun getMap(): Map<String, MqttEventListener<Any>> = listenerMap
}
