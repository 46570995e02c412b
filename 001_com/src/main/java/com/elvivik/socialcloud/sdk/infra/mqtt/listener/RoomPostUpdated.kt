/*
 * Handles room post update events with the shared post listener logic.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

internal class RoomPostUpdated : PostEventListener() {
    override val eventName: String = "room.postUpdated"
}
