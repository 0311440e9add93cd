/*
 * Wraps one VK API method call with string arguments as an SDK ApiCommand. The SDK runs it and it
 * yields the parsed JSON response.
 */
package com.lorvibex.ane.vk;

import androidx.core.util.Pair;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class VKApiCommand extends ApiCommand<JSONObject> {

    /**
     * Arguments in the order they were added; a list of pairs keeps repeated names as separate
     * entries.
     */
    private ArrayList<Pair<String,String>> args = new ArrayList<Pair<String,String>>();
    private String method;

    public VKApiCommand(String method) {
        this.method = method;
    }

    public void addArgument(String name, String value) {
        args.add(new Pair<>(name, value));
    }

    @Override
    protected JSONObject onExecute(@NotNull VKApiManager vkApiManager) throws InterruptedException, IOException, VKApiException {

        // Builds the call only at execution time, taking the API version from the manager's
        // config. Each stored pair goes to the builder in insertion order before the response is
        // handed to VKApiCommandResponseParser.
        final VKMethodCall.Builder builder = new VKMethodCall.Builder();
        builder.method(method)
                .version(vkApiManager.getConfig().getVersion());

        for (Pair<String,String> pair : args) {
            builder.args(pair.first, pair.second);
        }

        final VKApiCommandResponseParser parser = new VKApiCommandResponseParser();
        return vkApiManager.execute(builder.build(), parser);
    }
}
