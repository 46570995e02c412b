/*
 * Wraps a single StreamFunctionInterface implementation, fixed at construction and read-only.
 */
package com.elvivik.socialcloud.sdk.streamapi

class AmityClientConfiguration(val function: StreamFunctionInterface)
