package com.elvivik.socialcloud.sdk.api.core.presence

/**
 * Repository for the presence of users in a room. AmityCoreClient.newRoomPresenceRepository()
 * hands out its [Builder], which the caller finishes configuring.
 */
class AmityRoomPresenceRepository {

    class Builder
}
