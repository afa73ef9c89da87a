/*
 * Groups a user's Guard and RecordBuffer, built directly or from a User, with both replaceable
 * through setters.
 */
package com.prinorel.model.api;

public class UserSetting {

    private Guard guard;
    private RecordBuffer recordBuffer;

    public UserSetting(Guard guard, RecordBuffer recordBuffer) {
        this.guard = guard;
        this.recordBuffer = recordBuffer;
    }

    /**
     * Delegates to the two-argument constructor with the user's own objects, so changing a field
     * inside the stored RecordBuffer also changes the User's; user must be non-null.
     */
    public UserSetting(User user) {
        this(user.getGuard(), user.getRecordBuffer());
    }

    public Guard getGuard() {
        return guard;
    }

    public RecordBuffer getRecordBuffer() {
        return recordBuffer;
    }

    public void setGuard(Guard guard) {
        this.guard = guard;
    }

    public void setRecordBuffer(RecordBuffer recordBuffer) {
        this.recordBuffer = recordBuffer;
    }

    @Override
    public String toString() {
        return "UserSetting{" +
                "guard=" + guard +
                ", recordBuffer=" + recordBuffer +
                '}';
    }
}
