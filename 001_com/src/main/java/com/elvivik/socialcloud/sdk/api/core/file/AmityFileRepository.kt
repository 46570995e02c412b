package com.elvivik.socialcloud.sdk.api.core.file

/**
 * Repository to create and resolve files, handed out by AmityCoreClient.newFileRepository().
 */
class AmityFileRepository
