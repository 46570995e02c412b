package com.elvivik.socialcloud.sdk.common

/**
 * Turns one stored entity into the public model handed to the app.
 */
abstract class ModelMapper<Entity, Model> {
    abstract fun map(entity: Entity): Model
}
