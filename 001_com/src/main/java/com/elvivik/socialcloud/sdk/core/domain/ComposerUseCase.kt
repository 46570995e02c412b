package com.elvivik.socialcloud.sdk.core.domain

/**
 * Base of the use cases that fill a model with what it refers to (users, files, reactions, ...)
 * from the local stores.
 */
abstract class ComposerUseCase
