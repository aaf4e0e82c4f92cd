// Stand-in for the Google Play Store's billing service. It answers as for an unpaid user: nothing
// owned, no product details, no buy intent (billing unavailable), nothing to consume. Only a
// test's own addProduct/addOwnedPurchase call gives it a product or an owned purchase.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub
{
	private static final String TAG = "PlayStoreBillingStandIn";
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** sku -> product details JSON */
	private final Map<String, String> products = new LinkedHashMap<String, String>();
	/** each owned purchase as {sku, purchaseData, signature} */
	private final ArrayList<String[]> owned = new ArrayList<String[]>();

	/** Test only: makes getSkuDetails list this product. */
	public synchronized void addProduct(String sku, String price, String currencyCode) {
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("type", "inapp");
			o.put("price", price);
			o.put("price_currency_code", currencyCode);
			products.put(sku, o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Test only: makes getPurchases list this purchase until it is consumed. */
	public synchronized void addOwnedPurchase(String sku, String purchaseData, String signature) {
		owned.add(new String[] { sku, purchaseData, signature });
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] p : owned) {
			skus.add(p[0]);
			data.add(p[1]);
			signatures.add(p[2]);
		}
		Log.i(TAG, "getPurchases(" + apiVersion + ", " + packageName + ", " + type + ") -> " + skus);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : asked) {
			if (products.containsKey(sku))
				details.add(products.get(sku));
		}
		Log.i(TAG, "getSkuDetails(" + apiVersion + ", " + packageName + ", " + type + ", " + asked + ") -> " + details);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// No Play Store purchase screen here: billing is unavailable and no BUY_INTENT is given.
		Log.i(TAG, "getBuyIntent(" + apiVersion + ", " + packageName + ", " + sku + ", " + type + ", " + developerPayload + ") -> " + RESULT_BILLING_UNAVAILABLE);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int result = RESULT_ITEM_NOT_OWNED;
		for (Iterator<String[]> it = owned.iterator(); it.hasNext();) {
			String token;
			try {
				token = new JSONObject(it.next()[1]).optString("purchaseToken", null);
			} catch (JSONException e) {
				continue;
			}
			if (token != null && token.equals(purchaseToken)) {
				it.remove();
				result = RESULT_OK;
				break;
			}
		}
		Log.i(TAG, "consumePurchase(" + apiVersion + ", " + packageName + ", " + purchaseToken + ") -> " + result);
		return result;
	}
}
