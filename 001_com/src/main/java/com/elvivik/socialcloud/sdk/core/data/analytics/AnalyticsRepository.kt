/*
 * Builds analytics events and posts a list of them as one request.
 */
package com.elvivik.socialcloud.sdk.core.data.analytics

import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventContentType
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventSyncPriority
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import io.reactivex.rxjava3.core.Completable
import org.joda.time.DateTime

/**
 * Holds no state; callers create a new one for each use.
 */
internal class AnalyticsRepository {

    /**
     * Builds an event stamped with the current time; nothing is sent yet.
     */
    fun createAnalyticEvent(
        objectId: String,
        contentType: AnalyticsEventContentType,
        engagementType: String,
        syncPriority: AnalyticsEventSyncPriority,
        key: String,
        customMetadata: JsonObject? = null
    ) = AnalyticsEvent(objectId, contentType, engagementType, syncPriority, key, customMetadata, DateTime.now())

    /**
     * Sends one view of a post right away.
     */
    fun saveAnalyticEvent(postId: String): Completable = send(
        listOf(
            createAnalyticEvent(
                objectId = postId,
                contentType = AnalyticsEventContentType.POST,
                engagementType = "view",
                syncPriority = AnalyticsEventSyncPriority.HIGH,
                key = "$postId.post.view"
            )
        )
    )

    /**
     * Posts the events as given, without dropping repeated keys; an empty list still sends an
     * empty activities array.
     */
    fun send(events: List<AnalyticsEvent>): Completable {
        val body = JsonObject().apply {
            // List order is kept; each event's JSON carries neither its key nor its sync priority.
            add("activities", JsonArray().also { array -> events.forEach { array.add(it.toJson()) } })
        }
        // A failure getting the API client, or from the request, fails the returned Completable.
        return AmityHttpClient.get(AnalyticsApi::class).flatMapCompletable { it.sendActivities(body) }
    }
}
