package com.elvivik.socialcloud.sdk.api.core.notification

/**
 * Entry point to the current user's notification settings, handed out by
 * AmityCoreClient.notifications().
 */
class AmityNotification
