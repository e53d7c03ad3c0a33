/*
 * Declares the in-app billing helper: empty listener interfaces, disposal, activity-result
 * handling and a purchase-flow launch.
 */
package com.zalbenor.hittarget.util;

import android.app.Activity;
import android.content.Intent;

public class IabHelper
{
	public interface InventoryListener
	{
	}
	
	public interface PurchaseListener
	{
	}
	
	public interface ResultListener
	{
	}	

	
	public void dispose(){
		throw null;}
	
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		throw null;}
	
	
	/**
	 * Declares IabAsyncInProgressException as the checked failure for a purchase flow, so callers
	 * must catch or propagate it.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseListener pl, String extraData) throws IabAsyncInProgressException{
		throw null;}
	
	
	/**
	 * Checked exception with no fields or message of its own.
	 */
	public static class IabAsyncInProgressException extends Exception{}
}
