// Stand-in for the Zendesk support SDK (not served here): who a request comes from.
package com.zendesk.sdk.model.access;

public interface Identity {
}
