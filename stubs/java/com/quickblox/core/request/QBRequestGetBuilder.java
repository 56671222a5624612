// Stand-in for the QuickBlox Android SDK's QBRequestGetBuilder, written from this app's calls (IMService).
package com.quickblox.core.request;

import com.google.gson.annotations.SerializedName;

/**
 * Paging and sorting of a list request. Its fields are sent as the query parameters skip, limit
 * and sort_desc; those never set are not sent.
 */
public class QBRequestGetBuilder {
    private Integer skip;
    private Integer limit;
    @SerializedName("sort_desc")
    private String sortDesc;

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public QBRequestGetBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * Newest first by the given field, e.g. "last_message_date_sent".
     */
    public QBRequestGetBuilder sortDesc(String field) {
        this.sortDesc = field;
        return this;
    }
}
