// Stand-in for the QuickBlox Android SDK's QBChatDialog, written from this app's calls (IMService).
package com.quickblox.chat.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A chat dialog of the signed-in user, read by Gson from the chat service's answer.
 */
public class QBChatDialog {
    private String id;
    private Integer recipientImId;
    private String lastMessage;
    private Date updatedAt;
    private Integer unreadCount;
    private CustomData customData;

    public String getDialogId() {
        return id;
    }

    /**
     * The IM id of the other user of the dialog.
     */
    public Integer getRecipientId() {
        return recipientImId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUnreadMessageCount() {
        return unreadCount;
    }

    /**
     * The dialog's custom fields; empty when it has none.
     */
    public CustomData getCustomData() {
        return customData != null ? customData : new CustomData();
    }

    /**
     * Custom fields of a dialog by name, e.g. "categories": ["SOCIAL"].
     */
    public static class CustomData extends HashMap<String, Object> {
        /**
         * The list stored under the key, or null when there is none.
         */
        @SuppressWarnings("unchecked")
        public List<Object> getArray(String key) {
            return (List<Object>) get(key);
        }
    }
}
