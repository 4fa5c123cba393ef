/*
 * Plain data holder for one mail between two players identified by UUID. Every field is fixed at
 * construction except the read flag, which setRead can change afterwards.
 */
package de.veldetor.models;

import java.util.UUID;

/**
 * Reprasentiert eine Mail in der internen Mail-API.
 */
public class Mail {
    private final int id;
    private final UUID senderUuid;
    private final UUID recipientUuid;
    private final String message;
    private final long sentAt;
    /**
     * The only mutable field, so a mail can be marked read in place without building a new object.
     */
    private boolean read;

    public Mail(int id, UUID senderUuid, UUID recipientUuid, String message, long sentAt, boolean read) {
        this.id = id;
        this.senderUuid = senderUuid;
        this.recipientUuid = recipientUuid;
        this.message = message;
        this.sentAt = sentAt;
        this.read = read;
    }

    public int getId() { return id; }
    public UUID getSenderUuid() { return senderUuid; }
    public UUID getRecipientUuid() { return recipientUuid; }
    public String getMessage() { return message; }
    public long getSentAt() { return sentAt; }
    public boolean isRead() { return read; }

    public void setRead(boolean read) { this.read = read; }
}
