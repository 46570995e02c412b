/*
 * Holds global feed paging cursors and ids. It builds its key exactly as
 * CustomPostRankingQueryToken does, with GlobalFeedKeyCreator over the data types.
 */
package com.syvavia.ekosdk.internal.data.model

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.GlobalFeedKeyCreator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken

internal class GlobalFeedQueryToken(next: String? = null, previous: String? = null, ids: List<String> = emptyList(), dataTypes: List<AmityPost.DataType>) :
    QueryStreamQueryToken(GlobalFeedKeyCreator(dataTypes), next, previous, ids)
