package com.elvivik.socialcloud.sdk.model.core.error

/**
 * The personalised feed is turned off for the network (the server answers 403).
 */
class AmityForYouFeedDisabledError(cause: Throwable?) :
    AmityException("The for-you feed is disabled", cause, AmityError.FORBIDDEN_ERROR.code, 403)
