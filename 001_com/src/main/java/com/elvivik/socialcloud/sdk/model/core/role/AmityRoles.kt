package com.elvivik.socialcloud.sdk.model.core.role

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The role names of a member, as a parcelable list of strings.
 */
@Parcelize
class AmityRoles(private val roles: List<String>) : ArrayList<String>(roles), Parcelable {
    constructor() : this(ArrayList())

    /**
     * A copy without empty names.
     */
    fun get(): List<String> = filter { it.isNotEmpty() }
}
