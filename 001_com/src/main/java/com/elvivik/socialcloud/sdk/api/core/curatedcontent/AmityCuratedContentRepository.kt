package com.elvivik.socialcloud.sdk.api.core.curatedcontent

/**
 * Repository for curated content pools, handed out by AmityCoreClient.newCuratedContentRepository().
 */
class AmityCuratedContentRepository
