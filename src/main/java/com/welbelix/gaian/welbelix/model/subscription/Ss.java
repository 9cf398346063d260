package com.welbelix.gaian.welbelix.model.subscription;

/**
 * The storm surge (OSF_SS) section of a subscription.
 */
public class Ss extends SubscriptionSection {
}
