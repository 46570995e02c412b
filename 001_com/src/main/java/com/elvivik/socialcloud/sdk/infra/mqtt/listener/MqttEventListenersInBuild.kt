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
        StoryCreated(),
        StoryDeleted(),
        StoryReactionAdded(),
        StoryReactionRemoved(),
    )

    @Suppress("UNCHECKED_CAST")
    private val listenerMap: Map<String, MqttEventListener<Any>> =
        listeners.associate { it.eventName to it as MqttEventListener<Any> }

    fun getMap(): Map<String, MqttEventListener<Any>> = listenerMap
}
