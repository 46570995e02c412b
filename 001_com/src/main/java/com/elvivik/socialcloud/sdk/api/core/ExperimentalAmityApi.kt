package com.elvivik.socialcloud.sdk.api.core

/**
 * Marks an API that may still change or go away; callers must opt in to use it.
 */
@RequiresOptIn(message = "This API is experimental and may change in a later version.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ExperimentalAmityApi
