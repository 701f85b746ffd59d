/*
 * Starts Places Autocomplete from an activity with its own request code and reads the picked Place
 * from the result. The result reaches the activity, so BaseActivity forwards it to fragments,
 * which pass it to getPlace.
 */
package com.drarerex.frame.provider.helper

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete

object PlacesHelper {
    /**
     * Must differ from every other request code, since each fragment receives every result.
     */
    const val AUTOCOMPLETE_REQUEST_CODE = 7103

    fun isAutocompleteRequest(requestCode: Int): Boolean = requestCode == AUTOCOMPLETE_REQUEST_CODE

    /** The picked place, or null when the autocomplete was cancelled or failed. */
    fun getPlace(requestCode: Int, resultCode: Int, data: Intent): Place? =
        if (isAutocompleteRequest(requestCode) && resultCode == Activity.RESULT_OK) Autocomplete.getPlaceFromIntent(data) else null

    @Suppress("DEPRECATION")
    fun startAutocomplete(activity: FragmentActivity, builder: Autocomplete.IntentBuilder) {
        // Started from the activity, so the result arrives in the activity's onActivityResult.
        activity.startActivityForResult(builder.build(activity), AUTOCOMPLETE_REQUEST_CODE)
    }
}
