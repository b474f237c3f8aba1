// Stand-in for the Zendesk support SDK (not served here): a request configuration with no tags and no extra text unless overridden.
package com.zendesk.sdk.feedback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {
    @Override
    public List<String> getTags() {
        return new ArrayList<>();
    }

    @Override
    public String getAdditionalInfo() {
        return "";
    }
}
