/*
 * Keeps one shared StreamFunctionInterface in a companion object. setup stores it and then calls
 * syncPendingSession on it, and getFunction throws a NullPointerException if setup has not stored
 * a value.
 */
package com.elvivik.socialcloud.sdk.video

import com.elvivik.socialcloud.sdk.streamapi.StreamFunctionInterface

class StreamPlayerClient {

    companion object {

        private var currentStreamFunction: StreamFunctionInterface? = null

        fun setup(streamFunction: StreamFunctionInterface?) {
            this.currentStreamFunction = streamFunction
            (streamFunction!!).syncPendingSession()
        }

        fun getFunction(): StreamFunctionInterface {
            return currentStreamFunction!!
        }
    }

}
