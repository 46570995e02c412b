package com.elvivik.socialcloud.sdk.model.core.permission

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The permission names granted to a member, as a parcelable list of strings.
 */
@Parcelize
class AmityPermissions(private val permissions: List<String>) : ArrayList<String>(permissions), Parcelable {
    constructor() : this(ArrayList())
}
