package com.syvavia.ekosdk.internal.repository.comment

/**
 * One loaded page: the token of the next page (null on the last) and the ids it held, in order.
 */
data class CommentLoadResult(val token: String?, val ids: List<String>)
