/*
 * Returns the network's product catalogue setting exactly as the network settings repository gives
 * it, with no mapping of its own.
 */
package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import com.elvivik.socialcloud.sdk.model.core.product.AmityProductCatalogueSetting
import io.reactivex.rxjava3.core.Single

class GetProductCatalogueSettingUseCase {

    fun execute(): Single<AmityProductCatalogueSetting> {
        return NetworkSettingsRepository().getProductCatalogueSetting()
    }
}
