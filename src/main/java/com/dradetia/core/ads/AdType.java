/*
 * Maps each ad type to the integer code stored in the ad Type column, and makes the view for a
 * type.
 */
package com.dradetia.core.ads;

public enum AdType {

    ANY         (0),
    BANNER_BOTTOM  (1),
    INTERSTITIAL(2),
    BANNER_LEFT (3),
    LIST_ITEM   (4);

    private int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over the constants; an unknown code such as 7 gives null.
     */
    public static AdType fromValue(int value) {

        for(int i = 0; i < values().length; i++) {
            if(values()[i].getValue() == value) {
                return values()[i];
            }
        }

        return null;

    }

    protected static AdView createView(AdType adType) {

        switch(adType) {
            case BANNER_BOTTOM:
                return new BannerAd();
            case INTERSTITIAL:
                return new InterstitialAd();
            // ANY, BANNER_LEFT and LIST_ITEM get no view here, so fromCursor yields no ad.
            default:
                return null;
        }
    }
}
