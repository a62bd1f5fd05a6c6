/*
 * Connects the game to Android: it plays preview audio, shows ads, asks for permissions, shares
 * scores, starts downloads and reports device facts and a clock. The constructor must run first,
 * because it fills the static activity, container, load policy and device info that the static
 * loadAds and the main-looper handler read later. attachGame then builds the banner and
 * interstitial. After that, setAdMode posts AdMode codes to the handler, which shows, attaches or
 * removes the ads on the UI thread. Ad load state lives in static flags that isAdShown and
 * getTopInset read.
 */
package sk.lanbetor.beatmania.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidDocumentFile;
import com.badlogic.gdx.backends.android.MyAndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.assets.LoadPolicy;
import app.assets.NullLoadPolicy;
import app.assets.SleepingLoadPolicy;
import app.beatmap.AdMode;
import app.beatmap.GameHost;
import app.beatmap.PlaybackListener;
import app.beatmap.DeviceInfo;

import audio.AudioManager;
import audio.DefaultAudioManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sk.lanbetor.bm.DownloadIntentServiceIAP;
import sk.lanbetor.bm.R;

public class AndroidPlatform implements GameHost {
	protected static Activity activity;
	protected static LoadPolicy backend;
	protected static AdView bannerAd;
	protected static RelativeLayout bannerContainer;
	protected static boolean bannerLoaded;
	/**
	 * Runs on the main looper, so every view change it makes happens on the UI thread. msg.what
	 * carries an AdMode code, and each branch acts only after the load policy reports finished.
	 */
	protected static Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (AdMode.SHOW_TOP_BANNER.getCode() == msg.what) {
				if (null != AndroidPlatform.bannerAd) {
						if (backend.isFinished()) {
							if (null != bannerAd && bannerAd.getVisibility() != View.VISIBLE) {
								bannerAd.setVisibility(View.VISIBLE);
							}
							if (null != bannerAd && null == bannerAd.getParent()) {
								bannerContainer.addView(bannerAd);
							}
						}
				}
			} else if (AdMode.RELOAD_FULLSCREEN.getCode() == msg.what) {
				if (backend.isFinished()) {
				}
			} else if (AdMode.SHOW_FULLSCREEN.getCode() == msg.what) {
				if (backend.isFinished() && null != interstitialAd)  {
					interstitialAd.show(activity);
				}
			}
			// SHOW_FULLSCREEN also reaches this block after its own branch above, so showing the
			// interstitial always hides the banner and detaches it.
			if (AdMode.OFF.getCode() == msg.what || 
					AdMode.SHOW_FULLSCREEN.getCode() == msg.what) {
				if (null != bannerAd) {
					bannerAd.setVisibility(View.GONE);
					if (null != bannerAd.getParent()) {
						bannerContainer.removeView(bannerAd);
					}
				}
			}
		}
	};

	/**
	 * Builds the banner only when the load policy is finished and the device is not a TV. The
	 * banner and the interstitial are loaded with the same AdRequest. The listeners call
	 * fullscreenListener, which attachGame assigns.
	 */
	public static void loadAds(Activity context, RelativeLayout container) {
		if (backend.isFinished() && !deviceInfo.isTv()) {
			bannerAd = new AdView(context);
			bannerAd.setAdSize(AdSize.BANNER);
			bannerAd.setAdUnitId(context.getString(R.string.banner_add_unit_id));

			final AdRequest adRequest = new AdRequest.Builder()
					.build();
			bannerAd.loadAd(adRequest);
			bannerAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Records the load for isAdShown and getTopInset, then asks the container for
					// a new layout so the space reserved at the top is measured again.
					bannerLoaded = true;
					fullscreenListener.onBannerLoaded();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							container.requestLayout();
						}
					});
				}

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					bannerLoaded = false;
					fullscreenListener.onBannerFailed();
				}
			});

			InterstitialAd.load(context, context.getString(R.string.ExtInterstitial_add_unit_id), adRequest, new InterstitialAdLoadCallback() {

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					interstitialLoaded = false;
					interstitialAd = null;
				}

				@Override
				public void onAdLoaded(InterstitialAd ad) {
					interstitialAd = ad;
					interstitialLoaded = true;
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

						@Override
						public void onAdClicked() {
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							// Dropping the reference means a later SHOW_FULLSCREEN message does
							// nothing until onAdLoaded sets a new ad.
							interstitialAd = null;
							fullscreenListener.onFullscreenClosed();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError error) {
							interstitialAd = null;
							fullscreenListener.onFullscreenClosed();
						}

						@Override
						public void onAdImpression() {
						}

						@Override
						public void onAdShowedFullScreenContent() {
						}
					});

				}
			});

			// The banner is pinned to the top centre, and this is the height that getTopInset
			// later reports.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			container.addView(bannerAd, params);
		}
	}
	private static DeviceInfo deviceInfo;
	private static boolean interstitialLoaded;
	private static InterstitialAd interstitialAd;
	private PlaybackListener eventListener;
	private static GameHost.Callback fullscreenListener;
	private AssetManager assets;
	private MediaPlayer mediaPlayer;
	private Timer.Task seekTask;
	private AndroidSettings settings;

	/**
	 * Returns false if the UI mode service cannot be queried, so a failure counts as a non-TV
	 * device.
	 */
	private boolean isTelevision() {
		boolean isTelevision = false;
		try {
			UiModeManager service = (UiModeManager)activity.getSystemService(Context.UI_MODE_SERVICE);
			isTelevision = Configuration.UI_MODE_TYPE_TELEVISION == service.getCurrentModeType();
		} catch(Exception e) {
			
		}
		return isTelevision;
	}

	private void openArticle(int articleId) {
		Gdx.net.openURI("https://help.example/knowledgebase/articles/" + articleId);
	}

	/**
	 * Runs the TV check before building DeviceInfo, because loadAds and setAdMode read the static
	 * deviceInfo later. getLoadPolicy is called here so a retryable policy is swapped before any
	 * ad code checks it.
	 */
	public AndroidPlatform(Activity context,
			RelativeLayout bannerBar, LoadPolicy backend, AssetManager assets, PlaybackListener listener) {
		this.activity = context;
		this.bannerContainer = bannerBar;
		this.backend = backend;
		this.assets = assets;
		this.settings = new AndroidSettings(context);
		
		// Defaults to true, so a failed feature lookup still reports a touchscreen.
		boolean isTouchscreen = true;
		try {
			isTouchscreen = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
		} catch (Exception e) {
			
		}
		
		boolean isTv = isTelevision();
		// On Android 11 and later TVs, asks the display for minimal post-processing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isTv) {
			context.getWindow().setPreferMinimalPostProcessing(true);
		}
		deviceInfo = new DeviceInfo(Build.MANUFACTURER, Build.MODEL,
				Build.PRODUCT, DeviceInfo.Platform.SMARTPHONE, false, isTouchscreen, isTv);
		try {
			audioSystem = new DefaultAudioManager();
		} catch (NoClassDefFoundError e) {
			audioSystem = new DefaultAudioManager();
		} catch (ExceptionInInitializerError e) {
			audioSystem = new DefaultAudioManager();
		} catch (UnsatisfiedLinkError e) {
			audioSystem = new DefaultAudioManager();
		} catch (Exception e) {
			audioSystem = new DefaultAudioManager();
		}

		eventListener = listener;

		getLoadPolicy();
		requestStoragePermission();
	}
	
	/**
	 * The request code that onPermissionResult matches to recognise the storage permission reply.
	 */
	private static final int PERMISSION_REQUESTS = 232323232;
	/**
	 * The orientation recorded by the first setFullscreen call, kept so that leaving fullscreen
	 * can restore it.
	 */
	Integer savedOrientation = null;

	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUESTS);
		}
	}
	
	/**
	 * If the system says a rationale should be shown, only the toast appears and no dialog is
	 * opened. Otherwise the system dialog opens, and its reply comes back through
	 * onPermissionResult with the same request code.
	 */
	@TargetApi(23)
	private void requestPermission(final String permission, final int requestCode) {
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			if (activity.shouldShowRequestPermissionRationale(permission)) {
				showMessage("The app needs storage read/write access to unpack and access song packages.\nYour experience will very limited!\n\nPlease enable access in Android Settings/Apps/BeatX/Permissions/Storage", true);
			} else {
				activity.requestPermissions(new String[] { permission }, requestCode);
			}
		}
	}

	/**
	 * Read by the repeating seek task, which re-seeks only while this is true. init clears it and
	 * playPreview sets it.
	 */
	private boolean playbackActive = true;

	AudioManager audioSystem;

	/**
	 * Replaces a retryable policy with a SleepingLoadPolicy in the static field, so every later
	 * reader sees the replacement.
	 */
	@Override
	public LoadPolicy getLoadPolicy() {
		if (backend.isRetryable()) {
			backend = new SleepingLoadPolicy();
		}
		return backend;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * stop, flush, pause and resume each open a fixed help article by its number rather than
	 * acting on playback.
	 */
	@Override
	public void stop() {
		openArticle(312399);
	}

	/**
	 * An ad-free policy always posts OFF, whatever mode is asked for. On a TV only SHOW_FULLSCREEN
	 * is posted, so a banner request on a TV posts nothing at all.
	 */
	@Override
	public void setAdMode(AdMode mode) {
		if (backend.isAdFree()) {
			messageHandler.sendEmptyMessage(AdMode.OFF.getCode());
		} else if (!deviceInfo.isTv() ||
				AdMode.SHOW_FULLSCREEN == mode) {
			messageHandler.sendEmptyMessage(mode.getCode());
		}
	}

	@Override
	public PlaybackListener getEventListener() {
		return eventListener;
	}

	@Override
	public void openHelp() {
		Gdx.net.openURI("http://help.example/knowledgebase/articles/312444-improving-your-score");
	}



	/**
	 * Makes one ACTION_SEND intent for each activity that can take plain text. The first intent
	 * becomes the chooser's main target and the rest are passed as initial intents. Each intent
	 * carries the thumbnail file as a stream, and each has its package set so it opens only that
	 * app.
	 */
	@Override
	public void share(String artistName, String objectUrl,
			String thumbnailUrl) {
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				try {
					Intent targetShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					// An exact activity-name match gets text from a fixed string resource. A
					// package name containing the checked word gets the fan-page URL instead.
					if ("com.facebook.katana.ShareLinkActivity".equals(resInfo.activityInfo.name)) {
						targetShareIntent.setType("image/jpeg");
						targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, artistName);
						targetShareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.scoreShareFBUrl));
						targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thumbnailUrl)));
						targetShareIntent.setPackage(resInfo.activityInfo.packageName);
					} else if(resInfo.activityInfo.packageName.contains("facebook")) {
						targetShareIntent.setType("image/jpeg");
						targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, artistName);
						targetShareIntent.putExtra(Intent.EXTRA_TEXT, getFacebookUrl());
						targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thumbnailUrl)));
						targetShareIntent.setPackage(resInfo.activityInfo.packageName);
					} else {
						targetShareIntent.setType("image/jpeg");
						
						String playStoreUrl = objectUrl;
						// Text becomes objectUrl, " \n", getGooglePlayUrl(), " \n", getFacebookUrl(); for
						// twitter packages the middle line is dropped.
						if (!resInfo.activityInfo.packageName.contains("twitter")) {
							playStoreUrl += " \n" + getGooglePlayUrl();
						}
						
						String shareText = playStoreUrl + " \n" + getFacebookUrl();
						
						targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, artistName);
						targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thumbnailUrl)));
						targetShareIntent.setPackage(resInfo.activityInfo.packageName);
					}
					targetShareIntents.add(targetShareIntent);
				} catch (Exception e) {

				}
			}
			// The resInfos emptiness check above means the chooser is only built when some
			// activity can take text.
			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
			activity.startActivity(chooserIntent);
		}
	}

	@Override
	public void flush() {
		openArticle(314694);
	}

	@Override
	public void pause() {
		openArticle(772698);
	}

	/**
	 * Reports the banner height only when the banner is attached and loaded. A detached, hidden or
	 * failed banner gives 0, so the game reserves no space at the top.
	 */
	@Override
	public int getTopInset() {
		if (null != bannerAd && null != bannerAd.getParent()
				&& bannerLoaded) {
			return bannerAd.getHeight();
		}
		return 0;
	}

	@Override
	public void resume() {
		openArticle(314687);
	}

	private boolean nanoTimeChecked = false;
	private boolean elapsedRealtimeSupported = false;
	
	/**
	 * The first call tries elapsedRealtimeNanos. A NoSuchMethodError on older APIs makes that call
	 * and every later one use System.nanoTime, so all readings come from one clock.
	 */
	@SuppressLint("NewApi")
	@Override
	public long nanoTime() {
		if (!nanoTimeChecked) {
			try {
				long time = SystemClock.elapsedRealtimeNanos();
				nanoTimeChecked = true;
				elapsedRealtimeSupported = true;
				return time;
			} catch (NoSuchMethodError e) {
				nanoTimeChecked = true;
				elapsedRealtimeSupported = false;
				return System.nanoTime();
			}
		}
		return elapsedRealtimeSupported ? SystemClock.elapsedRealtimeNanos() : System.nanoTime();
	}
	
	/**
	 * Stops and releases the current preview player. IllegalStateException is swallowed, and in
	 * that case mediaPlayer keeps its reference.
	 */
	@Override
	public void init() {
		// Clearing playbackActive keeps a cancelled seek task that still runs from re-seeking;
		// playPreview sets it again for its own preview.
		if (seekTask != null && seekTask.isScheduled()) {
			playbackActive = false;
			seekTask.cancel();
		}
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(0, 0);
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (IllegalStateException e) {
				
			}
		}
	}
	
	/**
	 * Returns -1 for a null or missing file, or otherwise the track duration in milliseconds. Any
	 * failure while setting up the player is rethrown as a GdxRuntimeException. The method is
	 * synchronized, so two calls cannot overlap while one replaces the player and the seek task.
	 */
	@Override
	public synchronized int playPreview(FileHandle file, Float seek, Float delay) {

	if (null == file || !file.exists()) return -1;
	if (null != seekTask && seekTask.isScheduled()) {
		seekTask.cancel();
		seekTask = null;
	}
	if (mediaPlayer != null) {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.setVolume(0, 0);
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IllegalStateException e) {
			
		}
	}
	mediaPlayer = new MediaPlayer();
	playbackActive = true;
	
	// seek is given in seconds. For example, 2.5 becomes 2500 ms, and null starts at 0.
	final int startMs = (int)(1000 * (seek == null ? 0 : seek));
	Gdx.app.log("BeatManiac", "Skipping to " + startMs);
    try {
		// Each run jumps back to startMs at volume 0.5 as long as playback is still active. With
		// seek 30 and delay 10, the preview plays from 30000 ms and returns there every 10
		// seconds.
		seekTask = new Timer.Task() {  
			
    		@Override  
            public void run() {  	
    			if (null != mediaPlayer && playbackActive) {
    				mediaPlayer.setVolume(0.5f, 0.5f);
    				mediaPlayer.seekTo(startMs);
    			}
    		}  
    	};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(android.media.AudioManager.STREAM_MUSIC)
					.build());
		} else {
			mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
		}

    	// Document-tree handles are turned into their content Uri, and ordinary files into a file
    	// Uri.
    	Uri dataSource = file instanceof MyAndroidFileHandle ?
				((AndroidDocumentFile)file.file()).getUri() : Uri.fromFile(file.file());
    	
		mediaPlayer.setDataSource(activity, dataSource);
		mediaPlayer.prepare();
		mediaPlayer.setLooping(false);
		mediaPlayer.seekTo(startMs);
		mediaPlayer.start();
		mediaPlayer.setVolume(0.6f, 0.6f);
		
		if (null != delay) {
			// The same value is used as the first delay and as the repeat interval. With no delay
			// the task is never scheduled and the track plays straight through.
			Timer.schedule(seekTask, delay, delay);
		}
		return mediaPlayer.getDuration();
    } catch (Exception e) {  
        throw new GdxRuntimeException("Error loading audio file: " + file, e);  
    }
	}

	@Override
	public String getGooglePlayUrl() {
		return activity.getString(R.string.playstoreUrlLite);
	}

	@Override
    public Music loadMusic(FileHandle file) {
		return new FileMusic(file, assets);
    }

	/**
	 * Posts the toast to the main looper, so any thread can call this.
	 */
	@Override
	public void showMessage(final String toast, final boolean longp) {
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, toast, longp ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public String getFacebookUrl() {
		return activity.getString(R.string.fanpageUrl);
	}
	
	@Override
	public boolean isOnline() {
		return true;
	}
	
	/**
	 * Hands the download to DownloadIntentServiceIAP. FILE_NAME keeps the leading slash, so a URL
	 * ending in "/songs/pack.zip" gives "/pack.zip". On a TV a long toast tells the user about the
	 * download before the service starts.
	 */
	@Override
    public void openUrl(String url) {
		Intent download = new Intent(activity, DownloadIntentServiceIAP.class);
		download.putExtra("FILE_NAME", url.substring(url.lastIndexOf("/")));
		download.putExtra("URL", url);
		download.putExtra("NID", R.drawable.ic_notif_arrow);
		boolean isTv = isTelevision();
		download.putExtra("isTV", isTv);
		if (isTv) showMessage("Downloading...\nThis might take a while!\nGame will be launched and\nthe songs unpacked after succesfull download!", true);
		activity.startService(download);
    }

	@Override
	public void setFullscreen(boolean fullscreen) {
		// Only the first call stores the current requested orientation. Entering fullscreen forces
		// landscape, and leaving restores that first stored value.
		savedOrientation = savedOrientation == null ? activity.getRequestedOrientation() : savedOrientation;
		activity.setRequestedOrientation(fullscreen ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : savedOrientation);
	}

	@Override
	public void showHelp() {
		Gdx.net.openURI("https://help.example/knowledgebase");
	}

	/**
	 * Unlike dispose, this leaves the destroyed policy in place in the static field.
	 */
	public void onDestroy() {
		backend.onDestroy();
	}
	
	@Override
	public void dispose() {
		if (null != backend) {
			backend.onDestroy();
		}
		backend = new NullLoadPolicy();
	}
	

	/**
	 * Builds the ads through loadAds, then stores the callback that the ad listeners report load,
	 * failure and close events to.
	 */
	public void attachGame(GameHost.Callback listener) {
		loadAds(activity, bannerContainer);
		this.fullscreenListener = listener;
	}

	@Override
	public String getComingSoonUrl() {
		return activity.getString(R.string.votingUrl);
	}
	
	/**
	 * Only the first grant result is checked, and an empty result array shows no message.
	 */
	public void onPermissionResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		      case PERMISSION_REQUESTS:
		        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
		  			showMessage("The app needs storage read/write access to unpack and access song packages!\nYour experience will very limited!\n\nPlease enable access in Android Settings/Apps/BeatX/Permissions/Storage", true);
		        }
		    }
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Reports whether the ad has loaded, not whether it is on screen. Any mode other than
	 * fullscreen or top banner gives false.
	 */
	@Override
	public boolean isAdShown(AdMode mode) {
		if (AdMode.SHOW_FULLSCREEN == mode) return interstitialLoaded;
		if (AdMode.SHOW_TOP_BANNER == mode) return bannerLoaded;
		return false;
	}

    @Override
    public AudioManager getAudioManager() {
		return audioSystem;
    }

    @Override
    public String getStoreUrl() {
    	return activity.getString(R.string.playstoreUrlFull);
    }

    @Override
    public GameHost.Settings getSettings() {
    	return settings;
    }

    @Override
    public boolean hasHelp() {
    	return true;
    }

    /** Storage needs no grant before Android 10 or with internal storage; otherwise a kept folder grant. */
    @Override
    public boolean isStorageAccessible() {
    	// On Android 10 and later with external storage, access depends on the content resolver
    	// still holding at least one persisted URI permission.
    	return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || settings.usesInternalStorage() || !activity.getContentResolver().getPersistedUriPermissions().isEmpty();
    }
}
