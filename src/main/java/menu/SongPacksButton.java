/*
 * Builds a list of links to downloadable song packs, picking one of two lists by the platform's
 * online flag. When isOnline is false, the constructor adds InfoLinkEntry items that carry a
 * message shown with the link. When it is true, it adds RedirectLinkEntry items pointing straight
 * at zip archives, each labelled with a size. Each entry gets a color that groups it with similar
 * packs. createScreen records a song-packs analytics event and opens a SongSelectScreen for this
 * button, which reads the list through getSongs.
 */
package menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.assets.BeatManiacGame;
import app.screens.BaseScreen;
import app.screens.SongSelectScreen;
import app.songlist.entry.InfoLinkEntry;
import app.songlist.entry.RedirectLinkEntry;

/**
 * Song packs menu item
 */
public class SongPacksButton extends MenuButton {
    /**
     * Ctor.
     *
     * @param game
     * @param stage
     */
    public SongPacksButton(BeatManiacGame game, Stage stage) {
        // Passes the same name string that DemoSongsButton passes.
        super("demoSongsButton");

        // Each Color takes red, green, blue and alpha in the 0 to 1 range; for example (1, 0.6,
        // 0.1, 1) is an opaque orange.
        final Color linkColor = Color.WHITE;
        final Color smoColor = new Color(0.6f, 1f, 0.6f, 1f);
        final Color perfColor = new Color(1f, 1f, 0.5f, 1f);
        final Color freestyleColor = new Color(1f, 0.6f, 0.1f, 1f);

        // Only one branch runs, so the list holds either the eight info links or the thirteen
        // archive links, never both.
        if (!game.getPlatform().isOnline()) {
            // Arguments are the title, the target URL, the button style name, the text color, a
            // null argument, then the message text, whose \n escapes break it into separate lines.
            songs.add(new InfoLinkEntry(game, "Zenius-i-vanisher", "https://zenius-i-vanisher.com/v5.2/simfiles.php?category=top_user", "linkButton", linkColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n\nSelect your file \nand click on the 'ZIP' link\nto start the download."));
            songs.add(new InfoLinkEntry(game, "Stepmaniaonline ALL", "https://stepmaniaonline.net/", "linkButton", linkColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n"));
            songs.add(new InfoLinkEntry(game, "[Pop] Violent violet sims", "http://violentvioletsims.wix.com/zerolaggaming", "linkButton", perfColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n"));
            // Spaces and other characters in pack names are percent-encoded in the URL, as %20 for
            // a space.
            songs.add(new InfoLinkEntry(game, "[Dubstep] Gpop's Pack of Original Pad Sims", "https://search.stepmaniaonline.net/packs/Gpop's%20Pack%20of%20Original%20Pad%20Sims", "linkButton", perfColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n"));
            songs.add(new InfoLinkEntry(game, "[Dubstep] Vocaloid Project Pad Pack", "https://search.stepmaniaonline.net/packs/Vocaloid%20Project%20Pad%20Pack", "linkButton", perfColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n"));
            songs.add(new InfoLinkEntry(game, "[Dubstep] Ninjafar's Insanely Cute Electronic Simfile Troop", "https://search.stepmaniaonline.net/packs/Ninjafar's%20Insanely%20Cute%20Electronic%20Simfile%20Troop", "linkButton", freestyleColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n"));
            songs.add(new InfoLinkEntry(game, "StepMix", "https://search.stepmaniaonline.net/packs/StepMix", "linkButton", smoColor, null, "You will be redirected to\n3rd party site to download\nadditional files.\n"));
            // The last entry in this branch opens a web search instead of a pack page.
            songs.add(new InfoLinkEntry(game, "Search archives @Google", "https://www.google.com/search?q=stepmania+song+archive", "linkButton", linkColor, null, "You will be redirected\nto google. \n\nYou can also google \nfor '[PACK_NAME] smzip'."));
        } else {
            // Arguments are the title, the zip URL, the button style name, the color, and a size
            // label; the label is a plain string, not a computed byte count.
            songs.add(new RedirectLinkEntry(game, "StepMix 1", "http://east.stepmania-online.com/StepMix%201%20Winners.zip", "smZipButton", smoColor, "17MB"));
            songs.add(new RedirectLinkEntry(game, "StepMix 2", "http://east.stepmania-online.com/StepMix%202%20Winners.zip", "smZipButton", smoColor, "28MB"));
            songs.add(new RedirectLinkEntry(game, "StepMix 3", "http://east.stepmania-online.com/StepMix%203%20Winners.zip", "smZipButton", smoColor, "20MB"));
            songs.add(new RedirectLinkEntry(game, "StepMix 4", "http://east.stepmania-online.com/StepMix%204%20Winners.zip", "smZipButton", smoColor, "37MB"));
            songs.add(new RedirectLinkEntry(game, "StepMix 5", "http://east.stepmania-online.com/StepMix%205.zip", "smZipButton", smoColor, "246MB"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Gpop's Pack of Original Pad Sims", "http://east.stepmania-online.com/Gpop's%20Pack%20of%20Original%20Pad%20Sims%20(videoless).zip", "smZipButton", perfColor, "121MB"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Gpop's Pack of Original Pad Sims II", "http://east.stepmania-online.com/Gpop's%20Pack%20of%20Original%20Pad%20Sims%20II.zip", "smZipButton", perfColor, "249MB"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Gpop's Pack of Original Pad Sims III", "http://east.stepmania-online.com/Gpop's%20Pack%20of%20Original%20Pad%20Sims%20III.zip", "smZipButton", perfColor, "585MB"));
            // From here on, a seventh argument names an image file to go with the entry.
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Vocaloid Project Pad Pack 1", "http://east.stepmania-online.com/Vocaloid%20Project%20Pad%20Pack%201st.zip", "smZipButton", perfColor, "607MB", "VPPP1.png"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Vocaloid Project Pad Pack 2", "http://east.stepmania-online.com/Vocaloid%20Project%20Pad%20Pack%202nd.zip", "smZipButton", perfColor, "127MB", "VPPP2.png"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Vocaloid Project Pad Pack 3", "http://east.stepmania-online.com/Vocaloid%20Project%20Pad%20Pack%203rd.zip", "smZipButton", perfColor, "1.4GB", "VPPP3.png"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Vocaloid Project Pad Pack 4th", "http://east.stepmania-online.com/Vocaloid%20Project%20Pad%20Pack%204th%20(Videoless)%20v2.zip", "smZipButton", perfColor, "253MB", "VPPP3.png"));
            songs.add(new RedirectLinkEntry(game, "[Dubstep] Ninjafar's Insanely Cute Electronic Simfile Troop", "http://east.stepmania-online.com/Ninjafar's%20Insanely%20Cute%20Electronic%20Simfile%20Troop.zip", "smZipButton", freestyleColor, "34Mb", "NICEST.png"));
        }
    }

    /**
     * Overrides the abstract factory in MenuButton, called when the button is chosen.
     */
    @Override
    public BaseScreen createScreen(BeatManiacGame game, BaseScreen fromScreen) {
        // The event is recorded before the screen is created, each time this runs.
        game.getPlatform().getAnalytics().trackSongPacks();
        return new SongSelectScreen(game, this, fromScreen);
    }
}
