/*
 * Each call returns a new repository instance, and the object keeps no state of its own between
 * calls.
 */
package com.elvivik.socialcloud.sdk.api.video

import com.elvivik.socialcloud.sdk.api.video.room.AmityRoomRepository
import com.elvivik.socialcloud.sdk.api.video.stream.AmityStreamRepository

/**
 * Hands out the video repositories.
 */
object AmityVideoClient {

    fun newStreamRepository(): AmityStreamRepository = AmityStreamRepository()

    fun newRoomRepository(): AmityRoomRepository = AmityRoomRepository()
}
