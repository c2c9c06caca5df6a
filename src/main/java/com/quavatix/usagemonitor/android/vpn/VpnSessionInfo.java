package com.quavatix.usagemonitor.android.vpn;

import java.util.Date;

public final class VpnSessionInfo {
    private String name;
    private Date timestamp;
    private boolean active;
    public final Date getTimestamp() {
        return this.timestamp;
    }
    public final void setName(String s) {
        this.name = s;
    }
    public final void setTimestamp(Date o7) {
        this.timestamp = o7;
    }
    public final void setActive(boolean z7) {
        this.active = z7;
    }
    public final boolean isActive() {
        return this.active;
    }
    public final String getName() {
        return this.name;
    }
}
