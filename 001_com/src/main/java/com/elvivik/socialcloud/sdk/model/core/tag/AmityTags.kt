/*
 * Holds tags as a parcelable ArrayList of strings, built empty or copied from a list or set.
 */
package com.elvivik.socialcloud.sdk.model.core.tag

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Tags to be set for an object.
 */
@Parcelize
class AmityTags
/**
 * Create an AmityTags object by using a list of tags.
 * @param tags a list of tags.
 */
constructor(private val tags: List<String>) : ArrayList<String>(tags), Parcelable {
    constructor() : this(ArrayList())
    // A set gives each element once, in the set's own iteration order.
    constructor(tags: Set<String>) : this(tags.toList())

    // Returns a filtered copy without empty strings, so ["a", "", "b"] yields ["a", "b"]; the list
    // itself keeps the empty entries.
    fun get(): List<String> {
        return this.filter { (it).isNotEmpty() }
    }

    // This and the following overrides only forward to ArrayList.
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    override fun contains( element: String): Boolean {
        return super.contains(element)
    }

    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    override val size: Int
        get() = super.size
}
