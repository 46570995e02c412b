package com.syvavia.ekosdk

/**
 * The category ids of an entity, as a list of strings.
 */
class EkoCategoryIds(ids: List<String>) : ArrayList<String>(ids) {
    constructor() : this(emptyList())
}
