// Stand-in for the Zendesk support SDK (not served here): keeps the identity and ticket fields for the next request.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum ZendeskConfig {
    INSTANCE;

    private volatile Identity identity;
    private volatile List<CustomField> customFields = Collections.emptyList();

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields == null ? Collections.<CustomField>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(customFields));
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }
}
