/*
 * The listener map of the areas whose listeners are in the build (channels, users, follows), in
 * place of MqttEventListeners.kt until the message, comment, community, post, story, stream, room
 * and live reaction listeners it also names exist; then this file goes and that one comes in.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

internal object MqttEventListeners {

    private val listeners: List<MqttEventListener<*>> = listOf(
        ChannelCreated(),
        ChannelDeleted(),
        ChannelJoined(),
        ChannelLeft(),
        ChannelMemberAdded(),
        ChannelMemberRemoved(),
        ChannelUpdated(),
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
        ChannelBanned(),
        ChannelUnBanned(),
        ChannelSetMuted(),
        ChannelSetMutedUsers(),
        ChannelMessagePinned(),
        ChannelMessageUnpinned(),
        ChannelRoleAdded(),
        ChannelRoleRemoved(),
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
    )

    @Suppress("UNCHECKED_CAST")
    private val listenerMap: Map<String, MqttEventListener<Any>> =
        listeners.associate { it.eventName to it as MqttEventListener<Any> }

    fun getMap(): Map<String, MqttEventListener<Any>> = listenerMap
}
