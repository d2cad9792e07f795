// Stand-in for the in-app billing helper's Purchase (billing services are not rebuilt here).
package com.jalneto.upgrade;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
