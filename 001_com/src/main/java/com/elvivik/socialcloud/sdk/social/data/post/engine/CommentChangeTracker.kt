/*
 * Mutable per-post state: a server baseline count and timestamp, plus sets of comment ids seen
 * locally.
 */
package com.elvivik.socialcloud.sdk.social.data.post.engine

import org.joda.time.DateTime

/**
 * Visible count is baseline plus created minus deleted; sets ignore repeated ids.
 */
data class CommentChangeTracker(
    var latestCommentCreatedAt: DateTime,
    var serverCommentCount: Int,
    val createdCommentIds: MutableSet<String> = mutableSetOf(),
    val deletedCommentIds: MutableSet<String> = mutableSetOf(),
    val pendingAuthoredCommentIds: MutableSet<String> = mutableSetOf(),
)
