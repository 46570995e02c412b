package com.elvivik.socialcloud.sdk.model.core.producttag

import com.google.gson.annotations.SerializedName

/**
 * A product tagged in a post: in its text ([Text]) or on its media ([Media]).
 */
sealed class AmityProductTag {
    abstract val productId: String

    /** The product named by the text at [index] with [length] characters. */
    data class Text(
        @SerializedName("productId") override val productId: String,
        @SerializedName("text") val text: String,
        @SerializedName("index") val index: Int,
        @SerializedName("length") val length: Int,
    ) : AmityProductTag()

    /** The product shown on a photo, video or live room. */
    data class Media(
        @SerializedName("productId") override val productId: String,
    ) : AmityProductTag()
}
