/*
 * Runs a direct ad in two server round trips and reports the outcome to the caller through an
 * activity result. On first creation it posts a suggestions request, picks one random offer and
 * records the user's coin balance. It then shows the offer inside this activity, opens
 * CtaDescription for it, or lets the offer act on its own. When the activity is resumed again, it
 * posts a second request with toGetAward, turns the balance change plus any awarded coins into a
 * reward, and finishes. The resumedBefore flag, mirrored into the saved state, decides which of
 * the two phases runs.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.SdkHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class DirectAdMiddleActivity extends Activity{
	private ImageView backgroundImage;
	private ImageView iconImage;
	private WebView descriptionView;
	private TextView titleView;
	private ImageButton closeButton;
	private ImageButton cafeBazaarButton;
	/**
	 * Offer chosen from the first response; it is null until that response arrives, and the view
	 * binders and buttons read it.
	 */
	SuggestedCallToActionsItem suggestion;
	/**
	 * False for a fresh instance; the first onResume sets it so that later resumes run the award
	 * request. After recreation the field starts false again, so the copy in the saved Bundle
	 * carries the phase across.
	 */
	private boolean resumedBefore=false;
	private View waitingView;
	private View descriptionLayout;
	/**
	 * Both come from intent extras, with -1 meaning absent; only values other than -1 are sent to
	 * the server.
	 */
	private Integer adType;
	private Integer minimumAward;
	/**
	 * Bundle given to onCreate and replaced in onRestoreInstanceState; onResume reads the phase
	 * flag and the baseline coin count from it.
	 */
	Bundle savedState;
	/**
	 * User's coin balance from the first response, the baseline for the award computed on a later
	 * resume.
	 */
	Integer userCoin = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// The flag is stored first: when userCoin is still null, unboxing it on the next line
			// throws, the catch swallows it, and only the flag is saved.
			outState.putBoolean("isResumedBefore", resumedBefore);
			outState.putInt("userCoin", userCoin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			savedState = savedInstanceState;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getResourceId(this,"layout", "direct_ad_middle"));
		SdkHeaders.saveDirectMode(true, this);
		savedState  = savedInstanceState;
		adType = getIntent().getIntExtra("type", -1);
		minimumAward = getIntent().getIntExtra("minimumAward", -1);
		// Runs the first phase only when neither this instance nor a saved earlier one has been
		// resumed yet.
		if(!resumedBefore && !(savedInstanceState!=null && savedInstanceState.containsKey("isResumedBefore")
				   && savedInstanceState.getBoolean("isResumedBefore"))){
			final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(this, "string", "loading_title")));
			loadingDialog.setMessage(getResources().getString(ResourceHelper.getResourceId(this, "string", "loading_mes")));
			loadingDialog.show();
			Map<String, Object> parameters = new HashMap<String, Object>();
			// Done suggestions kept in preferences are sent with the request, then removed by
			// their doneSuggestions value once a response is parsed, so each is reported once.
			final Map<String, Object> doneSuggestionParam = TapsellPreferences.getInstance(DirectAdMiddleActivity.this).getDoneSuggestions();
			parameters.putAll(doneSuggestionParam);
			if(adType!=null && adType!=-1)
				parameters.put("type", adType);
			if(minimumAward!=null && minimumAward!=-1)
				parameters.put("minimumAward", minimumAward);
			parameters.put("requestType", "4");
			HttpRequestSample<Void,SuggestionsListResponse> getSuggestionRequest = new HttpRequestSample<Void, SuggestionsListResponse>("https://api.adnetwork.example/api/v1/suggestions/", parameters,
					"POST_BODY", this) {
				
				@Override
				public SuggestionsListResponse successfull(String json, Void input) {
					// Parses the JSON, prepares the list and filters it against the request's
					// context before postPorcess receives it.
					SuggestionsListResponse listResponse = GsonHelper.getCustomGson().fromJson(json, SuggestionsListResponse.class);
					listResponse.initSuggestions();
					listResponse.filter(context);
					// remove the done suggestions that were sent with this request
					TapsellPreferences.getInstance(context).removeSkus(
						doneSuggestionParam.get("doneSuggestions").toString());
					return listResponse;
				}
				@Override
				public SuggestionsListResponse failed(int statusCode, Void input) {
					return null;
				}
				
				@Override
				public void postPorcess(boolean isOk, SuggestionsListResponse result) {
					super.postPorcess(isOk, result);
					// finishWithResult already calls finish; the dialog is dismissed at the end of
					// this method.
					if(!isOk){ // some thing is wrong!
						finishWithResult(false, false, 0);
					}
					else{
						// Filtered a second time, now against the activity, so the emptiness check
						// sees the final list.
						result.filter(DirectAdMiddleActivity.this);
						// An empty list reports connected but unavailable, with zero coins.
						if(result.getSuggestions().size() == 0){ // no suggestions were found
							finishWithResult(true, false, 0);
							loadingDialog.dismiss();
							finish();
							return;
						}
						else {
							// Shuffling before taking index 0 picks a random offer.
							result.shuffleSuggestions();
							suggestion = result.getSuggestions().get(0);
							// Balance before the offer, the baseline that onResume later
							// subtracts.
							userCoin = result.getUserTapCoinAmount();
							// a check-pack offer shows the ad inside this activity
							if(suggestion.getCheckStrategy() == SuggestedCallToActionsItem.CHECK_PACK){
								// Swaps the waiting view for the offer layout; the next onResume
								// then computes the award.
								initViews();
								loadingDialog.dismiss();
								return;
							}
							else if(suggestion.getShowDescriptionInDirect()!=null && suggestion.getShowDescriptionInDirect()){
								// Opens CtaDescription with the offer and its display fields; the
								// dialog is then dismissed below.
								Intent intent = new Intent(DirectAdMiddleActivity.this, CtaDescription.class);
								intent.putExtra("actiontype", suggestion.getActionOnClickType());
								intent.putExtra("actionuri", suggestion.getActionOnClick());
								intent.putExtra("title", suggestion.getTitle());
								intent.putExtra("award", ""+suggestion.getAwardCoin());
								intent.putExtra("html", suggestion.getHtmlDescription());
								intent.putExtra("suggest", suggestion);

								startActivity(intent);
							}
							else
							{
								// The dialog is handed to selectItem and not dismissed here, so
								// dismissing it is left to that call.
								suggestion.selectItem(DirectAdMiddleActivity.this, loadingDialog);
								return;
							}
						}
					}
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			HttpConnectionHelper.getInstance().makeHttpConnection(getSuggestionRequest, this);
		}
	}

	/**
	 * Must run only after suggestion is set, since every binder reads it.
	 */
	final void initViews() {
		waitingView = findViewById(ResourceHelper.getResourceId(this,"id", "waiting"));
		descriptionLayout = findViewById(ResourceHelper.getResourceId(this,"id", "description_layout"));
		waitingView.setVisibility(View.GONE);
		descriptionLayout.setVisibility(View.VISIBLE);
		backgroundImage = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id", "background_image"));
		iconImage = (ImageView) findViewById(ResourceHelper.getResourceId(this,"id", "icon"));
		cafeBazaarButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this,"id", "btn_cafe_bazaar"));
		closeButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this,"id", "close_btn"));
		descriptionView = (WebView) findViewById(ResourceHelper.getResourceId(this,"id", "description"));
		titleView = (TextView) findViewById(ResourceHelper.getResourceId(this,"id", "title"));
					
		loadImages();
		bindDescription();
		setClickListeners();
	}
	private void loadImages() {
		UiProvider.getInstance(this).showLogo(suggestion.getIconUrl(), iconImage);
		UiProvider.getInstance(this).showBeautifulLogo(suggestion.getPicUrl(), backgroundImage);
	}
	private void bindDescription() {
		titleView.setText(suggestion.getTitle());
		// The title uses a bundled asset font at 26 scaled pixels.
		Typeface tfBkoodbFont = Typeface.createFromAsset(getAssets(), "fonts/" + "BKOODB.TTF");
		titleView.setTypeface(tfBkoodbFont);
		titleView.setTextSize(26);
		// The same right-to-left, justified page wrapper with a bundled web font as in
		// CtaDescription, placed around the offer's HTML description.
		String html =   "<html>\n"+
				"<head>\n"
				+"<style type=\"text/css\">\n" +
				"@font-face {\n" +
				"    font-family: Yekan;\n" +
				"    src: url(\"file:///android_asset/fonts/Yekan.ttf\")\n" +
				"}\n" +
				"body {\n" +
				"    font-family: Yekan;\n" +
				"    font-size: medium;\n" +
				"    text-align: justify; direction: rtl;\n" +
				"}\n" +
				"</style>\n" +
				"</head>\n" +
				"<body>\n" +
				suggestion.getHtmlDescription() +
				"</body>\n"+
				"</html>";
		// CtaDescription writes to the same tmp_html name, so whichever of the two writes last
		// decides its content.
		writeHtmlToFile(html);
		descriptionView.getSettings().setDefaultTextEncodingName("utf-8");
		// Transparent, so whatever lies behind the WebView in the layout stays visible.
		descriptionView.setBackgroundColor(Color.TRANSPARENT);
		descriptionView.loadUrl(getHtmlFileUrl());
	}
	/**
	 * Replaces the content of tmp_html in private files; errors are only printed.
	 */
	public void writeHtmlToFile(String html){
		try {
			File filesDirectory = getFilesDir();
			File tmpHtmlFile = new File(filesDirectory.getPath()+File.separator+"tmp_html");
			tmpHtmlFile.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(tmpHtmlFile);
			outputStream.write(html.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getHtmlFileUrl(){
		String url = null;
		try {
			File filesDirectory = getFilesDir();
			File tmpHtmlFile = new File(filesDirectory.getPath()+File.separator+"tmp_html");
			url = "file:///"+tmpHtmlFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	private void setClickListeners() {
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports a connected but unavailable ad with no coins.
				finishWithResult(true, false, 0);
				finish();
			}
		});
		cafeBazaarButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the offer's own action with no dialog; leaving and returning to this
				// activity triggers the award request in onResume.
				suggestion.selectItem(DirectAdMiddleActivity.this, null);
			}
		});
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		// on any resume after the first one, ask the server for the award earned meanwhile
		if(resumedBefore || (savedState!=null && savedState.containsKey("isResumedBefore")
				&& savedState.getBoolean("isResumedBefore")))
		{
			final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(this, "string", "loading_title")));
			loadingDialog.setMessage(getResources().getString(ResourceHelper.getResourceId(this, "string", "loading_mes")));
			loadingDialog.show();
			Map<String, Object> parameters = new HashMap<String, Object>();
			final Map<String, Object> doneSuggestionParam = TapsellPreferences.getInstance(DirectAdMiddleActivity.this).getDoneSuggestions();
			parameters.putAll(doneSuggestionParam);
			// toGetAward asks for the award response; no type, minimum award or requestType is
			// sent in this phase.
			parameters.put("toGetAward", true);
			HttpRequestSample<Void,SuggestionsListResponse> getSuggestionRequest = new HttpRequestSample<Void, SuggestionsListResponse>("https://api.adnetwork.example/api/v1/suggestions/", parameters,
					"POST_BODY", this) {
				
				
				@Override
				public SuggestionsListResponse successfull(String json, Void input) {
					SuggestionsListResponse listResponse = GsonHelper.getCustomGson().fromJson(json, SuggestionsListResponse.class);
					listResponse.initSuggestions();
					listResponse.filter(context);
					// remove the done suggestions that were sent with this request
					TapsellPreferences.getInstance(context).removeSkus(
						doneSuggestionParam.get("doneSuggestions").toString());
					return listResponse;
				}
				
				@Override
				public SuggestionsListResponse failed(int statusCode, Void input) {
					return null;
				}
				
				@Override
				public void postPorcess(boolean isOk, SuggestionsListResponse result) {
					super.postPorcess(isOk, result);
					if(!isOk){ // some thing is wrong!
						finishWithResult(false, false, 0);
					}
					else{
						int coinAwarded = 0;
						int userAwardedCoin = 0;
						try {
							// The reward is the awarded coins plus the balance change. Example:
							// baseline 100, new balance 130 and awardedCoin 20 give 20 + 30 = 50.
							coinAwarded = result.getAwardedCoin()!=null?result.getAwardedCoin():0;
							// The baseline comes from the field, else from the saved Bundle,
							// defaulting to the new balance so the difference is 0. If both the
							// field and the Bundle are null, the lookup throws, the catch keeps
							// userAwardedCoin at 0, and coinAwarded alone is reported.
							Integer previousUserCoin = DirectAdMiddleActivity.this.userCoin!=null?
									DirectAdMiddleActivity.this.userCoin:savedState.getInt("userCoin", result.getUserTapCoinAmount());
									
							userAwardedCoin = result.getUserTapCoinAmount() -
								previousUserCoin;
						} catch (Exception e) {
							e.printStackTrace();
						}
						finishWithResult(true, true, coinAwarded+userAwardedCoin);
					}
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both outcomes end the activity after this round trip.
					finish();
				}
			};
			HttpConnectionHelper.getInstance().makeHttpConnection(getSuggestionRequest, this);
		}
		// Set after the check, so the very first resume never requests an award.
		resumedBefore = true;
	}
	/**
	 * Sends the connected and available flags and the coin count under the interface's constants
	 * with its own result code, not RESULT_OK, then finishes.
	 */
	final void finishWithResult(boolean connected,boolean available,int coinAwarded){
		Intent data = new Intent();
		data.putExtra(DeveloperCtaInterface.TAPSELL_DIRECT_CONNECTED_RESPONSE, connected);
		data.putExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AVAILABLE_RESPONSE, available);
		data.putExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, coinAwarded);
		setResult(DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE,data);
		finish();
	}
}
