package com.welbelix.gaian.welbelix.model.subscription;

/**
 * The tsunami early warning (TEW) section of a subscription.
 */
public class Tew extends SubscriptionSection {
}
