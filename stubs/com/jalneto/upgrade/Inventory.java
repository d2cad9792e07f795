// Stand-in for the in-app billing helper's Inventory (billing services are not rebuilt here):
// the purchases the store reports as owned.
package com.jalneto.upgrade;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }
}
