package com.elvivik.socialcloud.sdk.model.core.reaction

/**
 * The reaction counts of a message, post or comment: reaction name to count.
 */
class AmityReactionMap(reactions: Map<String, Int>) : HashMap<String, Int>(reactions) {
    constructor() : this(emptyMap())
}
