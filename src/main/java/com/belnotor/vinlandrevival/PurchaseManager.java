/*
 * Wraps the Android in-app billing service (version 3 API) for one-time "inapp" products. A
 * ServiceConnection stores the bound service in mBillingService, and every other method calls
 * through that field, so the binding must have connected first. PurchaseInApp checks the product's
 * details and then launches the buy flow through FullscreenActivity.mSingleton with request code
 * RESULT_CODE. ReceivePurchaseWithIntent reads a purchase from a result Intent, and
 * ProcessNonconsumedTransactions reads purchases the account still owns; both hand them to
 * NativeEngine.onPurchaseReceive, and failures go to NativeEngine.onPurchaseCancel. The price and
 * currency getters query product details through GetFullInappResponse.
 */
package com.belnotor.vinlandrevival;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager
{
	/**
	 * API version passed as the first argument of every billing service call below.
	 */
	public final int BILLING_VERSION = 3;
	
	/**
	 * Null until onServiceConnected runs and null again after a disconnect; the billing methods
	 * dereference it without a check, so callers must wait for the connection.
	 */
	IInAppBillingService mBillingService;
	/**
	 * Created in the constructor; its two callbacks are the only code that assigns
	 * mBillingService.
	 */
	ServiceConnection mServiceConnection;
	
	/**
	 * Order id of the most recent successful purchase result, set only by
	 * ReceivePurchaseWithIntent; restored purchases leave it unchanged.
	 */
	public String lastOrderID;
	
	/**
	 * Request code given to startIntentSenderForResult, so the matching activity result can be
	 * told apart from other results.
	 */
	public final int RESULT_CODE = 5001;
	
	PurchaseManager()
	{
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mBillingService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, 
					IBinder service) {
				// Turns the raw binder into the billing interface proxy.
				mBillingService = IInAppBillingService.Stub.asInterface(service);
			}
		};
	}
	/**
	 * Passes a null continuation token, so only the first page of owned "inapp" items is read;
	 * each item is reported with the restored flag set to true.
	 */
	void ProcessNonconsumedTransactions()
	{
		Bundle ownedItems = null;
		try {
			ownedItems = mBillingService.getPurchases(BILLING_VERSION, FullscreenActivity.mSingleton.getPackageName(), "inapp", null);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		// A RemoteException leaves ownedItems null, so nothing is reported.
		if (ownedItems == null)
			return;
		// 0 is the billing API's success code; any other code skips reporting silently.
		int response = ownedItems.getInt("RESPONSE_CODE");
		
		if (response == 0) {
			ArrayList<String> ownedSkus =
			   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String>  purchaseDataList =
			   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String>  signatureList =
			   ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The three lists run in parallel: index i in each list describes the same purchase,
			// so the SKU and the signature are taken at that same index.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
			   String purchaseData = purchaseDataList.get(i);
			   JSONObject jo;
			try {
				jo = new JSONObject(purchaseData);
				String purchaseToken = jo.getString("purchaseToken");
			      String developerPayload = jo.getString("developerPayload");
			      String sku = null;
			      // A missing SKU list yields a null sku instead of an exception.
			      if (ownedSkus != null) sku = ownedSkus.get(i);
			      NativeEngine.onPurchaseReceive(purchaseToken, sku, developerPayload,purchaseData,signatureList.get(i), true);
			} catch (JSONException e) {
				// An unparseable entry is skipped, and the loop goes on with the next purchase.
				e.printStackTrace();
			}
			}
		}
	}
	/**
	 * Confirms the SKU through getSkuDetails, then asks for a buy intent that carries
	 * developerPayload and launches it; each failure branch reports NativeEngine.onPurchaseCancel.
	 */
	void PurchaseInApp(String inappSKU, String developerPayload)
	{
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(inappSKU);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		try {
			Bundle skuDetails = mBillingService.getSkuDetails(BILLING_VERSION, FullscreenActivity.mSingleton.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
			   ArrayList<String> responseList
			      = skuDetails.getStringArrayList("DETAILS_LIST");
			   // An empty details list ends the attempt as a cancel.
			   if(responseList.size() == 0)
			   {
				   NativeEngine.onPurchaseCancel();
				   return;
			   }
			   boolean wasFound = false;
			   for (String thisResponse : responseList) {
			      JSONObject object = new JSONObject(thisResponse);
			      String sku = object.getString("productId");
			      String price = object.getString("price");
			      // Only an exact productId match starts the buy flow; for example, a query for
			      // "gold" would ignore a returned "gold_pack".
			      if (sku.equals(inappSKU))
			      {
			    	  wasFound = true;
			    	  System.out.println("price " + price);
			    	  // Start purchase flow (this brings up the Google Play UI).
			    	  Bundle buyIntentBundle = mBillingService.getBuyIntent(BILLING_VERSION, FullscreenActivity.mSingleton.getPackageName(), sku, "inapp", developerPayload);
			    	  System.out.println("Response " + buyIntentBundle.getByte("RESPONSE_CODE"));
			    	  PendingIntent pendingIntent = 
			    			  (PendingIntent) buyIntentBundle.get("BUY_INTENT");
			    	  // Without a pending intent, this match is reported as a cancel and the loop
			    	  // moves on; wasFound stays true.
			    	  if (pendingIntent == null) { NativeEngine.onPurchaseCancel();continue;}

			    	  // Result will be delivered through onActivityResult().
			    	  FullscreenActivity.mSingleton.startIntentSenderForResult(pendingIntent.getIntentSender(),  RESULT_CODE, new Intent(), 
			    			  0, 0, 0);	
			      }
			   }
			   // Reached when no returned entry had the requested productId.
			   if( wasFound==false)
				   NativeEngine.onPurchaseCancel();
			}
			else
			{
				NativeEngine.onPurchaseCancel();
			}
		} catch (RemoteException e) {
			// Each failure type reports a cancel before it logs the stack trace.
			NativeEngine.onPurchaseCancel();
			e.printStackTrace();
		} catch (JSONException e) {
			NativeEngine.onPurchaseCancel();
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			NativeEngine.onPurchaseCancel();
			e.printStackTrace();
		}
		
	}
	void ConsumePurchase(String purchaseToken)
	{
		try {
			mBillingService.consumePurchase(BILLING_VERSION, FullscreenActivity.mSingleton.getPackageName(), purchaseToken);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * On RESULT_OK, parses INAPP_PURCHASE_DATA for the product, token and payload and reports the
	 * purchase with the restored flag set to false; any other result code, or a parse failure,
	 * reports a cancel.
	 */
	void ReceivePurchaseWithIntent(Intent data, int resultCode)
	{
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		      if (resultCode == Activity.RESULT_OK) {
		          // parse a JSON-encoded string, purchaseData
		    	  JSONObject jo;
				try {
					jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
				      String purchaseToken = jo.getString("purchaseToken");
				      String developerPayload = jo.getString("developerPayload");
				      
				      Log.e("sku", sku);
				      Log.e("developerPayload", developerPayload);
				      Log.e("dataSignature", dataSignature);
				      // Assigned only after the fields above have parsed, so a JSONException keeps
				      // the previous order id.
				      lastOrderID = jo.getString("orderId");
				      NativeEngine.onPurchaseReceive(purchaseToken,sku,developerPayload,purchaseData,dataSignature, false);
				} catch (JSONException e) {
					NativeEngine.onPurchaseCancel();
					System.out.println("Failed to parse purchase data.");
					e.printStackTrace();
				}
		      } else {
		    	  NativeEngine.onPurchaseCancel();
		    	  Log.e("Purcahse", "Something going wrong");
		      }
	}
	/**
	 * Returns the first DETAILS_LIST entry whose productId contains inAppName, so "coins" also
	 * matches "coins_big". Returns null on a remote error, a non-zero response, no match, or the
	 * first malformed entry.
	 */
	private JSONObject GetFullInappResponse(String inAppName)
	{
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(inAppName);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails;
		try {
			skuDetails = mBillingService.getSkuDetails(BILLING_VERSION, FullscreenActivity.mSingleton.getPackageName(), "inapp", querySkus);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			return null;
		}
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
		   ArrayList<String> responseList
		      = skuDetails.getStringArrayList("DETAILS_LIST");

		   for (String thisResponse : responseList) {
		      JSONObject object;
			try {
				object = new JSONObject(thisResponse);
				String sku = object.getString("productId");
			      if (sku.contains(inAppName))
			    	  return object;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		     
			}
		}
		return null;
	}
	/**
	 * A comma is read as the decimal point, so "4,99" becomes 4.99f; an empty string, from a
	 * failed lookup or a price that starts with a symbol, gives 0.
	 */
	public float getInAppPriceFloat(String inAppName)
	{
		String price = getInAppPriceStringWithoutDeco(inAppName);
		if(price.length() == 0)
			return 0;
		else 
		return Float.parseFloat(price.replace(',', '.'));
	}
	/**
	 * Characters kept by getInAppPriceStringWithoutDeco: the digits plus both decimal separators.
	 */
	final String nums = "0123456789.,";
	/**
	 * Cuts the price text before its first character outside nums, so "12,50 €" gives "12,50" and
	 * "$0.99" gives "" because the symbol comes first; it is also empty on any lookup or parse
	 * failure.
	 */
	public String getInAppPriceStringWithoutDeco(String inAppName)
	{
		String rez = "";
		JSONObject object = GetFullInappResponse(inAppName);
		if(object == null)
			return rez;
		try {
		      rez = object.getString("price");
		      
		      // cut the price at the first character that is not a digit or separator
		      for(int i = 0; i < rez.length();i++)
		      {
		    	  if(nums.indexOf(rez.charAt(i))<0)
		    	  {
		    		  rez = rez.substring(0, i);
		    		  // Setting i to the new length ends the loop right after the cut.
		    		  i = rez.length();
		    	  }
		      }
		} catch (JSONException e) {
			e.printStackTrace();
			rez = "";
		}
		return rez;
	}
	/**
	 * Returns the product's price_currency_code field, or an empty string when the lookup or the
	 * field read fails.
	 */
	public String getInAppCurrensyCode(String inAppName)
	{
		String rez = "";
		JSONObject object = GetFullInappResponse(inAppName);
		if(object == null)
			return rez;
		try {
			rez = object.getString("price_currency_code");
		} catch (JSONException e) {
			e.printStackTrace();
			rez = "";
		}
		return rez;
	}
}
