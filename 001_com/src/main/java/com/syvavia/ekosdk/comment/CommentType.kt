package com.syvavia.ekosdk.comment

/**
 * What a comment is attached to; value is the reference type the server takes.
 */
enum class CommentType(val value: String) {
    POST("post"),
    CONTENT("content")
}
