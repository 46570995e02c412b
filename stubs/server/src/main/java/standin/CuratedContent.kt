// Part of the stand-in back end used for tests and local runs: curated content topics, each a pool of posts
// picked by the network's admin.
package standin

import com.google.gson.JsonObject
import org.bson.types.ObjectId
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap

/** A topic and the ids of the posts in its pool, in the admin's order. */
class CuratedTopic(val topicId: String, val topicName: String, val postIds: List<String>, val refreshedAt: Instant)

private val topicsByNetwork: MutableMap<Network, MutableMap<String, CuratedTopic>> = Collections.synchronizedMap(WeakHashMap())

val Network.curatedTopics: MutableMap<String, CuratedTopic> get() = topicsByNetwork.getOrPut(this) { LinkedHashMap() }

/** Adds a topic whose pool holds [postIds], as the network's admin would, and returns its id. */
fun Store.addCuratedTopic(apiKey: String, topicName: String, postIds: List<String>): String = edit {
    val topic = CuratedTopic(ObjectId().toHexString(), topicName, postIds, now())
    addApiKey(apiKey).curatedTopics[topic.topicId] = topic
    topic.topicId
}

fun StandInServer.curatedContentRoutes() {
    route("GET", "/api/v5/curated-content/pool") { call ->
        val network = call.session.network
        val topicId = call.queryValue("topicId") ?: throw badRequest("topicId is required")
        val topic = network.curatedTopics[topicId] ?: throw notFound("topic not found")
        val limit = call.queryValue("limit")?.let { it.toIntOrNull()?.takeIf { n -> n > 0 } ?: throw badRequest("limit must be a positive number") } ?: 20
        val pool = topic.postIds.mapNotNull { network.posts.posts[it]?.takeIf { post -> !post.isDeleted } }
        call.postsAnswer(pool.take(limit)).apply {
            remove("paging")
            add("topic", JsonObject().apply {
                addProperty("topicId", topic.topicId)
                addProperty("topicName", topic.topicName)
                addProperty("refreshedAt", iso(topic.refreshedAt))
                addProperty("poolSize", pool.size)
            })
        }
    }
}
