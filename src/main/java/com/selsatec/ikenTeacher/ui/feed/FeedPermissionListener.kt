/*
 * Dexter listener for a multi-permission request that only logs when every requested permission is
 * granted and otherwise takes no action.
 */
package com.selsatec.ikenTeacher.ui.feed

import android.util.Log
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class FeedPermissionListener: MultiplePermissionsListener {
    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
        // check if all permissions are granted
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            Log.d("Permission granted", "Permission granted")
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?,
        token: PermissionToken
    ) {
        // Continues straight to the system prompt without showing the user any rationale.
        token.continuePermissionRequest();
    }

}
