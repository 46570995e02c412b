/*
 * Story events: each carries the stories with their creators and files, stored with their story
 * targets.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.dto.social.story.StoryQueryDto
import com.elvivik.socialcloud.sdk.social.data.story.StoryQueryPersister
import kotlin.reflect.KClass

/**
 * Each story event, reaction events included, only stores its data through StoryQueryPersister.
 * Unlike the post reaction listeners, no story event changes the current user's stored reactions.
 */
internal abstract class StoryEventListener : MqttEventListener<StoryQueryDto>() {

    override val type: KClass<StoryQueryDto> = StoryQueryDto::class

    /**
     * blockingAwait keeps the calling thread until the stories are stored and rethrows a failed
     * write.
     */
    override fun processEvent(dto: StoryQueryDto) {
        StoryQueryPersister().persist(dto).blockingAwait()
    }
}

internal class StoryCreated : StoryEventListener() {
    override val eventName: String = "story.created"
}

internal class StoryDeleted : StoryEventListener() {
    override val eventName: String = "story.deleted"
}

internal class StoryReactionAdded : StoryEventListener() {
    override val eventName: String = "story.reactionAdded"
}

internal class StoryReactionRemoved : StoryEventListener() {
    override val eventName: String = "story.reactionRemoved"
}
