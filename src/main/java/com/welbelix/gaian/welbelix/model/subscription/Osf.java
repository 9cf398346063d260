package com.welbelix.gaian.welbelix.model.subscription;

/**
 * The ocean state forecast at landing centres (OSF_FLC) section of a subscription.
 */
public class Osf extends SubscriptionSection {
}
