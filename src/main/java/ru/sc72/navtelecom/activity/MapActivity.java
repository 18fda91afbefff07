/*
 * Shows the web page passed in the "url" extra in a WebView with JavaScript, DOM storage and
 * plugins turned on. Links clicked in the page load inside the same view, and a progress bar is
 * shown while such a page loads.
 */
package ru.sc72.navtelecom.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ru.sc72.navtelecom.R;

public class MapActivity extends Activity {
	WebView map;
	ProgressBar progress_bar;
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_AndroidDevelopers);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		map = (WebView)findViewById(R.id.webView);
		progress_bar = (ProgressBar)findViewById(R.id.blue_progress);
		if (getIntent().hasExtra("url"))
		{
			map.loadUrl(getIntent().getStringExtra("url"));
		}
		
		
		map.setEnabled(true);
		WebSettings webSettings = map.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		map.getSettings().setPluginState(WebSettings.PluginState.ON);
		map.getSettings().setJavaScriptEnabled(true);
		map.getSettings().setDomStorageEnabled(true);
		
		 // Returning true after loadUrl keeps navigation inside this WebView. The progress bar
		 // appears for each such link.
		 map.setWebViewClient(new WebViewClient(){
			 @Override 
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					progress_bar.setVisibility(View.VISIBLE);
					return true;
				} 
			 	@Override
        	    public void onPageFinished(WebView view, String url) {
        	        progress_bar.setVisibility(View.INVISIBLE);
        	    }
		 		
		 		@Override
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 				// Also hides the progress bar on a load error, so it does not stay on
			 				// screen.
			 				progress_bar.setVisibility(View.INVISIBLE);
		        }
		 });
	}
}
