/*
 * Carries a subscription id and a purchase token as a mutable bean; both can be set through the
 * two-argument constructor or the setters, and the no-argument constructor leaves both null.
 */
package com.prinorel.model.api.membership;

public class InAppPurchaseRequest {

    private String subscriptionId;
    private String token;

    public InAppPurchaseRequest() {
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getToken() {
        return token;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "InAppPurchaseRequest{" +
                "token='" + token + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                '}';
    }

    public InAppPurchaseRequest(String subscriptionId, String token) {
        this.subscriptionId = subscriptionId;
        this.token = token;
    }
}
