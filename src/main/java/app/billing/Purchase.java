package app.billing;

/**
 * Holds a purchase token.
 */
public final class Purchase {
    private String purchaseToken;

    /**
     * Package-private; instances come only from the Builder.
     */
    Purchase() {
    }

    /** {@code Purchase} builder class. */
    public static final class Builder {
        private String purchaseToken;

        Builder() {
        }

        /** Constructs a new instance of {@code Purchase}. */
        public Purchase build() {
            // A built Purchase always has a non-null token. Only null is rejected, so an empty
            // string passes.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            Purchase purchase = new Purchase();
            Purchase.setPurchaseToken(purchase, purchaseToken);
            return purchase;
        }

        /**
         * Sets the purchase token.
         *
         * @param purchaseToken the purchase token.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }

    /** Creates a new {@code Purchase} builder instance. */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private setter used by build(); Purchase has no public setter.
     */
    static void setPurchaseToken(Purchase purchase, String purchaseToken) {
        purchase.purchaseToken = purchaseToken;
    }




    /**
     * Returns the purchase token.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
