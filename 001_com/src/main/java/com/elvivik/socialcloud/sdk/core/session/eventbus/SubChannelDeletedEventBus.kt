/*
 * Process-wide singleton bus whose events are plain String values, built on BaseEventBus.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

internal object SubChannelDeletedEventBus : BaseEventBus<String>()
