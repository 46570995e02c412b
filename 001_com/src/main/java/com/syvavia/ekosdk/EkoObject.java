package com.syvavia.ekosdk;

import androidx.annotation.Nullable;

import com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

/**
 * Base of the stored entities: each has an id and the server's createdAt and updatedAt, plus an
 * expiresAt after which a cached copy is fetched again. Room stores the three timestamps as columns
 * of every subclass's table.
 */
public abstract class EkoObject {

    private DateTime createdAt;

    private DateTime updatedAt;

    private DateTime expiresAt;

    public abstract String getId();

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(DateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    public DateTime getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(DateTime expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Whether this copy changed on the server after [other], so that a stored copy stays when an older
     * one comes in late.
     */
    public boolean isNewerThan(EkoObject other) {
        return updatedAt != null && (other.updatedAt == null || updatedAt.isAfter(other.updatedAt));
    }

    /**
     * Subclasses add their own fields to the helper and then call this, which adds the timestamps
     * and renders the text. A null helper starts a new one for this object.
     */
    protected String internalToString(@Nullable MoreObjects.ToStringHelper helper) {
        MoreObjects.ToStringHelper toStringHelper = helper != null ? helper : MoreObjects.toStringHelper(this);
        return toStringHelper
                .add("createdAt", createdAt)
                .add("updatedAt", updatedAt)
                .add("expiresAt", expiresAt)
                .toString();
    }

    @Override
    public String toString() {
        return internalToString(MoreObjects.toStringHelper(this));
    }
}
