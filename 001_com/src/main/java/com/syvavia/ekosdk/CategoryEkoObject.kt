package com.syvavia.ekosdk

/**
 * An entity that belongs to categories, kept as their ids.
 */
interface CategoryEkoObject {
    var categoryIds: EkoCategoryIds
}
