// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// Its builders are the objects they build.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
	List<ProductDetailsParams> productDetailsParamsList;
	String obfuscatedAccountId;

	public static BillingFlowParams newBuilder()
	{
		return new BillingFlowParams();
	}

	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> p_List)
	{
		productDetailsParamsList = p_List;
		return this;
	}

	public BillingFlowParams setObfuscatedAccountId(String p_AccountId)
	{
		obfuscatedAccountId = p_AccountId;
		return this;
	}

	/**
	 * This build() checks nothing, where the library throws when no product details were given.
	 */
	public BillingFlowParams build()
	{
		return this;
	}

	public static final class ProductDetailsParams
	{
		ProductDetails productDetails;
		String offerToken;

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			private final ProductDetailsParams params = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails p_ProductDetails)
			{
				params.productDetails = p_ProductDetails;
				return this;
			}

			public Builder setOfferToken(String p_OfferToken)
			{
				params.offerToken = p_OfferToken;
				return this;
			}

			public ProductDetailsParams build()
			{
				return params;
			}
		}
	}
}
