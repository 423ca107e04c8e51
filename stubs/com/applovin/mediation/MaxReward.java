/** Stand-in for the AppLovin MAX SDK (ads service, not available here): the reward a user earned. */
package com.applovin.mediation;

public class MaxReward {
}
