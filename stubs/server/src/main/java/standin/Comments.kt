// Part of the stand-in back end used for tests and local runs: comments on posts and content,
// replies, edits, deletion, flags and the review of comments in communities that ask for it.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.WeakHashMap

/** A comment; [commentId] is the one the client chose. */
class Comment(val commentId: String, val referenceType: String, val referenceId: String, val parentId: String?, val userId: String, val createdAt: Instant) {
    var targetType: String? = null
    var targetId: String? = null
    var dataTypes = listOf<String>()
    var data = JsonObject()
    var metadata = JsonObject()
    var mentionees = JsonArray()
    /** `approved`, `pending` or `rejected`. */
    var approvalStatus = "approved"
    val flaggedBy = mutableSetOf<String>()
    var isDeleted = false
    var editedAt: Instant? = null
    var updatedAt: Instant = createdAt

    fun toJson(replies: Int) = JsonObject().apply {
        addProperty("commentId", commentId)
        addProperty("path", "$referenceType/$referenceId/comment/$commentId")
        addProperty("referenceType", referenceType)
        addProperty("referenceId", referenceId)
        addProperty("targetType", targetType)
        addProperty("targetId", targetId)
        addProperty("userId", userId)
        addProperty("parentId", parentId)
        addProperty("rootId", parentId ?: commentId)
        addProperty("dataType", dataTypes.firstOrNull())
        add("dataTypes", jsonArray(dataTypes.map { JsonPrimitive(it) }))
        add("data", data.deepCopy())
        add("metadata", metadata.deepCopy())
        add("mentionees", mentionees.deepCopy())
        addProperty("childrenNumber", replies)
        addProperty("flagCount", flaggedBy.size)
        addProperty("approvalStatus", approvalStatus)
        addProperty("isDeleted", isDeleted)
        addProperty("editedAt", editedAt?.let(::iso))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** One network's comments, in order of creation. */
class CommentStore {
    val comments = LinkedHashMap<String, Comment>()
}

private val commentStores = WeakHashMap<Network, CommentStore>()

val Network.comments: CommentStore get() = synchronized(commentStores) { commentStores.getOrPut(this) { CommentStore() } }

/** The comment of the path, or 404 when it does not exist or was deleted for good. */
private fun Call.comment(): Comment = session.network.comments.comments[param("commentId")] ?: throw notFound("comment not found")

private fun Call.ownComment(): Comment = comment().also { if (it.userId != session.userId) throw forbidden("only the creator may change the comment") }

/** Keeps the post's count of published comments as [comment] enters ([delta] 1) or leaves it (-1). */
private fun Call.count(comment: Comment, delta: Int) {
    if (comment.referenceType != "post" || comment.approvalStatus != "approved" || comment.isDeleted) return
    session.network.posts.posts[comment.referenceId]?.let { it.commentsCount = maxOf(0, it.commentsCount + delta) }
}

/** The answer naming [comments], with their authors and tokens of the pages around them. */
internal fun Call.commentsAnswer(comments: List<Comment>, paging: JsonObject = JsonObject()): JsonObject {
    val network = session.network
    return JsonObject().apply {
        add("comments", jsonArray(comments.map { c ->
            c.toJson(network.comments.comments.values.count { it.parentId == c.commentId && !it.isDeleted }).apply {
                add("reactions", network.reactionCounts("comment", c.commentId))
                addProperty("reactionsCount", network.reactionsOn("comment", c.commentId).size)
                add("myReactions", network.myReactions("comment", c.commentId, session.userId))
            }
        }))
        add("users", jsonArray(comments.map { it.userId }.distinct().mapNotNull { network.users[it]?.toJson() }))
        add("files", JsonArray())
        add("paging", paging)
    }
}

/**
 * The window of [comments] (oldest first) that the scrollable options name: the first
 * `limitFirst`, the last `limitLast`, or the page of `lastPageToken` ("after:<id>:<n>" or
 * "before:<id>:<n>"); plain `limit`/`token` pages from the start.
 */
private fun Call.scroll(comments: List<Comment>): JsonObject {
    fun number(name: String) = queryValue(name)?.let { it.toIntOrNull()?.takeIf { n -> n > 0 } ?: throw badRequest("$name must be a positive number") }
    val token = queryValue("options[lastPageToken]") ?: queryValue("options[token]")
    val (start, end) = when {
        token != null -> {
            val (side, id, size) = token.split(':').takeIf { it.size == 3 } ?: throw badRequest("invalid token")
            val n = size.toIntOrNull() ?: throw badRequest("invalid token")
            val at = comments.indexOfFirst { it.commentId == id }.takeIf { it >= 0 } ?: return commentsAnswer(emptyList())
            if (side == "after") (at + 1) to minOf(comments.size, at + 1 + n) else maxOf(0, at - n) to at
        }
        number("options[limitLast]") != null -> maxOf(0, comments.size - number("options[limitLast]")!!) to comments.size
        else -> 0 to minOf(comments.size, number("options[limitFirst]") ?: number("options[limit]") ?: 20)
    }
    val page = comments.subList(start, end)
    return commentsAnswer(page, JsonObject().apply {
        addProperty("next", page.lastOrNull()?.takeIf { end < comments.size }?.let { "after:${it.commentId}:${page.size}" })
        addProperty("previous", page.firstOrNull()?.takeIf { start > 0 }?.let { "before:${it.commentId}:${page.size}" })
    })
}

fun StandInServer.commentRoutes() {
    reactionReferences["comment"] = { call, id -> call.session.network.comments.comments[id]?.takeIf { !it.isDeleted } ?: throw notFound("comment not found") }
    route("POST", "/api/v3/comments") { call ->
        val body = call.body
        val network = call.session.network
        val referenceType = body.string("referenceType")?.takeIf { it == "post" || it == "content" } ?: throw badRequest("referenceType must be post or content")
        val referenceId = body.string("referenceId")?.takeIf { it.isNotBlank() } ?: throw badRequest("referenceId is required")
        val post = if (referenceType == "post") network.posts.posts[referenceId]?.takeUnless { it.isDeleted } ?: throw notFound("post not found") else null
        val parentId = body.string("parentId")
        if (parentId != null && network.comments.comments[parentId]?.takeIf { it.referenceId == referenceId && !it.isDeleted } == null) throw badRequest("the parent comment is not on this reference")
        val data = body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        if (data.string("text").isNullOrBlank()) throw badRequest("a comment needs a text")
        val commentId = body.string("commentId")?.takeIf { it.isNotBlank() } ?: org.bson.types.ObjectId().toHexString()
        if (commentId in network.comments.comments) throw ApiException(409, 400900, "comment $commentId already exists")
        val comment = Comment(commentId, referenceType, referenceId, parentId, call.session.userId, now())
        comment.targetType = post?.targetType
        comment.targetId = post?.targetId
        comment.dataTypes = listOf("text")
        comment.data = data.deepCopy()
        body.get("metadata")?.takeIf { it.isJsonObject }?.let { comment.metadata = it.asJsonObject.deepCopy() }
        body.get("mentionees")?.takeIf { it.isJsonArray }?.let { comment.mentionees = it.asJsonArray.deepCopy() }
        if (post?.targetType == "community" && network.communities.communities[post.targetId]?.needApprovalOnCommentCreation == true) comment.approvalStatus = "pending"
        network.comments.comments[commentId] = comment
        call.count(comment, 1)
        call.commentsAnswer(listOf(comment)).also { call.publishComments("comment.created", listOf(comment), it) }
    }
    route("GET", "/api/v3/comments/list") { call ->
        call.commentsAnswer(call.query["commentIds[]"].orEmpty().mapNotNull { call.session.network.comments.comments[it] })
    }
    route("GET", "/api/v3/comments") { call ->
        val referenceId = call.queryValue("referenceId") ?: throw badRequest("referenceId is required")
        val referenceType = call.queryValue("referenceType") ?: throw badRequest("referenceType is required")
        val parentId = call.queryValue("parentId").takeIf { call.queryValue("filterByParentId") == "true" }
        val isDeleted = call.queryValue("isDeleted")?.toBooleanStrictOrNull()
        val types = call.query["dataTypes[values][]"].orEmpty().toSet()
        val exact = call.queryValue("dataTypes[matchType]") == "exact"
        val comments = call.session.network.comments.comments.values.filter {
            it.referenceId == referenceId && it.referenceType == referenceType && it.parentId == parentId && it.approvalStatus == "approved" &&
                (isDeleted == null || it.isDeleted == isDeleted) &&
                (types.isEmpty() || if (exact) it.dataTypes.toSet() == types else it.dataTypes.any(types::contains))
        }
        call.scroll(comments)
    }
    route("PUT", "/api/v3/comments/{commentId}") { call ->
        val comment = call.ownComment()
        val body = call.body
        body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.let {
            if (it.string("text").isNullOrBlank()) throw badRequest("a comment needs a text")
            comment.data = it.deepCopy()
        }
        body.get("metadata")?.takeIf { it.isJsonObject }?.let { comment.metadata = it.asJsonObject.deepCopy() }
        body.get("mentionees")?.takeIf { it.isJsonArray }?.let { comment.mentionees = it.asJsonArray.deepCopy() }
        comment.editedAt = now()
        comment.updatedAt = comment.editedAt!!
        call.commentsAnswer(listOf(comment)).also { call.publishComments("comment.updated", listOf(comment), it) }
    }
    route("DELETE", "/api/v4/comments/{commentId}") { call ->
        val comment = call.ownComment()
        val comments = call.session.network.comments.comments
        val affected = listOf(comment) + comments.values.filter { it.parentId == comment.commentId }
        affected.forEach { call.count(it, -1) }
        if (call.queryValue("permanent") == "true") {
            affected.forEach { comments.remove(it.commentId) }
        } else {
            affected.forEach { it.isDeleted = true; it.updatedAt = now() }
        }
        affected.forEach { it.isDeleted = true }
        call.publishComments("comment.deleted", affected, call.commentsAnswer(affected))
        JsonObject().apply { addProperty("success", true) }
    }
    route("POST", "/api/v3/comments/{commentId}/flag") { call ->
        val comment = call.comment()
        if (call.body.string("reason").isNullOrBlank()) throw badRequest("a reason is required")
        if (comment.flaggedBy.add(call.session.userId)) comment.updatedAt = now()
        call.commentsAnswer(listOf(comment)).also { call.publishComments("comment.flagged", listOf(comment), it) }
    }
    route("DELETE", "/api/v3/comments/{commentId}/unflag") { call ->
        val comment = call.comment()
        if (comment.flaggedBy.remove(call.session.userId)) comment.updatedAt = now()
        call.commentsAnswer(listOf(comment)).also { call.publishComments("comment.unflagged", listOf(comment), it) }
    }
    route("GET", "/api/v3/comments/{commentId}/isflagbyme") { call ->
        JsonObject().apply { addProperty("result", call.session.userId in call.comment().flaggedBy) }
    }
    fun review(decision: String, event: String) = { call: Call ->
        val comment = call.comment()
        if (comment.approvalStatus != "pending") throw badRequest("the comment is not waiting for review")
        comment.approvalStatus = decision
        comment.updatedAt = now()
        call.count(comment, 1)
        call.commentsAnswer(listOf(comment)).also { call.publishComments(event, listOf(comment), it) }
    }
    route("POST", "/api/v3/comments/{commentId}/approve", handler = review("approved", "comment.approved"))
    route("POST", "/api/v3/comments/{commentId}/decline", handler = review("rejected", "comment.updated"))
    route("GET", "/api/v3/communities/{communityId}/comments/reviewing") { call ->
        val communityId = call.param("communityId")
        val postId = call.queryValue("postId")
        val zone = runCatching { ZoneId.of(call.queryValue("timeZone") ?: "UTC") }.getOrElse { throw badRequest("invalid timeZone") }
        fun day(name: String) = call.queryValue(name)?.let { runCatching { LocalDate.parse(it) }.getOrElse { throw badRequest("$name must be yyyy-MM-dd") } }
        val from = day("startDate")?.atStartOfDay(zone)?.toInstant()
        val until = day("endDate")?.plusDays(1)?.atStartOfDay(zone)?.toInstant()
        val pending = call.session.network.comments.comments.values.filter {
            it.approvalStatus == "pending" && !it.isDeleted && it.targetType == "community" && it.targetId == communityId &&
                (postId == null || it.referenceId == postId) && (from == null || !it.createdAt.isBefore(from)) && (until == null || it.createdAt.isBefore(until))
        }
        call.page(pending).let { (items, tokens) -> call.commentsAnswer(items, tokens) }
    }
}
