package com.elvivik.socialcloud.sdk.api.core.permission

import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission

/**
 * Checks whether the current user holds [permission]; made by AmityCoreClient.hasPermission().
 */
class AmityPermissionValidator(internal val permission: AmityPermission)
