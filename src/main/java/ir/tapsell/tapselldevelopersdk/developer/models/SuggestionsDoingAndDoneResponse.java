/*
 * Holds the suggestion history that Gson reads from "suggestionHistory" and turns it into display
 * titles. The constructor starts with an empty list, so a response that never sets the history
 * still yields a titles array containing only the trailing "others" entry.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SuggestionsDoingAndDoneResponse implements NoProguard,Serializable
{
    @SerializedName("suggestionHistory")
    private List<SuggestionConciseInfo> suggestionHistory;

    private static final long serialVersionUID = -4707373871644552876L;

    public SuggestionsDoingAndDoneResponse() {
        setSuggestionHistory(new ArrayList<SuggestionConciseInfo>());
    }

    public List<SuggestionConciseInfo> getSuggestionHistory() {
        return suggestionHistory;
    }

    public void setSuggestionHistory(List<SuggestionConciseInfo> suggestionHistory) {
        this.suggestionHistory = suggestionHistory;
    }

    /**
     * The array has one slot more than the history. The last slot holds the string resource named
     * "others": for example, two history items give [title0, title1, others].
     */
    public String[] getSuggestedTitles(Context context){
        String[] titles = new String[this.suggestionHistory.size() + 1];
        for(int i=0; i<this.suggestionHistory.size(); i++){
            titles[i] = suggestionHistory.get(i).getTitle();
        }
        titles[suggestionHistory.size()] = context.getResources().getString(ResourceHelper.getResourceId(context, "string", "others"));
        return titles;
    }
}
