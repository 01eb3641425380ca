package com.zalvovan.uiview;

/**
 * The states of a TermsOfService location (COPPA, buy limit, the legacy terms) that its
 * TermsOfServiceEventListener hears.
 */
public enum TermsOfServiceState {
    OPENED,
    CLOSED,
    FAILED
}
