/*
 * Static helpers for short toasts and for choosing the error message shown for a Request result
 * code.
 */
package com.dorsatix.velneria.helper;

import android.content.Context;
import android.widget.Toast;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.core.Request;

public class ToastHelper {

	public static void showToast(Context ctx, String str){
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(Context ctx, int r){
		Toast.makeText(ctx, r, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Network and server codes get their own message, and any other code falls back to the
	 * unknown-error text; isUpdate picks the update_ variant of each.
	 */
	public static int getStringRes(int request, boolean isUpdate) {
		int result;
		switch (request) {
		case Request.PROTOCOL_ERROR_CONNECTION:
			if (isUpdate) {
				result = R.string.update_error_network_unreachable;
			} else {
				result = R.string.error_network_unreachable;
			}
			break;
		case Request.PROTOCOL_ERROR_SERVER:
			if (isUpdate) {
				result = R.string.update_error_update_server;
			} else {
				result = R.string.error_update_server;
			}
			break;
		default:
			if (isUpdate) {
				result = R.string.update_error_unknown;
			} else {
				result = R.string.error_unknown;
			}
			break;
		}
		return result;
	}
	
	/**
	 * Uses the non-update messages.
	 */
	public static void showRequestError(Context ctx,  int request) {
		ToastHelper.showToast(ctx, getStringRes(request, false));
	}

}
