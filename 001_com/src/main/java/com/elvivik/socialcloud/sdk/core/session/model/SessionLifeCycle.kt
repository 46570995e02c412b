package com.elvivik.socialcloud.sdk.core.session.model

import com.syvavia.ekosdk.internal.data.model.EkoAccount

/**
 * The steps of a session's life that every session component acts on.
 */
sealed class SessionLifeCycle {

    data class Establish(val account: EkoAccount) : SessionLifeCycle()

    object Destroy : SessionLifeCycle()

    object HandleTokenExpire : SessionLifeCycle()
}
