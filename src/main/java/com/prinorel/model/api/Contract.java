/*
 * Read-only flags for a user's contract state and package name, reached from User.getContract.
 */
package com.prinorel.model.api;

public class Contract {

    /**
     * The XL and XXL flags are separate fields with separate getters; nothing here makes one imply
     * the other, so a check for either package has to test its own flag.
     */
    private boolean hasXLPackage;
    private boolean hasXXLPackage;
    private boolean isRunning;
    private boolean isCancelled;
    private boolean isLocked;
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public boolean hasXLPackage() {
        return hasXLPackage;
    }

    public boolean hasXXLPackage() {
        return hasXXLPackage;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Lists all six fields, so every flag and the package name show up in logs.
     */
    @Override
    public String toString() {
        return "Contract{" +
                "hasXLPackage=" + hasXLPackage +
                ", hasXXLPackage=" + hasXXLPackage +
                ", isRunning=" + isRunning +
                ", isCancelled=" + isCancelled +
                ", isLocked=" + isLocked +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
