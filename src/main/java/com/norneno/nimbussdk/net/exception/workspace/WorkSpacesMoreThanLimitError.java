package com.norneno.nimbussdk.net.exception.workspace;

/**
 * The account has as many workspaces as its plan allows.
 */
public class WorkSpacesMoreThanLimitError extends RuntimeException {

    private boolean hasPremium;
    private boolean premiumActive;

    public WorkSpacesMoreThanLimitError(boolean hasPremium) {
        this(hasPremium, hasPremium);
    }

    /**
     * @param hasPremium    the account's premium as last reported by the service
     * @param premiumActive the premium state the caller acted on
     */
    public WorkSpacesMoreThanLimitError(boolean hasPremium, boolean premiumActive) {
        this.hasPremium = hasPremium;
        this.premiumActive = premiumActive;
    }

    public boolean getHasPremium() {
        return hasPremium;
    }

    public boolean isPremiumActive() {
        return premiumActive;
    }
}
