/*
 * Read-only pairing of a role name with the person who plays it, given by star name and id, as
 * listed in Seldarel.getRoles.
 */
package com.prinorel.model.api;

public class Role {

    private String roleName;
    private String starName;
    /**
     * An int, so an absent id reads as 0.
     */
    private int starId;

    public String getRoleName() {
        return roleName;
    }

    public int getStarId() {
        return starId;
    }

    public String getStarName() {
        return starName;
    }

    @Override
    public String toString() {
        return "Role{" +
                "roleName='" + roleName + '\'' +
                ", starName='" + starName + '\'' +
                ", starId=" + starId +
                '}';
    }
}
