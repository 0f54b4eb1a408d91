// Stand-in for the ADX ad network's consent types (an ad service, not served).
package com.adxcorp.gdpr;

public class ADXGDPR {
    public enum ADXConsentState { UNKNOWN }
}
