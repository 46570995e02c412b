/*
 * Socket request for v3/comment.create that holds the comment's IDs, reference, parent, JSON data,
 * metadata and mentioned targets.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

data class CreateCommentRequest(
    var commentId: String? = null,
    var referenceType: String? = null,
    var referenceId: String? = null,
    var parentId: String? = null,
    var data: JsonObject? = null,
    val metadata: JsonObject? = null,
    val mentionees: List<AmityMentioneeTarget>? = null,
) : SocketRequest {
    override fun method(): String {
        return "v3/comment.create"
    }
}
