// Stand-in for the outside org.amity.types library (not served by any registry): a new unique
// 12-byte id in hex, handing on to org.bson.types.ObjectId.
package org.amity.types

class ObjectId private constructor(private val id: org.bson.types.ObjectId) {

    fun toHexString(): String = id.toHexString()

    companion object {
        @JvmStatic
        fun get(): ObjectId = ObjectId(org.bson.types.ObjectId.get())
    }
}
