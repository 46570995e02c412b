package com.elvivik.socialcloud.sdk.model.core.file

/**
 * This interface represents:
 *
 * - [AmityAudio]
 * - [AmityFile]
 * - [AmityGif]
 * - [AmityImage]
 * - [AmityVideo]
 *
 */
sealed interface AmityAttachment
