package app.billing;

/**
 * Holds the type of a product.
 */
public final class Product {
  private final String productType;

  /**
   * Copies the type at construction, so later builder changes don't affect a built Product.
   */
  Product(Builder builder) {
    productType = Builder.getProductType(builder);
  }

  /**
   * Returns type of the product.
   */
  public final String getProductType() {
    return productType;
  }


  /**
   * Creates a new builder for {@link Product}.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Builder for {@link Product}.
   */
  public static class Builder {
    private String productType;

    Builder() {}

    static String getProductType(Builder builder) {
      return builder.productType;
    }

    /**
     * The type of the product.
     *
     * @param type product type.
     * @return object for chaining.
     */
    public Builder setProductType(String type) {
      this.productType = type;
      return this;
    }

    
    /**
     * Builds a {@link Product}.
     */
    public Product build() {
      // Only null is rejected; any non-null string, including an empty one, is accepted.
      if (productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      }
      return new Product(this);
    }
  }
}
