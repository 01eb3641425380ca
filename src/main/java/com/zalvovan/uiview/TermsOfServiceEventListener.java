package com.zalvovan.uiview;

/**
 * Hears the states of TermsOfService.show(location, listener).
 */
public interface TermsOfServiceEventListener {
    void onEvent(TermsOfServiceState state);
}
