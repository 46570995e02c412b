/*
 * A paged-list boundary callback for messages that also observes a Completable, holding the tag
 * filters and page size.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import io.reactivex.CompletableObserver

/**
 * Subclasses read includingTags, excludingTags and pageSize when building queries.
 */
abstract class EkoMessageWithTagBoundaryCallback(val includingTags: AmityTags,
                                               val excludingTags: AmityTags,
                                               val pageSize: Int) : PagedList.BoundaryCallback<AmityMessage>(), CompletableObserver
