/*
 * Mutable holder for a session's name, timestamp and active flag, with no validation. Until set,
 * name and timestamp are null and active is false.
 */
package com.quavatix.usagemonitor.android.vpn;

import java.util.Date;

public final class VpnSessionInfo {
    private String name;
    private Date timestamp;
    private boolean active;
    public final Date getTimestamp() {
        return this.timestamp;
    }
    public final void setName(String name) {
        this.name = name;
    }
    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public final void setActive(boolean active) {
        this.active = active;
    }
    public final boolean isActive() {
        return this.active;
    }
    public final String getName() {
        return this.name;
    }
}
