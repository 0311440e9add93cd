/*
 * Requests users.get with the photo_200 field at the SDK's configured API version, and turns the
 * response into a VKUser through VKUserCommandResponseParser.
 */
package com.lorvibex.ane.vk;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class VKUserCommand extends ApiCommand<VKUser> {

    @Override
    protected VKUser onExecute(@NotNull VKApiManager vkApiManager) throws InterruptedException, IOException, VKApiException {
        // No user_ids argument is passed; only the fields list and the version are added to the
        // call.
        final VKMethodCall.Builder builder = new VKMethodCall.Builder();
        builder.method("users.get")
                .args("fields", "photo_200")
                .version(vkApiManager.getConfig().getVersion());

        final VKUserCommandResponseParser parser = new VKUserCommandResponseParser();
        return vkApiManager.execute(builder.build(), parser);
    }
}
