/*
 * Builds the absolute endpoint addresses the SDK calls, each as a fixed base address plus a
 * resource path, and every one ends with a slash. IDs and times are concatenated as given, without
 * encoding, so a null ID shows up as the text "null" inside the path.
 */
package ir.tapsell.tapselldevelopersdk.services;

public class ApiUrls {

	public static String getSuggestionStatusUrl(String ID){
		return "https://api.sdkbackend.example/api/v1/suggestions/" + ID + "/status/";
	}
	
	public static String getTokenInitiateUrl(){
		return "https://api.sdkbackend.example/api/token/initiate/";
	}
	
	public static String getTokenUrl(){
		return "https://api.sdkbackend.example/api/token/";
	}
	
	public static String getUseAwardUrl(String ID){
		return "https://api.sdkbackend.example/api/v1/profiles/useaward/" + ID + "/";
	}
	
	public static String getProductPurchaseUrl(String ID){
		return "https://api.sdkbackend.example/api/v1/profiles/product/" + ID + "/purchase/";
	}
	
	public static String getProfileStatusUrl(){
		return "https://api.sdkbackend.example/api/v1/profiles/status/";
	}
	
	public static String getConsumeProductUrl(){
		return "https://api.sdkbackend.example/api/v1/profiles/product/consume/";
	}
	
	public static String getReportMissingUrl(){
		return "https://api.sdkbackend.example/api/v1/support/reportmissing/";
	}
	
	public static String getSupportMessagesUrl(String ID){
		return "https://api.sdkbackend.example/api/v1/support/messages/" + ID  + "/";
	}
	
	/**
	 * Same history path as getSuggestionHistoryUrl with the time appended, so 1500 gives
	 * ".../suggestions/history/1500/".
	 */
	public static String getReportUrl(long lastMessageTime){
		return "https://api.sdkbackend.example/api/v1/suggestions/history/" + lastMessageTime + "/";
	}

	public static String getSuggestionHistoryUrl(){
		return "https://api.sdkbackend.example/api/v1/suggestions/history/";
	}
}
