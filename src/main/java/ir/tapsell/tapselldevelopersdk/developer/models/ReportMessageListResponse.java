package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.List;

/**
 * The Class ReportMessageListResponse.
 */
public class ReportMessageListResponse implements NoProguard, Serializable {

    /**
     * Keep this value fixed so that serialized instances of this class can still be read back.
     */
    private static final long serialVersionUID = -4863575293490933762L;

    /**
     * Instantiates a new report message list.
     */
    public ReportMessageListResponse() {
        super();
    }

    /**
     * Gets the messages.
     *
     * @return the messages
     */
    public List<NewMessageItem> getMessages() {
        // Null when the JSON has no "messages" field, since nothing initialises the list.
        return messages;
    }

    /**
     * Sets the messages.
     *
     * @param messages the new messages
     */
    public void setMessages(List<NewMessageItem> messages) {
        this.messages = messages;
    }

    /** The messages. */
    @SerializedName("messages")
    private List<NewMessageItem> messages;

    /**
     * Gets the new check date.
     *
     * @return the new check date
     */
    public long getNewCheckDate() {
        // Stays 0 when the JSON has no newCheckDate.
        return newCheckDate;
    }

    /**
     * Sets the new check date.
     *
     * @param newCheckDate the new new check date
     */
    public void setNewCheckDate(long newCheckDate) {
        this.newCheckDate = newCheckDate;
    }

    /** The new check date. */
    @SerializedName("newCheckDate")
    private long newCheckDate;

}
