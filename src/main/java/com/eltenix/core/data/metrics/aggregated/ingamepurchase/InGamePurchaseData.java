/*
 * Read-only record of one in-game purchase. The constructor stores the identifier, type, amount,
 * price and currency exactly as given and stamps the object with the current SystemUtils time.
 * After construction only getters expose the values.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.utils.SystemUtils;

import java.io.Serializable;

public class InGamePurchaseData implements Serializable {
	private String purchaseId;
	private String purchaseType;
	private int purchaseAmount;
	private float purchasePrice;
	private String purchasePriceCurrency;
	private long timestamp;

	public InGamePurchaseData(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice,
			String purchasePriceCurrency) {
		this.purchaseId = purchaseId;
		this.purchaseType = purchaseType;
		this.purchaseAmount = purchaseAmount;
		this.purchasePrice = purchasePrice;
		this.purchasePriceCurrency = purchasePriceCurrency;
		// The timestamp is taken here rather than passed in, so it marks when this object was
		// created and callers cannot set it.
		this.timestamp = SystemUtils.currentTimestamp();
	}

	public int getPurchaseAmount() {
		return purchaseAmount;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public String getPurchasePriceCurrency() {
		return purchasePriceCurrency;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
