package services;

/**
 * Stand-in for the outside services the game reaches through its host and that have no work in
 * this tree: usage analytics, rating prompts, store information, ad configuration, remote
 * options, the Play Games player and leaderboard, and device extras (hardware back key, display
 * helper). Reports are dropped; questions get fixed answers: the store is Google Play
 * on Android, options are on, and no hardware back key is known, so the on-screen one shows.
 */
public interface OutsideServices {

    class Analytics {
        public void startSession(Object song) {}
        public void finishSession(Object song, boolean cleared) {}
        public void saveProgress(Object song, float seconds) {}
        public void flush() {}
        public void trackSongView(Object song) {}
        public void trackNavigation(Object song) {}
        public void trackDownloadSource(Object song, long source) {}
        public void trackScreenResize() {}
        public void trackGraphicsQuality(Object quality) {}
        public void trackVibrate(boolean enabled) {}
        public void trackSettingsScreen() {}
        public void trackFileSelected(Object song) {}
        public void trackFileSelectCancelled(Object song) {}
        public void trackFileSelectScreen() {}
        public void trackWorldCharts() {}
        public void trackDemoSongs() {}
        public void trackSongPacks() {}
        public void logDelayCancelled() {}
        public void logDelaySaved(String device, float delay, boolean ogg, Object syncMode) {}
        public void logDelayAutoApplied(float delay, boolean ogg) {}
        public void logDelayScreenShown() {}
        public void logEvent(String event, Object info) {}
        public void onSelectFiles() {}
        public void onDownloadSongs() {}
        public void onResize() {}
    }

    class Ratings {
        public void recordRating(long score, long level, long plays) {}
        public void recordDeclined(long plays) {}
        public void submitScore(String bannerId, Object submitId, boolean global, Object flag) {}
        public void flush() {}
        public void setRatedVersion(long version) {}
        public void setRatePromptVersion(long version) {}
        public void setStoreFlag(boolean amazon) {}
        public void refreshViewport() {}
    }

    class Store {
        public boolean isAmazon() { return false; }
        public boolean isAndroid() { return true; }
        public boolean supportsFullscreen() { return true; }
    }

    class AdConfig {
        public String getBannerId() { return ""; }
    }

    class Options {
        public boolean isAnnouncersEnabled() { return true; }
        public boolean isHdNoteSkinsEnabled() { return true; }
    }

    class Leaderboard {
        public void submit(String playerId, long score) {}
    }

    class Player {
        public String getId() { return ""; }
    }

    class Device {
        public boolean hasBackKey() { return false; }
        public boolean isSupported() { return true; }
    }

    class DisplayHelper {
        public void refresh() {}
    }

    default Analytics getAnalytics() { return new Analytics(); }
    default Ratings getRatings() { return new Ratings(); }
    default Store getStore() { return new Store(); }
    default AdConfig getAdConfig() { return new AdConfig(); }
    default Options getOptions() { return new Options(); }
    default Leaderboard getLeaderboard() { return new Leaderboard(); }
    default Player getPlayer() { return new Player(); }
    default Device getDevice() { return new Device(); }
    default DisplayHelper getDisplayHelper() { return new DisplayHelper(); }
    default String getAmazonUrl() { return ""; }
    default String getFallbackUrl() { return ""; }
    default void showRatingPrompt() {}
    default void onPurchaseDeclined() {}
    default void reloadSkin() {}
    default void restoreDefaults() {}
}
