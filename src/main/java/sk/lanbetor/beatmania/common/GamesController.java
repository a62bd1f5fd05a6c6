/*
 * Records each finished run locally through the inherited ScoreDatabase and, when the player is
 * signed in, also sends it to Play Games leaderboards and achievements. The SignInHelper built in
 * the constructor holds the sign-in state, and almost every method checks it first. Activity
 * results are forwarded to the helper, and startHelper/stopHelper attach and detach it. When
 * signed in, a run's record result reaches the caller's listener through ScoreCallback, so it can
 * arrive after submitScore has already returned.
 */
package sk.lanbetor.beatmania.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GoogleApiAvailability;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;

import app.lane.ScoreTracker;

import app.score.Achievement;
import app.score.AddictedAchievement;
import app.level.Beatmap;
import app.score.ScoreStore;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

import com.google.android.gms.games.PlayGames;

import sk.lanbetor.bm.R;

public class GamesController extends ScoreDatabase
{
	Activity activity;
	/**
	 * Every signed-in check in this class reads this helper, so leaderboard and achievement calls
	 * depend on its current state.
	 */
	SignInHelper gameHelper;
	
	public GamesController(Activity activity, SignInHelper.Callback signInCallback)
	{
		super(activity);
		
		this.activity = activity;
		
		// The helper is only created and configured here; it is joined to an activity through
		// startHelper and released through stopHelper.
		gameHelper = new SignInHelper(activity);
		gameHelper.setRequestCode(2);
		gameHelper.setVisible(true);
		gameHelper.setEnabled(true);
		gameHelper.setCallback(signInCallback);
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent responseIntent)
	{
		// Every result is passed on unfiltered, including those for the leaderboard and
		// achievement screens opened below.
		gameHelper.onResultReceived(requestCode, resultCode, responseIntent);
	}
	
	public void startHelper(Activity activity)
	{
		gameHelper.attach(activity);
	}

	public void stopHelper()
	{
		gameHelper.detach();
	}

