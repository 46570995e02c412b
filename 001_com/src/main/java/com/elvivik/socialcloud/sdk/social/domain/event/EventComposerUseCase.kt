/*
 * Fills in the linked objects of an AmityEvent: its creator, its cover image and, for
 * community-origin events, the target community together with its avatar. The values come from
 * get-now use cases and the local community store. execute changes the event in place and returns
 * that same instance. composeRSVP reuses execute: it finds the event DTO whose id matches the
 * RSVP's event id, maps it to an entity and then to a model, composes it, and attaches both the
 * event and the RSVP's user to the RSVP.
 */
package com.elvivik.socialcloud.sdk.social.domain.event

import com.elvivik.socialcloud.sdk.core.domain.ComposerUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.ImageGetNowUseCase
import com.elvivik.socialcloud.sdk.core.domain.user.UserGetNowUseCase
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.social.data.community.CommunityLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.community.CommunityModelMapper
import com.elvivik.socialcloud.sdk.social.data.event.EventEntityMapper
import com.elvivik.socialcloud.sdk.social.data.event.EventModelMapper
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.syvavia.ekosdk.internal.api.dto.EventDto
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import io.reactivex.rxjava3.core.Completable

class EventComposerUseCase : ComposerUseCase() {
    fun execute(event: AmityEvent): AmityEvent {
        addCreator(event)
        addCoverImage(event)
        addTargetCommunity(event)
        return event
    }

    private fun addCreator(event: AmityEvent) {
        // creator is overwritten with whatever the lookup returns for the event's user id.
        event.creator = UserGetNowUseCase().execute(event.getUserId())
    }

    private fun addCoverImage(event: AmityEvent) {
        // When there is no cover image file id, coverImage is left unchanged.
        event.getCoverImageFileId()?.also {
            event.coverImage = ImageGetNowUseCase().execute(it)
        }
    }

    private fun addTargetCommunity(event: AmityEvent) {
        // For other origin types, or when the community is not in the local store, targetCommunity
        // is left unchanged.
        if (event.getOriginType() == AmityEventOriginType.COMMUNITY) {
            val communityEntity: CommunityEntity? =
                CommunityLocalDataStore().getCommunityById(event.getOriginId())
            (communityEntity)?.also {
                val community = CommunityModelMapper().map(communityEntity)
                community.avatar =
                    community.getAvatarFileId()?.let { ImageGetNowUseCase().execute(it) }
                event.targetCommunity = community
            }
        }
    }

    internal fun composeRSVP(
        rsvp: AmityEventRSVP,
        events: List<EventDto>?,
        users: List<EkoUserDto>?,
        files: List<EkoFileDto>?
    ): Completable {
        // The lookups run only when the Completable is subscribed. Any exception thrown inside
        // becomes the Completable's error.
        return Completable.fromAction {
            // When events is null or nothing matches, rsvp.event stays unset, but the user lookup
            // below still runs.
            events?.firstOrNull { it.eventId == rsvp.getEventId() }?.also {
                val eventEntity = EventEntityMapper().map(listOf(it)).firstOrNull()
                eventEntity?.also {
                    val event = EventModelMapper().map(it)
                    execute(event)
                    rsvp.event = event
                }
            }
            rsvp.user = UserGetNowUseCase().execute(rsvp.getUserId())
        }
    }
}
