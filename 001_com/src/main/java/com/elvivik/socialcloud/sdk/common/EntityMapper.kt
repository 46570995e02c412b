package com.elvivik.socialcloud.sdk.common

/**
 * Turns a list of server payloads into the entities that are stored for them.
 */
abstract class EntityMapper<Dto, Entity> {
    abstract fun map(list: List<Dto>): List<Entity>
}
