/*
 * Serializable so it can travel inside intent extras, as it does within ReportPage's
 * "doingresponse". Gson fills it from suggestionId and title.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.Serializable;
import java.util.UUID;

/**
 * One offer of the suggestion history: its id and title.
 */
public class SuggestionConciseInfo implements NoProguard, Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 2106403856163405421L;

    /**
     * Gson reads the JSON value into a UUID, and ReportPage sends its toString() form.
     */
    @SerializedName("suggestionId")
    private UUID suggestionId;

    @SerializedName("title")
    private String title;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public String getTitle() {
        return title;
    }
}
