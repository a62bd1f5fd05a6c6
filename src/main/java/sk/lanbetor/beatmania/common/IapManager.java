/*
 * Tracks whether the user owns either of two entitlements, "remove_delay" or "unlock_modes", and
 * reports the answer to a load callback. The Google Billing purchase manager is made by the first
 * isAdFree call while purchased is still null. A successful install triggers a restore, and the
 * purchase, restore and error callbacks then set purchased and pass the result to the listener. A
 * positive result is written to SecurePrefs with a timestamp, and the constructor reads it back so
 * a recent record counts as owned before the store answers.
 */
package sk.lanbetor.beatmania.common;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import app.assets.LoadPolicy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

public class IapManager implements LoadPolicy, PurchaseObserver {

    public PurchaseManager purchaseManager;

    LoadPolicy.LoadCallback listener;

    /**
     * Null means no answer yet, and isAdFree treats that as false.
     */
    private Boolean purchased = null;
    /**
     * Set only by restoreLicenseState, from a stored record.
     */
    private Boolean cachedLicense = null;

    private Activity activity;
    
	SecurePrefs prefs;

    public IapManager(Activity a) {
        activity = a;
        restoreLicenseState();
    }

    private void clearStoredLicense() {
        getPrefs().remove(lastCheckKey());
        getPrefs().remove(licenseKey());
    }

    private void storeLicenseCheck() {
        getPrefs().put(lastCheckKey(), "" + System.currentTimeMillis());
        getPrefs().put(licenseKey(), "true");
    }

    private String lastCheckKey() {
        // Both keys end with the device's android_id, so a record written under another id is not
        // found.
        return "lastCheck" + Settings.Secure.getString(activity.getContentResolver(), "android_id");
    }

    private String licenseKey() {
        return "temporalLicanseKey" + Settings.Secure.getString(activity.getContentResolver(), "android_id");
    }

    private SecurePrefs getPrefs() {
		// Created on first use and reused for every later read and write.
		if(prefs == null) {
			prefs = new SecurePrefs(activity, "securePrefsIAPs", "SECURE_PREFS_KEY_PLACEHOLDER", true);
		}
		return prefs;
	}

    private void initPurchaseManager() {
        purchaseManager = new PurchaseManagerGoogleBilling(activity);

        PurchaseManagerConfig config = new PurchaseManagerConfig();
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("remove_delay"));
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("unlock_modes"));

        purchaseManager.install(this, config, true);

    }

    private void restoreLicenseState() {
        if(getPrefs().containsKey(lastCheckKey()) && getPrefs().containsKey(licenseKey())) {

            // The stored value is the millisecond time written by storeLicenseCheck. A value that
            // does not parse makes Long.valueOf throw out of the constructor.
            long lastCheckL = Long.valueOf(getPrefs().getString(lastCheckKey()));
            // a stored license is trusted for six hours after the last check
            if(System.currentTimeMillis() - lastCheckL <= 1000 * 60 * 60 * 6) {
                cachedLicense = Boolean.TRUE;
            }

        }
    }

    @Override
    public boolean isPending() {
        return !isAdFree();
    }

    @Override
    public boolean isAdFree() {
        if(purchased == null) {
        	// The purchase manager is built only here, so startLoad needs an earlier call of this
        	// method while purchased was null.
        	if (purchaseManager == null) initPurchaseManager();

            if(cachedLicense != null) {
                purchased = cachedLicense;
            } else {
                // With no cached record, purchased stays null and false is returned, so the next
                // call checks again.
                return purchased == null ? false : purchased;
            }
        }

        return purchased;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void startLoad(LoadPolicy.LoadCallback listener, LoadPolicy.LoadMode mode) {
        this.listener = listener;
        
        // DELAY mode buys remove_delay, and every other mode buys unlock_modes.
        String iapName = mode == LoadPolicy.LoadMode.DELAY ? "remove_delay" : "unlock_modes";
        purchaseManager.purchase(iapName);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isFinished() {
        return !isAdFree();
    }

    @Override
    public void handleInstall() {
        // Restored transactions arrive in handleRestore.
        purchaseManager.purchaseRestore();
    }

    @Override
    public void handleInstallError(Throwable e) {
        boolean installSuccess = isAdFree();
        if(listener != null) listener.onLoaded(installSuccess);
    }

    @Override
    public void handlePurchase(Transaction transaction) {
        // Passing false makes grantEntitlement show the thank-you toast.
        grantEntitlement(transaction, false);
        boolean locked = isAdFree();
        if(listener != null) listener.onLoaded(locked);
        // The stored record follows the result: it is cleared when nothing is owned and rewritten
        // with a new time when something is.
        if(!locked) clearStoredLicense();
        if(locked) storeLicenseCheck();
    }

    @Override
    public void handlePurchaseCanceled() {
        if(listener != null) listener.onLoaded(isAdFree());
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        if(e instanceof ItemAlreadyOwnedException) {
            // An already owned item counts as bought without a transaction.
            purchased = Boolean.TRUE;
            storeLicenseCheck();
        }
        boolean locked = isAdFree();
        if(listener != null) listener.onLoaded(locked);
    }

    @Override
    public void handleRestore(Transaction[] transactions) {
        for (Transaction t : transactions) {
            // Restores pass true, so no toast is shown.
            grantEntitlement(t, true);
        }
        boolean locked = isAdFree();
        if(listener != null) listener.onLoaded(locked);
        if(!locked) clearStoredLicense();
        if(locked) storeLicenseCheck();
    }

    @Override
    public void handleRestoreError(Throwable e) {
        boolean locked = isAdFree();
        if(listener != null) listener.onLoaded(locked);
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    @Override
	public boolean isSkippable() {
		return true;
	}

    @Override
	public boolean isMuted() {
		return isAdFree();
	}

    void grantEntitlement(Transaction transaction, boolean auto) {
        // Only a purchased transaction for one of the two known identifiers sets purchased, and
        // nothing here sets it back to false.
        if (transaction.isPurchased()) {
            if(transaction.getIdentifier().equals("unlock_modes")
                    || transaction.getIdentifier().equals("remove_delay")) {
                purchased = true;

                if(!auto) {
                    // The toast is posted through Gdx.app.postRunnable rather than shown straight
                    // from the billing callback.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Thank you for your purchase!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }
    }

}
