/*
 * Wraps next and previous cursors and ids in a QueryStreamQueryToken whose key comes from
 * GlobalFeedKeyCreator over the given post data types.
 */
package com.syvavia.ekosdk.internal.data.model

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.GlobalFeedKeyCreator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken

internal class CustomPostRankingQueryToken(next: String? = null, previous: String? = null, ids: List<String> = emptyList(), dataTypes: List<AmityPost.DataType>) :
    QueryStreamQueryToken(GlobalFeedKeyCreator(dataTypes), next, previous, ids)
