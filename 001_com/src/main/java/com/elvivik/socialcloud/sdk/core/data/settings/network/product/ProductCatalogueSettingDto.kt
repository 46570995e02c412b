/*
 * Maps the product catalogue setting JSON to the public model.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.product

import com.elvivik.socialcloud.sdk.model.core.product.AmityProductCatalogueSetting
import com.google.gson.annotations.SerializedName

/**
 * A missing productCatalogue object reads as disabled.
 */
internal data class ProductCatalogueSettingDto(
    @SerializedName("productCatalogue")
    val productCatalogue: ProductCatalogueDto? = null,
) {

    data class ProductCatalogueDto(
        @SerializedName("enabled")
        val enabled: Boolean = false
    )

    /**
     * Example: both {} and {"productCatalogue":{}} give a disabled setting.
     */
    fun toModel() = AmityProductCatalogueSetting(productCatalogue?.enabled ?: false)
}
