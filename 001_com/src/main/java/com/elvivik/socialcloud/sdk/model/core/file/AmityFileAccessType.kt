package com.elvivik.socialcloud.sdk.model.core.file

/**
 * Who may fetch a file this client uploads: anyone with its url, or only users of the network.
 * [apiKey] is the value sent as the upload's accessType.
 */
enum class AmityFileAccessType(val apiKey: String) {
    PUBLIC("public"),
    NETWORK("network"),
}
