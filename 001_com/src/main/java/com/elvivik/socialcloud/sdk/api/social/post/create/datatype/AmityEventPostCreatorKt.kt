/*
 * Declares private JSON key constants for event post fields.
 */
@file:JvmName("AmityEventPostCreatorKt")

package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

private const val EVENT_ID_KEY = "eventId"
private const val TITLE_DATA_KEY = "title"
