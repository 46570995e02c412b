// Part of the stand-in back end used for tests and local runs: communities, their members and
// moderators, join requests and community categories.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap

private const val MODERATOR = "community-moderator"

/** A user's membership in a community: `member`, `none` (left, removed or never joined) or `banned`. */
class CommunityMember(val userId: String, var membership: String, val createdAt: Instant) {
    val roles = mutableListOf<String>()
    var updatedAt: Instant = createdAt

    fun toJson(community: Community) = JsonObject().apply {
        addProperty("communityId", community.communityId)
        addProperty("userId", userId)
        addProperty("channelId", community.channelId)
        addProperty("communityMembership", membership)
        addProperty("isBanned", membership == "banned")
        add("roles", jsonArray(roles.map { JsonPrimitive(it) }))
        add("permissions", permissionsOf(roles))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

class Community(val network: Network, val communityId: String, val userId: String, var displayName: String, val createdAt: Instant) {
    val mid: String = ObjectId().toHexString()
    val channelId: String = ObjectId().toHexString()
    var description = ""
    var avatarFileId: String? = null
    var metadata = JsonObject()
    val tags = mutableListOf<String>()
    val categoryIds = mutableListOf<String>()
    var isPublic = true
    var isDeleted = false
    var onlyAdminCanPost = false
    var needApprovalOnPostCreation = false
    var needApprovalOnCommentCreation = false
    var allowCommentInStory = true
    var isDiscoverable = true
    var requiresJoinApproval = false
    var updatedAt: Instant = createdAt
    val members = LinkedHashMap<String, CommunityMember>()

    fun member(userId: String): CommunityMember? = members[userId]?.takeIf { it.membership == "member" }

    fun isModerator(userId: String) = userId == this.userId || member(userId)?.roles?.contains(MODERATOR) == true

    fun visibleTo(userId: String) = isPublic || members[userId] != null

    fun setMembership(userId: String, membership: String) {
        val member = members.getOrPut(userId) { CommunityMember(userId, membership, now()) }
        member.membership = membership
        member.updatedAt = now()
        if (membership != "member") member.roles.clear()
        updatedAt = now()
    }

    fun toJson(viewerId: String) = JsonObject().apply {
        addProperty("_id", mid)
        addProperty("communityId", communityId)
        addProperty("path", "${network.id}/social/community/$communityId")
        addProperty("channelId", channelId)
        addProperty("userId", userId)
        addProperty("displayName", displayName)
        addProperty("description", description)
        addProperty("avatarFileId", avatarFileId)
        addProperty("isOfficial", false)
        addProperty("isPublic", isPublic)
        addProperty("onlyAdminCanPost", onlyAdminCanPost)
        add("tags", jsonArray(tags.map { JsonPrimitive(it) }))
        add("metadata", metadata.deepCopy())
        addProperty("postsCount", network.posts.posts.values.count {
            it.targetType == "community" && it.targetId == communityId && it.parentPostId == null && it.feedType == "published" && !it.isDeleted
        })
        addProperty("membersCount", members.values.count { it.membership == "member" })
        addProperty("isJoined", member(viewerId) != null)
        addProperty("isDeleted", isDeleted)
        add("categoryIds", jsonArray(categoryIds.map { JsonPrimitive(it) }))
        addProperty("needApprovalOnPostCreation", needApprovalOnPostCreation)
        addProperty("needApprovalOnCommentCreation", needApprovalOnCommentCreation)
        addProperty("allowCommentInStory", allowCommentInStory)
        addProperty("isDiscoverable", isDiscoverable)
        addProperty("requiresJoinApproval", requiresJoinApproval)
        addProperty("type", "default")
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

class CommunityCategory(val categoryId: String, val name: String, val createdAt: Instant) {
    var isDeleted = false

    fun toJson() = JsonObject().apply {
        addProperty("categoryId", categoryId)
        addProperty("name", name)
        addProperty("avatarFileId", null as String?)
        add("metadata", JsonObject())
        addProperty("isDeleted", isDeleted)
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(createdAt))
    }
}

/** A request of [userId] to join a community that requires approval: `pending`, `approved` or `rejected`. */
class JoinRequest(val joinRequestId: String, val communityId: String, val userId: String, var status: String, val createdAt: Instant) {
    var updatedAt: Instant = createdAt

    fun toJson() = JsonObject().apply {
        addProperty("joinRequestId", joinRequestId)
        addProperty("communityId", communityId)
        addProperty("userId", userId)
        addProperty("status", status)
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** One network's communities, categories and join requests. */
class Communities {
    val communities = LinkedHashMap<String, Community>()
    val categories = LinkedHashMap<String, CommunityCategory>()
    val joinRequests = mutableListOf<JoinRequest>()
}

private val communitiesByNetwork: MutableMap<Network, Communities> = Collections.synchronizedMap(WeakHashMap())

val Network.communities: Communities get() = communitiesByNetwork.getOrPut(this) { Communities() }

/** Adds a community category, as the network's admin would, and returns its id. */
fun Store.addCommunityCategory(apiKey: String, name: String, isDeleted: Boolean = false): String = edit {
    val category = CommunityCategory(ObjectId().toHexString(), name, now()).also { it.isDeleted = isDeleted }
    network(apiKey).communities.categories[category.categoryId] = category
    category.categoryId
}

private fun Call.communitiesAnswer(communities: List<Community>, members: List<Pair<Community, CommunityMember>>? = null,
                                   next: String? = null, previous: String? = null): JsonObject {
    val me = session.userId
    val network = session.network
    val memberships = members ?: communities.mapNotNull { c -> c.members[me]?.let { c to it } }
    val userIds = (communities.map { it.userId } + memberships.map { it.second.userId } + me).distinct()
    val categories = communities.flatMap { it.categoryIds }.distinct()
    return JsonObject().apply {
        add("communities", jsonArray(communities.map { it.toJson(me) }))
        add("communityUsers", jsonArray(memberships.map { (c, m) -> m.toJson(c) }))
        add("categories", jsonArray(categories.mapNotNull { network.communities.categories[it]?.toJson() }))
        add("users", jsonArray(userIds.mapNotNull { network.users[it]?.toJson() }))
        add("files", network.filesOf(communities.map { it.avatarFileId }))
        add("paging", JsonObject().apply { addProperty("next", next); addProperty("previous", previous) })
    }
}

/** The community of the path, or 404 when it does not exist or (unless [newcomer] may act on it) the caller may not see it. */
private fun Call.community(newcomer: Boolean = false): Community =
    session.network.communities.communities[param("communityId")]?.takeIf { newcomer || it.visibleTo(session.userId) } ?: throw notFound("community not found")

/** The community of the path, when the caller moderates it; else 403. */
private fun Call.moderated(): Community = community().also {
    if (!it.isModerator(session.userId)) throw forbidden("only moderators may do this")
}

private fun Call.queryString(name: String): String? = query[name]?.firstOrNull()?.takeIf { it.isNotEmpty() }

private fun JsonObject.boolean(name: String): Boolean? = get(name)?.takeUnless { it.isJsonNull }?.asBoolean

private fun Call.applyCommunityFields(community: Community, body: JsonObject) {
    if (body.has("displayName") && !body.get("displayName").isJsonNull) {
        community.displayName = body.string("displayName")?.takeIf { it.isNotBlank() } ?: throw badRequest("displayName must not be blank")
    }
    body.string("description")?.let { community.description = it }
    if (body.has("avatarFileId")) community.avatarFileId = body.string("avatarFileId")
    body.get("metadata")?.let { if (it.isJsonObject) community.metadata = it.asJsonObject.deepCopy() else if (!it.isJsonNull) throw badRequest("metadata must be an object") }
    if (body.has("tags") && !body.get("tags").isJsonNull) { community.tags.clear(); community.tags += body.stringList("tags") }
    if (body.has("categoryIds") && !body.get("categoryIds").isJsonNull) {
        val ids = body.stringList("categoryIds").distinct()
        ids.forEach { if (it !in session.network.communities.categories) throw badRequest("category not found: $it") }
        community.categoryIds.clear(); community.categoryIds += ids
    }
    body.boolean("isPublic")?.let { community.isPublic = it }
    body.boolean("onlyAdminCanPost")?.let { community.onlyAdminCanPost = it }
    body.boolean("needApprovalOnPostCreation")?.let { community.needApprovalOnPostCreation = it }
    body.boolean("needApprovalOnCommentCreation")?.let { community.needApprovalOnCommentCreation = it }
    body.boolean("allowCommentInStory")?.let { community.allowCommentInStory = it }
    body.boolean("isDiscoverable")?.let { community.isDiscoverable = it }
    body.boolean("requiresJoinApproval")?.let { community.requiresJoinApproval = it }
    community.updatedAt = now()
}

/** The communities the caller may find in lists: not deleted, and public and discoverable or joined. */
private fun Call.listed(): List<Community> = session.network.communities.communities.values.filter {
    !it.isDeleted && ((it.isPublic && it.isDiscoverable) || it.member(session.userId) != null)
}

private fun Call.userIdsOfBody(): List<String> = knownUsers(body.stringList("userIds").ifEmpty { throw badRequest("userIds is required") })

private fun joinRequestAnswer(success: Boolean) = JsonObject().apply {
    addProperty("status", "success")
    add("data", JsonObject().apply { addProperty("success", success) })
}

fun StandInServer.communityRoutes() {
    route("POST", "/api/v3/communities") { call ->
        val body = call.body
        val displayName = body.string("displayName")?.takeIf { it.isNotBlank() } ?: throw badRequest("displayName is required")
        val members = call.knownUsers(body.stringList("userIds"))
        val community = Community(call.session.network, ObjectId().toHexString(), call.session.userId, displayName, now())
        call.applyCommunityFields(community, body)
        community.setMembership(call.session.userId, "member")
        community.members.getValue(call.session.userId).roles += MODERATOR
        members.forEach { community.setMembership(it, "member") }
        call.session.network.communities.communities[community.communityId] = community
        call.communitiesAnswer(listOf(community))
    }
    route("GET", "/api/v3/communities/recommended") { call ->
        val me = call.session.userId
        val limit = call.query["options[limit]"]?.firstOrNull()?.toIntOrNull() ?: 20
        call.communitiesAnswer(call.listed().filter { it.isPublic && it.member(me) == null }.sortedByDescending { it.createdAt }.take(limit))
    }
    route("GET", "/api/v3/communities/top-trending") { call ->
        val limit = call.query["options[limit]"]?.firstOrNull()?.toIntOrNull() ?: 20
        call.communitiesAnswer(call.listed().filter { it.isPublic }.sortedByDescending { c -> c.members.values.count { it.membership == "member" } }.take(limit))
    }
    route("GET", "/api/v3/communities/{communityId}") { call -> call.communitiesAnswer(listOf(call.community())) }
    route("PUT", "/api/v3/communities/{communityId}") { call ->
        val community = call.moderated()
        call.applyCommunityFields(community, call.body)
        call.communitiesAnswer(listOf(community)).also { call.publishCommunity("community.updated", community, it) }
    }
    route("DELETE", "/api/v3/communities/{communityId}") { call ->
        val community = call.moderated()
        community.isDeleted = true
        community.updatedAt = now()
        call.communitiesAnswer(listOf(community)).also { call.publishCommunity("community.deleted", community, it) }
    }
    route("GET", "/api/v3/communities") { call ->
        val me = call.session.userId
        val filter = call.queryString("filter") ?: "all"
        if (filter !in setOf("all", "member", "notMember")) throw badRequest("filter must be all, member or notMember")
        val keyword = call.queryString("keyword")?.lowercase()
        val categoryId = call.queryString("categoryId")
        val isDeleted = call.queryString("isDeleted")?.toBooleanStrictOrNull()
        val communities = call.session.network.communities.communities.values.filter { c ->
            val isMember = c.member(me) != null
            (isMember || (c.isPublic && c.isDiscoverable)) &&
                (filter == "all" || (filter == "member") == isMember) &&
                (keyword == null || keyword in c.displayName.lowercase()) &&
                (categoryId == null || categoryId in c.categoryIds) &&
                (isDeleted == null || c.isDeleted == isDeleted)
        }.let { list ->
            when (call.queryString("sortBy") ?: "lastCreated") {
                "firstCreated" -> list.sortedBy { it.createdAt }
                "displayName" -> list.sortedBy { it.displayName.lowercase() }
                else -> list.sortedByDescending { it.createdAt }
            }
        }
        call.page(communities) { items, next, previous -> call.communitiesAnswer(items, null, next, previous) }
    }
    route("POST", "/api/v3/communities/{communityId}/join") { call ->
        val community = call.community(newcomer = true)
        val me = call.session.userId
        val requests = call.session.network.communities.joinRequests
        when {
            community.isDeleted -> throw badRequest("the community is deleted")
            community.members[me]?.membership == "banned" -> throw forbidden("banned from the community")
            community.member(me) != null -> Unit
            community.requiresJoinApproval || !community.isPublic -> {
                if (requests.none { it.communityId == community.communityId && it.userId == me && it.status == "pending" }) {
                    requests += JoinRequest(ObjectId().toHexString(), community.communityId, me, "pending", now())
                }
            }
            else -> community.setMembership(me, "member")
        }
        call.communitiesAnswer(listOf(community)).also { if (community.member(me) != null) call.publishCommunity("community.joined", community, it) }
    }
    route("DELETE", "/api/v3/communities/{communityId}/leave") { call ->
        val community = call.community()
        community.member(call.session.userId) ?: throw badRequest("not a member of the community")
        community.setMembership(call.session.userId, "none")
        call.communitiesAnswer(listOf(community)).also { call.publishCommunity("community.left", community, it) }
    }
    route("GET", "/api/v3/communities/{communityId}/users") { call ->
        val community = call.community()
        val network = call.session.network
        val memberships = call.strings("memberships[]").ifEmpty { listOf("member") }
        val roles = call.strings("roles[]")
        val search = call.queryString("search")?.lowercase()
        val members = community.members.values.filter { m ->
            m.membership in memberships && (roles.isEmpty() || m.roles.any { it in roles }) &&
                (search == null || search in m.userId.lowercase() || search in (network.users[m.userId]?.displayName ?: "").lowercase())
        }.let { if (call.queryString("sortBy") == "lastCreated") it.sortedByDescending { m -> m.createdAt } else it.sortedBy { m -> m.createdAt } }
        call.page(members) { items, next, previous -> call.communitiesAnswer(listOf(community), items.map { community to it }, next, previous) }
    }
    route("POST", "/api/v3/communities/{communityId}/users") { call ->
        val community = call.moderated()
        val userIds = call.userIdsOfBody()
        userIds.forEach { if (community.members[it]?.membership == "banned") throw badRequest("user $it is banned") }
        userIds.forEach { community.setMembership(it, "member") }
        call.communitiesAnswer(listOf(community), userIds.map { community to community.members.getValue(it) }).also { call.publishCommunity("community.userAdded", community, it) }
    }
    route("DELETE", "/api/v3/communities/{communityId}/users") { call ->
        val community = call.moderated()
        val userIds = call.knownUsers(call.strings("userIds[]").ifEmpty { throw badRequest("userIds[] is required") })
        userIds.forEach { if (community.member(it) == null) throw badRequest("user $it is not a member") }
        userIds.forEach { community.setMembership(it, "none") }
        call.communitiesAnswer(listOf(community), userIds.map { community to community.members.getValue(it) }).also { call.publishCommunity("community.userRemoved", community, it) }
    }
    route("POST", "/api/v3/communities/{communityId}/users/roles") { call ->
        val community = call.moderated()
        val roles = call.body.stringList("roles").ifEmpty { throw badRequest("roles is required") }
        val members = call.userIdsOfBody().map { community.member(it) ?: throw badRequest("user $it is not a member") }
        members.forEach { m -> roles.forEach { if (it !in m.roles) m.roles += it }; m.updatedAt = now() }
        call.communitiesAnswer(listOf(community), members.map { community to it }).also { call.publishCommunity("community.roleAdded", community, it) }
    }
    route("DELETE", "/api/v3/communities/{communityId}/users/roles") { call ->
        val community = call.moderated()
        val roles = call.strings("roles[]").ifEmpty { throw badRequest("roles[] is required") }
        val members = call.knownUsers(call.strings("userIds[]")).map { community.member(it) ?: throw badRequest("user $it is not a member") }
        members.forEach { m -> m.roles.removeAll(roles); m.updatedAt = now() }
        call.communitiesAnswer(listOf(community), members.map { community to it }).also { call.publishCommunity("community.roleRemoved", community, it) }
    }
    route("PUT", "/api/v3/communities/{communityId}/users/ban") { call ->
        val community = call.moderated()
        val userIds = call.userIdsOfBody()
        if (community.userId in userIds) throw badRequest("the creator cannot be banned")
        userIds.forEach { community.setMembership(it, "banned") }
        call.communitiesAnswer(listOf(community), userIds.map { community to community.members.getValue(it) }).also { call.publishCommunity("community.userBanned", community, it) }
    }
    route("PUT", "/api/v3/communities/{communityId}/users/unban") { call ->
        val community = call.moderated()
        val userIds = call.userIdsOfBody()
        userIds.forEach { if (community.members[it]?.membership != "banned") throw badRequest("user $it is not banned") }
        userIds.forEach { community.setMembership(it, "none") }
        call.communitiesAnswer(listOf(community), userIds.map { community to community.members.getValue(it) }).also { call.publishCommunity("community.userUnbanned", community, it) }
    }
    route("GET", "/api/v4/communities/join/me") { call ->
        val me = call.session.userId
        val ids = call.strings("communityIds[]").toSet()
        val requests = call.session.network.communities.joinRequests.filter { it.userId == me && it.communityId in ids }
        JsonObject().apply {
            add("joinRequests", jsonArray(requests.map { it.toJson() }))
            add("users", jsonArray(listOfNotNull(call.session.network.users[me]?.toJson())))
        }
    }
    for (action in listOf("approve", "decline")) {
        route("PUT", "/api/v4/communities/{communityId}/join/$action") { call ->
            val community = call.moderated()
            val userId = call.body.string("userId") ?: throw badRequest("userId is required")
            val request = call.session.network.communities.joinRequests.lastOrNull {
                it.communityId == community.communityId && it.userId == userId && it.status == "pending"
            }
            if (request != null) {
                request.status = if (action == "approve") "approved" else "rejected"
                request.updatedAt = now()
                if (action == "approve") community.setMembership(userId, "member")
            }
            joinRequestAnswer(request != null)
        }
    }
    route("GET", "/api/v3/community-categories") { call ->
        val isDeleted = call.queryString("isDeleted")?.toBooleanStrictOrNull()
        val categories = call.session.network.communities.categories.values.filter { isDeleted == null || it.isDeleted == isDeleted }.let {
            when (call.queryString("sortBy") ?: "name") {
                "firstCreated" -> it.sortedBy { c -> c.createdAt }
                "lastCreated" -> it.sortedByDescending { c -> c.createdAt }
                else -> it.sortedBy { c -> c.name.lowercase() }
            }
        }
        call.page(categories) { items, next, previous ->
            JsonObject().apply {
                add("categories", jsonArray(items.map { it.toJson() }))
                add("files", jsonArray(emptyList()))
                add("paging", JsonObject().apply { addProperty("next", next); addProperty("previous", previous) })
            }
        }
    }
}
