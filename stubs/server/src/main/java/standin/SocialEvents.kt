// Part of the stand-in back end used for tests and local runs: the live events of communities,
// posts, comments and stories, published on the topics clients subscribe for them whenever their data changes.
package standin

import com.google.gson.JsonObject
import org.bson.types.ObjectId
import java.time.Duration
import java.time.Instant
import java.util.WeakHashMap

/** Drops what only the caller sees (its own reactions) from the [key] objects of an answer: an event goes to every subscriber alike. */
private fun JsonObject.shared(key: String) = apply { getAsJsonArray(key)?.forEach { it.asJsonObject.remove("myReactions") } }

/** Publishes [eventType] with [answer], a community answer, on the community's topic. */
fun Call.publishCommunity(eventType: String, community: Community, answer: JsonObject) =
    publish("community/${community.communityId}", eventType, answer)

/** Publishes [eventType] with [post] on its own topic and on its feed's (`community/<id>` or `user/<id>`), naming [reactor] for a reaction event. */
fun Call.publishPost(eventType: String, post: Post, reactor: Reaction? = null) {
    val data = postsAnswer(listOf(post)).shared("posts")
    reactor?.let { data.add("reactor", JsonObject().apply { addProperty("userId", it.userId); addProperty("reactionName", it.reactionName) }) }
    listOf("post/${post.postId}", "${post.targetType}/${post.targetId}").forEach { publish(it, eventType, data) }
}

/** Publishes [eventType] with [answer], a comment answer naming [comments], on each comment's topic and on the topic of each post they are on. */
fun Call.publishComments(eventType: String, comments: List<Comment>, answer: JsonObject) {
    val data = answer.shared("comments")
    (comments.map { "comment/${it.commentId}" } + comments.filter { it.referenceType == "post" }.map { "post/${it.referenceId}" })
        .distinct().forEach { publish(it, eventType, data) }
}

/** Publishes that [reaction] was added or removed ([added]) on the message, post or comment it is on. */
fun Call.publishReaction(reaction: Reaction, added: Boolean) {
    val event = if (added) "reactionAdded" else "reactionRemoved"
    val network = session.network
    when (reaction.referenceType) {
        "post" -> network.posts.posts[reaction.referenceId]?.let { publishPost("post.$event", it, reaction) }
        "comment" -> network.comments.comments[reaction.referenceId]?.let { publishComments("comment.$event", listOf(it), commentsAnswer(listOf(it))) }
        "message" -> publishMessageReaction("message.$event", reaction)
    }
}

/** A story [creatorId] posted on the story target [targetType]/[targetId], shown until [expiresAt]. */
class Story(val storyId: String, val targetType: String, val targetId: String, val creatorId: String, val text: String, val createdAt: Instant, val expiresAt: Instant) {
    fun toJson(network: Network) = JsonObject().apply {
        addProperty("storyId", storyId)
        addProperty("targetType", targetType)
        addProperty("targetId", targetId)
        addProperty("creatorId", creatorId)
        addProperty("dataType", "text")
        add("data", JsonObject().apply { addProperty("text", text) })
        add("reactions", network.reactionCounts("story", storyId))
        addProperty("reactionsCount", network.reactionsOn("story", storyId).size)
        addProperty("isDeleted", false)
        addProperty("expiresAt", iso(expiresAt))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(createdAt))
    }
}

private val storyStores = WeakHashMap<Network, MutableMap<String, Story>>()

val Network.stories: MutableMap<String, Story> get() = synchronized(storyStores) { storyStores.getOrPut(this) { LinkedHashMap() } }

/**
 * Stores a text story of [userId] on [targetType]/[targetId] in [apiKey]'s network, expiring after
 * [lifetime], and publishes `story.created` on the target's topic; returns the story id.
 */
fun StandInServer.addStory(apiKey: String, userId: String, targetType: String, targetId: String, text: String, lifetime: Duration = Duration.ofHours(24)): String {
    val (network, data) = store.edit {
        val network = network(apiKey)
        val creator = network.users[userId] ?: throw NoSuchElementException("no user $userId")
        val story = Story(ObjectId().toHexString(), targetType, targetId, userId, text, now(), now().plus(lifetime))
        network.stories[story.storyId] = story
        network to JsonObject().apply {
            add("stories", jsonArray(listOf(story.toJson(network))))
            add("users", jsonArray(listOf(creator.toJson())))
            add("files", jsonArray(emptyList()))
        }
    }
    store.publish(network, "$targetType/$targetId", "story.created", data)
    return data.getAsJsonArray("stories")[0].asJsonObject.get("storyId").asString
}
