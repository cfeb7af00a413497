/*
 * Shows the full description of one suggested offer. The HTML passed in the launching intent is
 * wrapped in a right-to-left page with a bundled font, written to a private file and loaded into a
 * WebView. The title and award text come from other extras. The action button hands the offer from
 * the "suggest" extra to its own selectItem.
 */
package ir.tapsell.tapselldevelopersdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;

public class CtaDescription extends BaseActivity {

	/**
	 * Offer read as a serializable extra in onCreate; only the button uses it, passing null where
	 * a dialog could be given.
	 */
	SuggestedCallToActionsItem suggestion;
	/**
	 * Writes the page to tmp_html in the app's private files directory, replacing any earlier
	 * content. Errors are only printed, so a failed write leaves the old file or none.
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
	/**
	 * Builds the URL of the same tmp_html path without touching the file, so it points at the
	 * current page only after writeHtmlToFile has run.
	 */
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getResourceId(this,"layout", "ctadescription"));
		suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggest");
		final WebView webView = (WebView)findViewById(ResourceHelper.getResourceId(this,"id", "webview"));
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
				getIntent().getStringExtra("html") +
				"</body>\n"+
				"</html>";
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The file must be written before loading, because the WebView reads the page from disk by
		// URL, not from the string.
		writeHtmlToFile(html);
		webView.loadUrl(getHtmlFileUrl());
		TextView title = (TextView)findViewById(ResourceHelper.getResourceId(this,"id", "title"));
		TextView award = (TextView)findViewById(ResourceHelper.getResourceId(this,"id", "award"));
		title.setText(getIntent().getStringExtra("title"));
		award.setText(getIntent().getStringExtra("award"));
		Button doit = (Button)findViewById(ResourceHelper.getResourceId(this,"id", "doit"));
		doit.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				suggestion.selectItem(CtaDescription.this, null);
				
			}
		});
	}

}
