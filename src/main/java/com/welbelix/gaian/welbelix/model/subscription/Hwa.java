package com.welbelix.gaian.welbelix.model.subscription;

/**
 * The high wave alert (OSF_HW) section of a subscription.
 */
public class Hwa extends SubscriptionSection {
}
