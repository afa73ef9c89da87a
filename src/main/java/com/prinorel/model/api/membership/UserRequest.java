/*
 * Bundles an email, a plan token and a newsletter flag for a user request; email and plan token
 * can still be changed through setters after construction.
 */
package com.prinorel.model.api.membership;

public class UserRequest {
    private String email;
    private String planToken;
    private boolean newsletterSubscription;

    /**
     * Arguments come in the order email, newsletter flag, plan token, which differs from the order
     * the fields are declared in.
     */
    public UserRequest(String email, boolean subscribeNewsletter, String planToken) {
        this.email = email;
        this.planToken = planToken;
        this.newsletterSubscription = subscribeNewsletter;
    }

    public String getEmail() {
        return email;
    }

    public String getPlanToken() {
        return planToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPlanToken(String planToken) {
        this.planToken = planToken;
    }

    @Override
    public String toString() {
        return "UserRequest{" +
                "email='" + email + '\'' +
                ", planToken='" + planToken + '\'' +
                '}';
    }
}
