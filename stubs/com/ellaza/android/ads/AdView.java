/*
 * Stand-in for the vendor's ad banner widget (com.ellaza.android.ads.AdView), whose ad service
 * can't be had. Called members only. Given its ad type, it asks for an ad; no ad server can be
 * reached here, so none loads: the show listeners hear false and the banner stays empty, with no
 * ad to click (getMAdObj() is null).
 */
package com.ellaza.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ImageView {
	public interface AdViewShow {
		void onAdViewShowed(boolean ifOk);
	}

	public interface AdClick {
		boolean onAdClick();
	}

	/** One ad: the page it opens. */
	public static class MAdObj {
		private final String url;

		public MAdObj(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final List<AdViewShow> showListeners = new ArrayList<AdViewShow>();
	private AdClick adClick;
	private String adType;
	private MAdObj adObj;

	public AdView(Context context) {
		super(context);
		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adObj != null && adClick != null) {
					adClick.onAdClick();
				}
			}
		});
	}

	public void setAdType(String adType) {
		this.adType = adType;
		post(new Runnable() {
			public void run() {
				loadAd();
			}
		});
	}

	private void loadAd() {
		// No ad server: nothing to show for this type.
		adObj = null;
		setImageDrawable(null);
		for (AdViewShow l : new ArrayList<AdViewShow>(showListeners)) {
			l.onAdViewShowed(false);
		}
	}

	public void addViewShowListener(AdViewShow listener) {
		showListeners.add(listener);
	}

	public void setOnAdClick(AdClick adClick) {
		this.adClick = adClick;
	}

	public MAdObj getMAdObj() {
		return adObj;
	}
}
