// Stand-in for the Zendesk support SDK (not served here): what a contact request is made of.
package com.zendesk.sdk.feedback;

import java.io.Serializable;
import java.util.List;

public interface ZendeskFeedbackConfiguration extends Serializable {
    List<String> getTags();

    String getAdditionalInfo();

    String getRequestSubject();
}
