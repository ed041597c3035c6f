/*
 * Checks and requests Android runtime permissions for two groups chosen by an int type, and builds
 * the text that tells users where to grant them. The type value also serves as the request code
 * passed to the permission request, so the caller's result callback gets 1 or 2 back and can match
 * it to the group. Any other type is ignored: checkPermission returns false, the request methods
 * do nothing and the message gets no group suffix.
 */
package com.dorsanex.subscription;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorsanex.R;

// request types: 1 = external storage, 2 = phone state
public class PermissionManager {
	
	/**
	 * Both permissions are requested together for type 1, while checkPermission tests only
	 * WRITE_EXTERNAL_STORAGE.
	 */
	static private String[] storagePermissions = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	
	static private String[] phonePermissions = {
		Manifest.permission.READ_PHONE_STATE
    };
	
	static public boolean checkPermission(int requestType, Activity activity) {
		String permission;
		if (requestType == 1) {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		} else if (requestType == 2) {
			permission = Manifest.permission.READ_PHONE_STATE;
		} else {
			return false;
		}
		int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			Log.d("PermissionManager", "checkPermission " + permission + ": FALSE");
			return false;
		}
		Log.d("PermissionManager", "checkPermission " + permission + ": TRUE");
		return true;
	}	
	
	static public void requestPermission(int requestType, Activity activity) {
		if (requestType == 1) {
			Log.d("PermissionManager", "REQUEST_EXTERNAL_STORAGE");
            ActivityCompat.requestPermissions(
            		activity, 
            		storagePermissions, 
            		1);
        } else if (requestType == 2) {
        	Log.d("PermissionManager", "REQUEST_PHONE_STATE");
            ActivityCompat.requestPermissions(
            		activity, 
            		phonePermissions, 
            		2);
        }
	}
	
	/**
	 * In this variant the result goes to the fragment's onRequestPermissionsResult instead of the
	 * activity's, with the same request codes.
	 */
	static public void requestPermission(int requestType, Fragment fragment) {
		if (requestType == 1) {
			Log.d("PermissionManager", "REQUEST_EXTERNAL_STORAGE");
			fragment.requestPermissions(
            		storagePermissions, 
            		1);
		} else if (requestType == 2) {
        	Log.d("PermissionManager", "REQUEST_PHONE_STATE");
        	fragment.requestPermissions( 
            		phonePermissions, 
            		2);
		}
	}
	
	static public String getPermissionMessage(int requestType, Activity activity) {
		// Fixed English text, with only the app name taken from resources.
		String message = "Please check permissions in your phone Settings->Applications->" + activity.getString(com.dorsanex.R.string.app_name);
		if (requestType == 1) {
			message += ": " + "Storage";
        } else if (requestType == 2) {
        	message += ": " + "Phone";
        }
		return message;
	}
	
	/**
	 * Builds the same text as the Activity overload; an Activity argument resolves to that more
	 * specific overload, and other Contexts, such as a service, land here.
	 */
	static public String getPermissionMessage(int requestType, Context context) {
		String message = "Please check permissions in your phone Settings->Applications->" + context.getString(com.dorsanex.R.string.app_name);
		if (requestType == 1) {
			message += ": " + "Storage";
        } else if (requestType == 2) {
        	message += ": " + "Phone";
        }
		return message;
	}
	
	
	
}
