package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * The Class NewMessageItem.
 */
public class NewMessageItem implements NoProguard, Serializable {

    /**
     * Keep this value fixed so that serialized instances of this class can still be read back.
     */
    private static final long serialVersionUID = 7524034532603549726L;

    /**
     * Instantiates a new new message item.
     */
    public NewMessageItem() {
        // The no-argument constructor leaves every field null until it is set.
        super();
    }

    /**
     * Instantiates a new new message item.
     *
     * @param guid the guid
     * @param date the date
     * @param sentFrom the sent from
     * @param messageBody the message body
     */
    public NewMessageItem(UUID guid, Date date, String sentFrom, String messageBody) {
        super();
        // The date argument is not stored, so only guid, sentFrom and messageBody are set.
        this.setGuid(guid);
        this.setSentFrom(sentFrom);
        this.setMessageBody(messageBody);
    }

    /** The guid. */
    @SerializedName("guid")
    private UUID guid;

    /**
     * Gets the guid.
     *
     * @return the guid
     */
    public UUID getGuid() {
        return guid;
    }

    /**
     * Sets the guid.
     *
     * @param guid the new guid
     */
    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    /** The sent from. */
    @SerializedName("sentFrom")
    private String sentFrom;

    /**
     * Gets the sent from.
     *
     * @return the sent from
     */
    public String getSentFrom() {
        return sentFrom;
    }

    /**
     * Sets the sent from.
     *
     * @param sentFrom the new sent from
     */
    public void setSentFrom(String sentFrom) {
        this.sentFrom = sentFrom;
    }

    /** The message body. */
    @SerializedName("messageBody")
    private String messageBody;

    /**
     * Gets the message body.
     *
     * @return the message body
     */
    public String getMessageBody() {
        return messageBody;
    }

    /**
     * Sets the message body.
     *
     * @param messageBody the new message body
     */
    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

}
