/*
 * Follow and block events: each carries the changed follows with the counts and users they touch.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

/**
 * Each class here only names the event it answers. Reading and storing come from
 * FollowEventListener, so every one of these events is handled the same way.
 */
internal class FollowCreated : FollowEventListener() {
    override val eventName: String = "follow.created"
}

internal class FollowRequested : FollowEventListener() {
    override val eventName: String = "follow.requested"
}

internal class FollowAccepted : FollowEventListener() {
    override val eventName: String = "follow.accepted"
}

internal class FollowDeclined : FollowEventListener() {
    override val eventName: String = "follow.declined"
}

/**
 * The event name this class answers to is worded differently from the class name, so search for
 * the event string rather than the class name.
 */
internal class FollowCanceled : FollowEventListener() {
    override val eventName: String = "follow.requestCanceled"
}

internal class FollowUnfollowed : FollowEventListener() {
    override val eventName: String = "follow.unfollowed"
}

internal class FollowDeleted : FollowEventListener() {
    override val eventName: String = "follow.followerDeleted"
}

/**
 * Block and unblock events extend the follow listener, so their data is read and stored exactly as
 * a follow event's is.
 */
internal class UserDidBlock : FollowEventListener() {
    override val eventName: String = "user.didBlock"
}

internal class UserDidUnblock : FollowEventListener() {
    override val eventName: String = "user.didUnblock"
}
