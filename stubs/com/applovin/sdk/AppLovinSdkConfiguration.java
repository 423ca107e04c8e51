/** Stand-in for the AppLovin MAX SDK (ads service, not available here): the SDK configuration, country from the default locale. */
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
