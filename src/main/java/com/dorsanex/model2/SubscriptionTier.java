/*
 * Four subscription tiers declared from NONE to PLUS, so their ordinals follow that order.
 */
package com.dorsanex.model2;

public enum SubscriptionTier {
    NONE,
    STANDARD,
    ADVANCED,
    PLUS;
}
