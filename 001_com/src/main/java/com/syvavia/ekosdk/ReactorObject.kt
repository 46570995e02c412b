package com.syvavia.ekosdk

import org.joda.time.DateTime

/**
 * A model that can join a list as it is shown: uniqueId() is the id the list stores for it and
 * updatedAt() tells whether it changed after the list began.
 */
interface ReactorObject {

    fun updatedAt(): DateTime?

    fun uniqueId(): String
}
