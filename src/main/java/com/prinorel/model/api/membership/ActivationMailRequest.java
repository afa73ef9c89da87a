/*
 * Body of the activation-mail requests: the address to send it to, or none to confirm.
 */
package com.prinorel.model.api.membership;

public class ActivationMailRequest {

    private String email;

    public ActivationMailRequest() {
    }

    public ActivationMailRequest(String email) {
        this.email = email;
    }
}
