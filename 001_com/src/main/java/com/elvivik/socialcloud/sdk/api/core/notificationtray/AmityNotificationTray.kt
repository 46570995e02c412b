package com.elvivik.socialcloud.sdk.api.core.notificationtray

/**
 * Entry point to the current user's notification tray, handed out by
 * AmityCoreClient.notificationTray().
 */
class AmityNotificationTray
