// Stand-in for the QuickBlox Android SDK's QBRequestGetBuilder, written from this app's calls (IMService).
package com.quickblox.core.request;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paging, sorting and filtering of a list request. Its fields are sent as the query parameters
 * skip, limit and sort_desc, and each rule as its own parameter; those never set are not sent.
 */
public class QBRequestGetBuilder {
    private Integer skip;
    private Integer limit;
    @SerializedName("sort_desc")
    private String sortDesc;
    private final Map<String, String> rules = new LinkedHashMap<>();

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

    /**
     * Keeps the items whose field holds one of the values; for a list field, one of its entries.
     * Sent as field[in]=v1,v2, e.g. data[categories][in]=SOCIAL.
     */
    public QBRequestGetBuilder in(String field, Object... values) {
        StringBuilder joined = new StringBuilder();
        for (Object value : values) joined.append(joined.length() == 0 ? "" : ",").append(value);
        rules.put(field + "[in]", joined.toString());
        return this;
    }
}
