/*
 * Checks that once billing is set up with nothing bought, a DELAY load reports false exactly once
 * and isAdFree stays false.
 */
package sk.lanbetor.beatmania.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.assets.LoadPolicy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {

    @Test
    public void purchaseLeavesRemoveDelayLocked() {
        IapManager iap = new IapManager(Robolectric.buildActivity(Activity.class).create().get());
        iap.isFinished(); // as the platform asks first; this installs billing
        List<Boolean> results = new ArrayList<>();

        // The callback's answers are collected in order, so the assertion also proves it was
        // called just once.
        iap.startLoad(results::add, LoadPolicy.LoadMode.DELAY);

        assertEquals(List.of(false), results);
        assertFalse("isAdFree() answers whether it was bought", iap.isAdFree());
    }
}
