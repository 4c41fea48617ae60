// Stand-in for the AppLovin MAX SDK. The served applovin-sdk is not whole here (its POM names jars
// the registry does not have), and there is no ad network to reach.
package com.applovin.mediation;

/** An ad handed to the listener; the project reads nothing from it. */
public interface MaxAd {
}
