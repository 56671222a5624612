// Stand-in for the QuickBlox Android SDK's QBRestChatService, written from this app's calls (IMService).
package com.quickblox.chat;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * REST requests of the chat service.
 */
public class QBRestChatService {

    /**
     * The signed-in user's dialogs, paged, sorted and filtered as the builder says (GET /dialogs
     * with skip, limit, sort_desc and the builder's rules). The dialog type is not used: every type is listed.
     */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(Object dialogType, final QBRequestGetBuilder builder) {
        return callback -> {
            StringBuilder query = new StringBuilder();
            JsonObject parameters = QBChatService.GSON.toJsonTree(builder).getAsJsonObject();
            JsonElement rules = parameters.remove("rules");
            for (Map.Entry<String, JsonElement> parameter : parameters.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(parameter.getKey()).append('=').append(parameter.getValue().getAsString());
            }
            for (Map.Entry<String, JsonElement> rule : rules.getAsJsonObject().entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(encode(rule.getKey())).append('=').append(encode(rule.getValue().getAsString()));
            }
            QBChatService.call("GET", "/dialogs" + query, null, new QBEntityCallback<JsonElement>() {
                @Override
                public void onSuccess(JsonElement answer, Bundle params) {
                    ArrayList<QBChatDialog> dialogs = QBChatService.GSON.fromJson(((JsonObject) answer).get("items"),
                            new TypeToken<ArrayList<QBChatDialog>>() { }.getType());
                    callback.onSuccess(dialogs, params);
                }

                @Override
                public void onError(QBResponseException error) {
                    callback.onError(error);
                }
            });
        };
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request ready to be sent.
     */
    public interface Performer<T> {
        void performAsync(QBEntityCallback<T> callback);
    }
}
