// Part of the stand-in back end used for tests and local runs: posts on user and community feeds,
// their review, flags and edits, the feeds built from them and post search.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.time.Duration
import java.time.Instant
import java.util.WeakHashMap

/** A post; one with attachments is a parent whose [children] are one post per file. */
class Post(val network: Network, val postId: String, val targetType: String, val targetId: String, val postedUserId: String, val createdAt: Instant) {
    val mid: String = ObjectId().toHexString()
    var parentPostId: String? = null
    var dataType = "text"
    var data = JsonObject()
    var metadata = JsonObject()
    var mentionees = JsonArray()
    val hashtags = mutableListOf<String>()
    val tags = mutableListOf<String>()
    val children = mutableListOf<String>()
    /** `published`, `reviewing` or `declined`. */
    var feedType = "published"
    /** The users who flagged the post. */
    val flaggedBy = mutableSetOf<String>()
    var commentsCount = 0
    var reactionsCount = 0
    var isDeleted = false
    var editedAt: Instant? = null
    var updatedAt: Instant = createdAt

    val text: String get() = data.get("text")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    fun toJson() = JsonObject().apply {
        addProperty("postId", postId)
        addProperty("_id", mid)
        addProperty("path", "${network.id}/social/post/$postId")
        addProperty("targetType", targetType)
        addProperty("targetId", targetId)
        addProperty("parentPostId", parentPostId)
        addProperty("postedUserId", postedUserId)
        addProperty("dataType", dataType)
        add("data", data.deepCopy())
        add("metadata", metadata.deepCopy())
        add("mentionees", mentionees.deepCopy())
        add("hashtags", jsonArray(hashtags.map { JsonPrimitive(it) }))
        add("tags", jsonArray(tags.map { JsonPrimitive(it) }))
        add("children", jsonArray(children.map { JsonPrimitive(it) }))
        add("comments", JsonArray())
        add("reactions", network.reactionCounts("post", postId))
        addProperty("reactionsCount", reactionsCount)
        addProperty("commentsCount", commentsCount)
        addProperty("flagCount", flaggedBy.size)
        addProperty("sharedCount", 0)
        addProperty("feedType", feedType)
        addProperty("isDeleted", isDeleted)
        addProperty("editedAt", editedAt?.let(::iso))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** A poll of text answers; [votes] holds each voter's answer ids. */
class Poll(val pollId: String, val userId: String, val question: String, val answers: List<Pair<String, String>>, val answerType: String, val createdAt: Instant) {
    var closedAt: Instant? = null
    var status = "open"
    var isDeleted = false
    val votes = LinkedHashMap<String, List<String>>()
    var updatedAt: Instant = createdAt

    val isOpen: Boolean get() = status == "open" && !isDeleted && closedAt?.isAfter(now()) != false

    fun toJson(viewerId: String) = JsonObject().apply {
        addProperty("pollId", pollId)
        addProperty("userId", userId)
        addProperty("question", question)
        add("answers", jsonArray(answers.map { (id, text) ->
            JsonObject().apply {
                addProperty("id", id)
                addProperty("dataType", "text")
                addProperty("data", text)
                addProperty("voteCount", votes.values.count { id in it })
                addProperty("isVotedByUser", votes[viewerId]?.contains(id) == true)
            }
        }))
        addProperty("answerType", answerType)
        addProperty("status", if (isOpen) "open" else "closed")
        addProperty("closedAt", closedAt?.let(::iso))
        addProperty("isDeleted", isDeleted)
        addProperty("isVoted", viewerId in votes)
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** One network's posts and polls. */
class PostStore {
    val posts = LinkedHashMap<String, Post>()
    val polls = LinkedHashMap<String, Poll>()
}

private val postStores = WeakHashMap<Network, PostStore>()

val Network.posts: PostStore get() = synchronized(postStores) { postStores.getOrPut(this) { PostStore() } }

private val attachmentTypes = setOf("image", "file", "video", "audio")
private val customTypes = setOf("poll", "liveStream", "event")

private fun JsonObject.strings(name: String): List<String> {
    val value: JsonElement = get(name)?.takeUnless { it.isJsonNull } ?: return emptyList()
    if (!value.isJsonArray || value.asJsonArray.any { !it.isJsonPrimitive }) throw badRequest("$name must be an array of strings")
    return value.asJsonArray.map { it.asString }
}

private fun JsonObject.objectOrNull(name: String): JsonObject? {
    val value = get(name)?.takeUnless { it.isJsonNull } ?: return null
    if (!value.isJsonObject) throw badRequest("$name must be an object")
    return value.asJsonObject
}

private fun Call.queryList(name: String): List<String> = query[name].orEmpty().filter { it.isNotEmpty() }

/** The post of the path, or 404 when it does not exist or was deleted for good. */
private fun Call.post(): Post = session.network.posts.posts[param("postId")] ?: throw notFound("post not found")

/** The caller's own post, or 403. */
private fun Call.ownPost(): Post = post().also { if (it.postedUserId != session.userId) throw forbidden("only the creator may change the post") }

/** The children of [post] made from the body's attachments, each checked against the stored files. */
private fun Call.attach(post: Post, attachments: JsonElement?) {
    val network = session.network
    post.children.forEach { network.posts.posts.remove(it) }
    post.children.clear()
    attachments?.takeUnless { it.isJsonNull }?.asJsonArray?.forEach { element ->
        val attachment = element.asJsonObject
        val type = attachment.string("type")?.takeIf { it in attachmentTypes } ?: throw badRequest("attachment type must be one of $attachmentTypes")
        val fileId = attachment.string("fileId") ?: throw badRequest("attachment fileId is required")
        if (fileId !in network.files) throw badRequest("file not found: $fileId")
        val child = Post(network, ObjectId().toHexString(), post.targetType, post.targetId, post.postedUserId, post.createdAt)
        child.parentPostId = post.postId
        child.dataType = type
        child.data = JsonObject().apply { addProperty("fileId", fileId) }
        child.feedType = post.feedType
        network.posts.posts[child.postId] = child
        post.children += child.postId
    }
}

/** Hashtags, tags, mentions and metadata of the body, where given. */
private fun JsonObject.applyPostFields(post: Post) {
    objectOrNull("metadata")?.let { post.metadata = it.deepCopy() }
    if (has("hashtags") && !get("hashtags").isJsonNull) { post.hashtags.clear(); post.hashtags += strings("hashtags") }
    if (has("tags") && !get("tags").isJsonNull) { post.tags.clear(); post.tags += strings("tags") }
    get("mentionees")?.takeIf { it.isJsonArray }?.let { post.mentionees = it.asJsonArray.deepCopy() }
}

/** The answer naming [posts], with their children, authors and files. */
internal fun Call.postsAnswer(posts: List<Post>, paging: JsonObject = JsonObject()): JsonObject {
    val network = session.network
    val children = posts.flatMap { it.children }.mapNotNull { network.posts.posts[it] }
    val all = posts + children
    return JsonObject().apply {
        add("posts", jsonArray(posts.map { it.toJson().apply { add("myReactions", network.myReactions("post", it.postId, session.userId)) } }))
        add("postChildren", jsonArray(children.map { it.toJson() }))
        add("users", jsonArray(all.map { it.postedUserId }.distinct().mapNotNull { network.users[it]?.toJson() }))
        add("files", jsonArray(children.mapNotNull { it.data.string("fileId")?.let(network.files::get)?.toJson() }))
        add("comments", JsonArray())
        add("videoStreamings", jsonArray(posts.filter { it.dataType == "liveStream" }.mapNotNull { network.streams[it.data.string("streamId")]?.toJson(session.userId) }))
        add("polls", jsonArray(posts.filter { it.dataType == "poll" }.mapNotNull { network.posts.polls[it.data.string("pollId")]?.toJson(session.userId) }))
        add("paging", paging)
    }
}

/** The answer naming [poll] as the caller sees it. */
private fun Call.pollAnswer(poll: Poll) = JsonObject().apply {
    add("polls", jsonArray(listOf(poll.toJson(session.userId))))
    add("users", jsonArray(listOfNotNull(session.network.users[poll.userId]?.toJson())))
}

/** The poll of the path, or 404. */
private fun Call.poll(): Poll = session.network.posts.polls[param("pollId")] ?: throw notFound("poll not found")

/** The page of [posts] that `options[limit]` and `options[token]` name. */
private fun Call.pagedPosts(posts: List<Post>): JsonObject = page(posts).let { (items, tokens) -> postsAnswer(items, tokens) }

/** Parent posts of the network that are published and not deleted (unless [isDeleted] asks otherwise). */
private fun Call.parentPosts(isDeleted: Boolean? = false, feedType: String? = "published"): List<Post> =
    session.network.posts.posts.values.filter {
        it.parentPostId == null && (isDeleted == null || it.isDeleted == isDeleted) && (feedType == null || it.feedType == feedType)
    }

/** Posts of one of `dataTypes[]` (a parent stands for the kinds of its children); all when none are named. */
private fun Call.ofDataTypes(posts: List<Post>): List<Post> {
    val types = queryList("dataTypes[]").toSet().ifEmpty { return posts }
    val network = session.network
    return posts.filter { post -> post.dataType in types || post.children.any { network.posts.posts[it]?.dataType in types } }
}

private fun Call.sorted(posts: List<Post>): List<Post> =
    if (queryValue("sortBy") == "firstCreated") posts.sortedBy { it.createdAt } else posts.sortedByDescending { it.createdAt }

/** Most reactions and comments first, then the newest. */
private fun ranked(posts: List<Post>): List<Post> =
    posts.sortedWith(compareByDescending<Post> { it.reactionsCount + it.commentsCount }.thenByDescending { it.createdAt })

/** The offset page of `limit` and `token` (the ranked feeds' own paging). */
private fun Call.rankedPage(posts: List<Post>): JsonObject {
    val limit = queryValue("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
    val offset = queryValue("token")?.let { it.toIntOrNull() ?: throw badRequest("invalid token") } ?: 0
    val next = (offset + limit).takeIf { it < posts.size }?.toString()
    return postsAnswer(posts.drop(offset).take(limit), JsonObject().apply {
        addProperty("next", next)
        addProperty("previous", if (offset > 0) maxOf(0, offset - limit).toString() else null)
    })
}

private fun Call.queryFlag(name: String): Boolean? = queryValue(name)?.toBooleanStrictOrNull()

fun StandInServer.postRoutes() {
    route("POST", "/api/v4/posts") { call ->
        val body = call.body
        val network = call.session.network
        val targetType = body.string("targetType")?.takeIf { it == "user" || it == "community" } ?: throw badRequest("targetType must be user or community")
        val targetId = body.string("targetId")?.takeIf { it.isNotBlank() } ?: throw badRequest("targetId is required")
        if (targetType == "user") call.user(targetId)
        val dataType = body.string("dataType") ?: "text"
        if (dataType != "text" && dataType !in customTypes) throw badRequest("dataType must be text or one of $customTypes")
        val data = body.objectOrNull("data") ?: JsonObject()
        val attachments = body.get("attachments")?.takeUnless { it.isJsonNull }
        if (dataType == "text" && data.string("text").isNullOrBlank() && (attachments == null || attachments.asJsonArray.isEmpty)) {
            throw badRequest("a post needs a text or attachments")
        }
        if (dataType == "poll" && data.string("pollId")?.let(network.posts.polls::get)?.takeIf { it.userId == call.session.userId } == null) {
            throw badRequest("the poll must be one of the caller's")
        }
        val post = Post(network, ObjectId().toHexString(), targetType, targetId, call.session.userId, now())
        post.dataType = dataType
        post.data = data.deepCopy()
        if (targetType == "community" && network.communities.communities[targetId]?.needApprovalOnPostCreation == true) post.feedType = "reviewing"
        body.applyPostFields(post)
        network.posts.posts[post.postId] = post
        if (dataType == "event") data.string("eventId")?.let(network.events::get)?.let { it.postId = post.postId; it.updatedAt = now() }
        call.attach(post, attachments)
        call.postsAnswer(listOf(post)).also { call.publishPost("post.created", post) }
    }
    route("POST", "/api/v3/polls") { call ->
        val body = call.body
        val question = body.string("question")?.takeIf { it.isNotBlank() } ?: throw badRequest("question is required")
        val answers = body.get("answers")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject.string("data") ?: throw badRequest("an answer needs data") }
            ?.takeIf { it.size >= 2 } ?: throw badRequest("a poll needs at least two answers")
        val answerType = body.string("answerType")?.takeIf { it == "single" || it == "multiple" } ?: throw badRequest("answerType must be single or multiple")
        val poll = Poll(ObjectId().toHexString(), call.session.userId, question, answers.map { ObjectId().toHexString() to it }, answerType, now())
        body.get("closedIn")?.takeUnless { it.isJsonNull }?.asLong?.let { poll.closedAt = poll.createdAt.plusMillis(it) }
        call.session.network.posts.polls[poll.pollId] = poll
        call.pollAnswer(poll)
    }
    route("GET", "/api/v3/polls/{pollId}") { call -> call.pollAnswer(call.poll()) }
    route("POST", "/api/v3/polls/{pollId}/votes") { call ->
        val poll = call.poll()
        if (!poll.isOpen) throw badRequest("the poll is closed")
        val answerIds = call.body.strings("answerIds").distinct()
        if (answerIds.isEmpty() || (poll.answerType == "single" && answerIds.size > 1)) throw badRequest("a ${poll.answerType} poll takes ${if (poll.answerType == "single") "one answer" else "answers"}")
        if (answerIds.any { id -> poll.answers.none { it.first == id } }) throw badRequest("unknown answer")
        poll.votes[call.session.userId] = answerIds
        poll.updatedAt = now()
        call.pollAnswer(poll)
    }
    route("PUT", "/api/v3/polls/{pollId}") { call ->
        val poll = call.poll()
        if (poll.userId != call.session.userId) throw forbidden("only the creator may close the poll")
        if (call.body.string("status") == "closed") { poll.status = "closed"; poll.closedAt = now(); poll.updatedAt = now() }
        call.pollAnswer(poll)
    }
    route("DELETE", "/api/v3/polls/{pollId}") { call ->
        val poll = call.poll()
        if (poll.userId != call.session.userId) throw forbidden("only the creator may delete the poll")
        poll.isDeleted = true
        poll.updatedAt = now()
        JsonObject().apply { addProperty("success", true) }
    }
    route("GET", "/api/v3/posts/list") { call ->
        call.postsAnswer(call.queryList("postIds[]").mapNotNull { call.session.network.posts.posts[it] })
    }
    route("GET", "/api/v3/posts/{postId}") { call -> call.postsAnswer(listOf(call.post())) }
    route("PUT", "/api/v4/posts/{postId}") { call ->
        val post = call.ownPost()
        val body = call.body
        body.objectOrNull("data")?.entrySet()?.forEach { (key, value) -> post.data.add(key, value.deepCopy()) }
        body.applyPostFields(post)
        if (body.has("attachments") && !body.get("attachments").isJsonNull) call.attach(post, body.get("attachments"))
        post.editedAt = now()
        post.updatedAt = post.editedAt!!
        call.postsAnswer(listOf(post)).also { call.publishPost("post.updated", post) }
    }
    route("DELETE", "/api/v4/posts/{postId}") { call ->
        val post = call.ownPost()
        val posts = call.session.network.posts.posts
        if (call.queryFlag("permanent") == true) {
            (post.children + post.postId).forEach { posts.remove(it) }
        } else {
            (post.children.mapNotNull { posts[it] } + post).forEach { it.isDeleted = true; it.updatedAt = now() }
        }
        post.isDeleted = true
        call.publishPost("post.deleted", post)
        JsonObject().apply { addProperty("success", true) }
    }
    fun review(decision: String, event: String) = { call: Call ->
        val post = call.post()
        if (post.feedType != "reviewing") throw badRequest("the post is not waiting for review")
        (post.children.mapNotNull { call.session.network.posts.posts[it] } + post).forEach { it.feedType = decision; it.updatedAt = now() }
        call.postsAnswer(listOf(post)).also { call.publishPost(event, post) }
    }
    route("POST", "/api/v3/posts/{postId}/approve", handler = review("published", "post.approved"))
    route("POST", "/api/v3/posts/{postId}/decline", handler = review("declined", "post.declined"))
    route("POST", "/api/v3/posts/{postId}/flag") { call ->
        val post = call.post()
        if (post.flaggedBy.add(call.session.userId)) post.updatedAt = now()
        call.postsAnswer(listOf(post)).also { call.publishPost("post.flagged", post) }
    }
    route("DELETE", "/api/v3/posts/{postId}/unflag") { call ->
        val post = call.post()
        if (post.flaggedBy.remove(call.session.userId)) post.updatedAt = now()
        call.postsAnswer(listOf(post)).also { call.publishPost("post.unflagged", post) }
    }
    route("GET", "/api/v4/posts") { call ->
        val targetType = call.queryValue("targetType") ?: throw badRequest("targetType is required")
        val targetId = call.queryValue("targetId") ?: throw badRequest("targetId is required")
        val posts = call.parentPosts(call.queryFlag("isDeleted"), call.queryValue("feedType") ?: "published")
            .filter { it.targetType == targetType && it.targetId == targetId }
        call.pagedPosts(call.sorted(call.ofDataTypes(posts)))
    }
    route("GET", "/api/v4/user-feeds/{userId}") { call ->
        val userId = call.user(call.param("userId")).userId
        val sources = call.queryList("feedSources[]").ifEmpty { listOf("user") }
        val posts = call.parentPosts(call.queryFlag("isDeleted")).filter {
            (it.targetType == "user" && it.targetId == userId) || ("community" in sources && it.targetType == "community" && it.postedUserId == userId)
        }
        call.pagedPosts(call.sorted(call.ofDataTypes(posts)))
    }
    /** The caller's posts and the posts of the users the caller follows, anywhere. */
    fun Call.globalPosts(): List<Post> {
        val me = session.userId
        val relations = session.network.relations
        return ofDataTypes(parentPosts().filter { it.postedUserId == me || relations.status(me, it.postedUserId) == "accepted" })
    }
    route("GET", "/api/v4/me/global-feeds") { call -> call.pagedPosts(call.globalPosts().sortedByDescending { it.createdAt }) }
    route("GET", "/api/v5/me/global-feeds") { call -> call.rankedPage(ranked(call.globalPosts())) }
    route("GET", "/api/v1/me/for-you-feed") { call ->
        val network = call.session.network
        if (!network.settings.forYouFeedEnabled) throw forbidden("the for-you feed is disabled")
        val posts = ranked(call.parentPosts().filter { it.postedUserId != call.session.userId })
        val offset = call.queryValue("cursor")?.let { it.toIntOrNull() ?: throw badRequest("invalid cursor") } ?: 0
        val page = posts.drop(offset).take(20)
        call.postsAnswer(page).apply {
            remove("paging")
            add("paging", JsonObject().apply {
                addProperty("next", (offset + 20).takeIf { it < posts.size }?.toString())
                addProperty("expired_at", iso(now().plus(Duration.ofMinutes(10))))
            })
            add("feedMetadata", JsonObject().apply {
                page.forEach { add(it.postId, JsonObject().apply { addProperty("reason", "popular") }) }
            })
        }
    }
    route("GET", "/api/v1/search/posts") { call ->
        val hashtags = call.queryList("hashtags[]").map { it.removePrefix("#").lowercase() }.ifEmpty { throw badRequest("hashtags are required") }
        val posts = call.parentPosts().filter { post ->
            val found = post.hashtags.map { it.removePrefix("#").lowercase() } +
                Regex("#(\\w+)").findAll(post.text).map { it.groupValues[1].lowercase() }
            hashtags.any { it in found }
        }
        call.pagedPosts(call.ofDataTypes(posts).sortedByDescending { it.createdAt })
    }
    route("GET", "/api/v1/semantic-search/posts") { call ->
        val words = (call.queryValue("query") ?: throw badRequest("query is required")).lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }.toSet()
        val targetType = call.queryValue("targetType")
        val targetId = call.queryValue("targetId")
        val scored = call.ofDataTypes(call.parentPosts()).filter { (targetType == null || it.targetType == targetType) && (targetId == null || it.targetId == targetId) }
            .map { it to it.text.lowercase().split(Regex("\\W+")).count { word -> word in words } }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<Post, Int>> { it.second }.thenByDescending { it.first.createdAt })
        call.pagedPosts(scored.map { it.first })
    }
}
