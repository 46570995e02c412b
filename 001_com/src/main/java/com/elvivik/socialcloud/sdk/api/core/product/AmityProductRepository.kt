package com.elvivik.socialcloud.sdk.api.core.product

/**
 * Repository for the product catalogue, handed out by AmityCoreClient.newProductRepository().
 */
class AmityProductRepository
