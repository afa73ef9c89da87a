/*
 * State of a membership user (1 = activated, 4 = e-mail not confirmed yet).
 */
package com.prinorel.model.api.membership;

public class UserState {

    private int id;
    private String name;

    public int getId() {
        return id;
    }
}
