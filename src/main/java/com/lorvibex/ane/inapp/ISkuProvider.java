/*
 * Cached lookup of product details by id, plus asynchronous fetching of them as an id-keyed map.
 */
package com.lorvibex.ane.inapp;

import com.android.billingclient.api.ProductDetails;
import com.lorvibex.ane.utils.IAction;

import java.util.HashMap;
import java.util.List;

public interface ISkuProvider {
	ProductDetails get_sku(String id);

	void query_sku_async(List<String> list, IAction<HashMap<String, ProductDetails>> action);
}
