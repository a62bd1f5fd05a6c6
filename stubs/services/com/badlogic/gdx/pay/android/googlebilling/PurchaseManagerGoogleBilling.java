/*
 * Fakes the store. install records the observer and reports success at once. purchase succeeds
 * only for identifiers given to setOwned, and otherwise reports an error. restore hands back every
 * owned transaction.
 */
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for gdx-pay's Google Play Billing purchase manager (gdx-pay-android-googlebilling),
 * whose billing library is not available here. It answers "unpaid": a purchase fails and a
 * restore finds nothing. Only a test's own call to setOwned makes the store report an item bought.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {

    private PurchaseObserver observer;
    private final List<Transaction> owned = new ArrayList<>();

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    /** For tests only: the store reports this item as bought. */
    public void setOwned(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        owned.add(transaction);
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        for (Transaction transaction : owned) {
            if (transaction.getIdentifier().equals(identifier)) {
                observer.handlePurchase(transaction);
                return;
            }
        }
        observer.handlePurchaseError(new GdxPayException("Billing is not available"));
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(owned.toArray(new Transaction[0]));
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
