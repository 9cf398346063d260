package com.welbelix.gaian.welbelix.model.subscription;

/**
 * The potential fishing zone (PFZ) section of a subscription.
 */
public class Pfz extends SubscriptionSection {
}
