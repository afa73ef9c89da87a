/*
 * Exposes an external contract id and a UserState through getters only; no constructor or setter
 * in this class assigns either field, so both start null.
 */
package com.prinorel.model.api.membership;

public class MembershipUser {
    private String externalContractId;
    private UserState userState;


    public String getExternalContractId() {
        return externalContractId;
    }

    public UserState getUserState() {
        return userState;
    }

    @Override
    public String toString() {
        return "MembershipUser{" +
                "externalContractId='" + externalContractId + '\'' +
                ", userState=" + userState +
                '}';
    }
}
