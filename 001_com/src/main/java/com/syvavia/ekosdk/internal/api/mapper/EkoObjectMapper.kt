package com.syvavia.ekosdk.internal.api.mapper

/**
 * Turns a server payload into what is stored for it.
 */
interface EkoObjectMapper<Dto, Entity> {

    fun map(dto: Dto): Entity

    /**
     * Decides which copy is saved when the object is already on disk. Unless a mapper compares
     * them, the incoming copy replaces the stored one.
     */
    fun update(objectOnDisk: Entity, objectToSave: Entity): Entity = objectToSave
}
