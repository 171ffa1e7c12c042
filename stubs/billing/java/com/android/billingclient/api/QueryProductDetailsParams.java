// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// Its builders are the objects they build.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
	List<Product> productList;

	public static QueryProductDetailsParams newBuilder()
	{
		return new QueryProductDetailsParams();
	}

	public QueryProductDetailsParams setProductList(List<Product> p_ProductList)
	{
		productList = p_ProductList;
		return this;
	}

	/**
	 * This build() checks nothing, where the library throws on an empty list or on products of
	 * mixed types.
	 */
	public QueryProductDetailsParams build()
	{
		return this;
	}

	public static final class Product
	{
		String productId;
		String productType;

		public static Product newBuilder()
		{
			return new Product();
		}

		public Product setProductId(String p_ProductId)
		{
			productId = p_ProductId;
			return this;
		}

		public Product setProductType(String p_ProductType)
		{
			productType = p_ProductType;
			return this;
		}

		public Product build()
		{
			return this;
		}
	}
}