	@Override
	public void openLeaderboards(Beatmap beatmap)
	{
		// This only asks for sign-in; the intent request below runs right away, and the screen
		// opens only if that task succeeds.
		if (!gameHelper.isSignedIn())
			gameHelper.signIn();
		
		// A null beatmap or the custom level opens the list of all boards rather than one board.
		if (beatmap == null || beatmap == Beatmap.CUSTOM_LEVEL)
			PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					activity.startActivityForResult(intent, 437432323);
				}
			});
		else
		{
			String leaderboardId = getLeaderboardName(beatmap);

			// A beatmap with no mapped board opens nothing.
			if (leaderboardId == null)
				return;

			PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					activity.startActivityForResult(intent, 437432323);
				}
			});
		}
	}

	/**
	 * Turns the result of one immediate board submission into at most one record report. Both
	 * paths need score + combo > 0, so a run totalling zero reports nothing.
	 */
	class ScoreCallback implements OnSuccessListener<ScoreSubmissionData>, OnFailureListener
	{
		ScoreStore.RecordCallback listener;
		int score, combo;
		boolean personalBest;

		public ScoreCallback(ScoreStore.RecordCallback l, int newScore, int newCombo, boolean pb)
		{
			listener = l;
			score = newScore;
			combo = newCombo;
			personalBest = pb;
		}

		@Override
		public void onSuccess(ScoreSubmissionData result)
		{
			// Only the first result is read; if it is missing, nothing is reported, even for a
			// local personal best.
			final ScoreSubmissionData.Result entry = result.getScoreResult(0);
			
			if (entry == null)
				return;
			
			// A global best wins over a personal one and skips IMPROOVER. For example, score 900
			// and combo 100 with newBest set report IMPROVED_GLOBAL only.
			if (entry.newBest && score + combo > 0)
				listener.onRecord(ScoreStore.SavedRecord.IMPROVED_GLOBAL);
			else if (personalBest && score + combo > 0)
			{
				listener.onRecord(ScoreStore.SavedRecord.IMPROVED_PERSONAL);
				unlockAchievement(Achievement.IMPROOVER);
			}
		}

		/** A submit that failed, or a beatmap with no board, reports the local personal best. */
		@Override
		public void onFailure(Exception e)
		{
			if (personalBest && score + combo > 0)
			{
				listener.onRecord(ScoreStore.SavedRecord.IMPROVED_PERSONAL);
				unlockAchievement(Achievement.IMPROOVER);
			}
		}
	}
	
	@Override
	public boolean submitScore(Beatmap beatmap, String songId, String songName, String userLevelSongFile, int score, int combo, int marvelous, int perfect, int cools, int goods, int bads, float health, boolean failed, float life, final ScoreStore.RecordCallback listener)
	{
		// When signed out, the local store gets the caller's listener and does the reporting
		// itself.
		if (!gameHelper.isSignedIn())
			return super.submitScore(beatmap, songId, songName, userLevelSongFile, score, combo, marvelous, perfect, cools, goods, bads, health, failed, life, listener);
		
		// When signed in, the local save gets no listener, so the record is reported only once, by
		// ScoreCallback or by the catch below.
		final boolean best = super.submitScore(beatmap, songId, songName, userLevelSongFile, score, combo, marvelous, perfect, cools, goods, bads, health, failed, life, null);
		
		try
		{
			// Global boards and the grade and combo achievements run only when life is exactly 1.
			if (life == 1)
			{
				// The submitted value is score + combo, e.g. 9000 + 250 = 9250, the same sum sent
				// to the beatmap's own board below.
				PlayGames.getLeaderboardsClient(activity).submitScore(activity.getString(R.string.leaderboard_global_high_score), score + combo);

				if (failed)
					submitItgHighScore(beatmap, score + combo, bads, health);
				
				// The max-combo board receives the cools count.
				PlayGames.getLeaderboardsClient(activity).submitScore(activity.getString(R.string.leaderboard_max_combo), cools);
				
				// Each grade test is exact equality with the threshold, not "at least".
				if (goods == ScoreTracker.Grade.A.getThreshold())
					unlockAchievement(Achievement.A_AWESOME);
				if (goods == ScoreTracker.Grade.S.getThreshold())
					unlockAchievement(Achievement.S_SICK);
				if (goods == ScoreTracker.Grade.SS.getThreshold())
					unlockAchievement(Achievement.SS_FRENZY);
				if (goods == ScoreTracker.Grade.SSS.getThreshold())
					unlockAchievement(Achievement.SSS_GODLIKE);
				
				// The else-if chain unlocks only the highest tier reached. For example, 350 cools
				// unlock COMBO_300 alone, and lower tiers are not unlocked here.
				if (cools >= 500)
					unlockAchievement(Achievement.COMBO_500);
				else if (cools >= 400)
					unlockAchievement(Achievement.COMBO_400);
				else if (cools >= 300)
					unlockAchievement(Achievement.COMBO_300);
				else if (cools >= 200)
					unlockAchievement(Achievement.COMBO_200);
				else if (cools >= 100)
					unlockAchievement(Achievement.COMBO_100);
				else if (cools >= 50)
					unlockAchievement(Achievement.COMBO_50);
			}
			
			String leaderboard = getLeaderboardName(beatmap);
			
			ScoreCallback callback = new ScoreCallback(listener, score, combo, best);
			// With no board, onFailure is called directly so the local personal best is still
			// reported; onFailure never reads its exception argument.
			if (leaderboard != null)
				PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(leaderboard, score + combo).addOnSuccessListener(callback).addOnFailureListener(callback);
			else
				callback.onFailure(null);
			
			// Each addicted counter goes up by one on every run where failed is true.
			if (failed)
			{
				incrementAddicted(AddictedAchievement.ADDICTED_50, 1);
				incrementAddicted(AddictedAchievement.ADDICTED_100, 1);
				incrementAddicted(AddictedAchievement.ADDICTED_200, 1);
				incrementAddicted(AddictedAchievement.ADDICTED_500, 1);
			}
		}
		catch (Exception e)
		{
			// fall back to reporting the local result
			if (best && score + combo > 0)
			{
				listener.onRecord(ScoreStore.SavedRecord.IMPROVED_PERSONAL);
				unlockAchievement(Achievement.IMPROOVER);
			}
		}
		
		// The return value is the local personal-best flag whatever the online outcome; the
		// listener may still fire later from the submit task.
		return best;
	}
	
	@Override
	public void unlockAchievement(Achievement achievement)
	{
		// While signed out the unlock is dropped, not queued.
		if (gameHelper.isSignedIn())
			PlayGames.getAchievementsClient(activity).unlock(getAchievementString(achievement));
	}
	
	/**
	 * Maps fixed beatmaps to board ids from string resources; any other beatmap gives null, which
	 * callers treat as having no board.
	 */
	private String getLeaderboardName(Beatmap l)
	{
		if (l == Beatmap.DEMO_DRIVE)
			return activity.getString(R.string.leaderboard_drive_by_alex_beroza);
		else if (l == Beatmap.DEMO_CMON)
			return activity.getString(R.string.leaderboard_cmon_by_analog_by_nature);
		else if (l == Beatmap.DEMO_BRBA)
			return activity.getString(R.string.leaderboard_breaking_bad_by_metrognome);
		else if (l == Beatmap.WCM_GANGNAM_STYLE)
			return activity.getString(R.string.leaderboard_gangnam_style_by_psy);
		else if (l == Beatmap.WCM_BURN)
			return activity.getString(R.string.leaderboard_burn_by_ellie_goulding);
		else if (l == Beatmap.WCM_APPLAUSE)
			return activity.getString(R.string.leaderboard_applause_by_lady_gaga);
		else if (l == Beatmap.WCM_EUPHORIA)
			return activity.getString(R.string.leaderboard_euphoria_by_loreen);
		else if (l == Beatmap.WCM_UNDER_CONTROL)
			return activity.getString(R.string.leaderboard_under_control_by_calvin_harris__alesso);
		else if (l == Beatmap.CUSTOM_LEVEL)
			return activity.getString(R.string.leaderboard_user_levels_high_score);
		
		return null;
	}
	
	/**
	 * Any achievement not listed gives null.
	 */
	private String getAchievementString(Achievement s)
	{
		if (s == Achievement.ACCURACY)
			return activity.getString(R.string.achievement_accuracy);
		else if (s == Achievement.ALL_HOLDS)
			return activity.getString(R.string.achievement_hold_master);
		else if (s == Achievement.ALL_ARROWS)
			return activity.getString(R.string.achievement_sniper);
		else if (s == Achievement.COMBO_50)
			return activity.getString(R.string.achievement_combo_50);
		else if (s == Achievement.COMBO_100)
			return activity.getString(R.string.achievement_combo_100);
		else if (s == Achievement.COMBO_200)
			return activity.getString(R.string.achievement_combo_200);
		else if (s == Achievement.COMBO_300)
			return activity.getString(R.string.achievement_combo_300);
		else if (s == Achievement.COMBO_400)
			return activity.getString(R.string.achievement_combo_400);
		else if (s == Achievement.COMBO_500)
			return activity.getString(R.string.achievement_combo_freak);
		else if (s == Achievement.IMPROOVER)
			return activity.getString(R.string.achievement_improver);
		else if (s == Achievement.REPLAY)
			return activity.getString(R.string.achievement_replay);
		else if (s == Achievement.IN_ROW_5)
			return activity.getString(R.string.achievement_5_in_a_row);
		else if (s == Achievement.IN_ROW_10)
			return activity.getString(R.string.achievement_10_in_a_row);
		else if (s == Achievement.IN_ROW_15)
			return activity.getString(R.string.achievement_15_in_a_row);
		else if (s == Achievement.A_AWESOME)
			return activity.getString(R.string.achievement_awesome);
		else if (s == Achievement.S_SICK)
			return activity.getString(R.string.achievement_sick);
		else if (s == Achievement.SS_FRENZY)
			return activity.getString(R.string.achievement_frenzy);
		else if (s == Achievement.SSS_GODLIKE)
			return activity.getString(R.string.achievement_godlike);
		
		return null;
	}
	
	private String getAddictedAchievementString(AddictedAchievement s)
	{
		if (s == AddictedAchievement.ADDICTED_50)
			return activity.getString(R.string.achievement_addicted_50);
		else if (s == AddictedAchievement.ADDICTED_100)
			return activity.getString(R.string.achievement_addicted_100);
		else if (s == AddictedAchievement.ADDICTED_200)
			return activity.getString(R.string.achievement_addicted_200);
		else if (s == AddictedAchievement.ADDICTED_500)
			return activity.getString(R.string.achievement_addicted_500);
		
		return null;
	}
	
	private void incrementAddicted(AddictedAchievement achievement, int count)
	{
		// Same signed-in rule as unlockAchievement; the step is added to the achievement's stored
		// progress.
		if (gameHelper.isSignedIn())
			PlayGames.getAchievementsClient(activity).increment(getAddictedAchievementString(achievement), count);
	}
	
	private void submitItgHighScore(Beatmap beatmap, int score, int bads, float health)
	{
		// Only custom-level runs reach this board.
		if (beatmap != Beatmap.CUSTOM_LEVEL)
			return;
		
		// Runs with bads outside 0 to 20 are skipped.
		if (bads < 0 || bads > 20)
			return;
		
		// Health is scaled by 1000 and truncated, so 0.75 becomes 750. Anything above 100000,
		// which is health over 100, is skipped below.
		long scaledHealth = (long)(health * 1000);
		
		if (scaledHealth > 100000)
			return;
		
		PlayGames.getLeaderboardsClient(activity).submitScore(activity.getString(R.string.leaderboard_itg_high_score), scaledHealth);
	}

	@Override
	public boolean isSignedIn()
	{
		return gameHelper.isSignedIn();
	}

	@Override
	public void init()
	{
		// the thread may already have a looper
		try
		{
			// Looper.prepare throws if the thread already has a looper, so the exception is
			// swallowed to let init run on such a thread.
			Looper.prepare();    	
		}
		catch (Exception e)
		{
		}

		// Only the statuses 1, 2 and 3 show the platform error dialog, with request code 0; any
		// other status shows nothing.
		int googlePlayServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (googlePlayServicesStatus == 1 ||
				googlePlayServicesStatus == 2 ||
				googlePlayServicesStatus == 3)
			GooglePlayServicesUtil.getErrorDialog(googlePlayServicesStatus, activity, 0).show();
	}

	@Override
	public void openAchievements()
	{
		// As in openLeaderboards, sign-in is only requested, and the intent is fetched right away.
		if (!gameHelper.isSignedIn())
			gameHelper.signIn();

		PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
		{
			@Override
			public void onSuccess(Intent intent)
			{
				activity.startActivityForResult(intent, 0);
			}
		});
	}
}
