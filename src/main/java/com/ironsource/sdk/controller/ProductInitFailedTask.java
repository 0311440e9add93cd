/*
 * Runnable that reports a product's initialization failure message to the callback for its type:
 * rewarded video, interstitial and banner go to a per-type listener looked up on the controller,
 * while offerwall and offerwall-credit failures go to the controller's own listener. Any other
 * type is dropped silently.
 */
package com.ironsource.sdk.controller;

import android.text.TextUtils;
import android.util.Log;
import com.ironsource.sdk.data.ProductConfig;
import com.ironsource.sdk.data.enums.AdProductType;
import com.ironsource.sdk.listeners.ad.AdProductListener;

final class ProductInitFailedTask implements Runnable {
    private SdkController controller;
    private AdProductType productType;
    private ProductConfig productConfig;
    private String message;

    ProductInitFailedTask(SdkController controller, AdProductType productType, ProductConfig productConfig, String message) {
        this.controller = controller;
        this.productType = productType;
        this.productConfig = productConfig;
        this.message = message;
    }

    @Override
    public final void run() {
        // The three ad types share one path, and their callback also receives the config's product
        // id.
        if (AdProductType.RewardedVideo == productType ||
                AdProductType.Interstitial == productType ||
                AdProductType.Banner == productType) {
            // Ad products are only reported when the config carries a product id
            if (productConfig != null && !TextUtils.isEmpty(productConfig.productId)) {
                AdProductListener listener = SdkController.getAdProductListener(controller, productType);
                Log.d(controller.tag, "onAdProductInitFailed (message:" + message + ")(" + productType + ")");
                // The lookup can return null, and then the failure is only logged.
                if (listener != null) {
                    listener.onAdProductInitFailed(productType, productConfig.productId, message);
                }
            }
        } else if (AdProductType.OfferWall == productType) {
            controller.listener.onOfferwallInitFail(message);
        } else if (AdProductType.OfferWallCredits == productType) {
            // Credit-fetch failures use their own callback, separate from offerwall init, and
            // carry only the message.
            controller.listener.onGetOWCreditsFailed(message);
        }
    }
}
