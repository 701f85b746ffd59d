// Stand-in for the Places autocomplete (its service is not rebuilt here): the request intent names the
// mode, fields and type filter, and the result intent carries the picked place.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    const val ACTION = "com.google.android.libraries.places.AUTOCOMPLETE"
    const val EXTRA_PLACE = "place"

    fun getPlaceFromIntent(intent: Intent): Place = intent.getSerializableExtra(EXTRA_PLACE) as Place

    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        private var typeFilter: TypeFilter? = null

        fun setTypeFilter(typeFilter: TypeFilter) = apply { this.typeFilter = typeFilter }

        fun build(context: Context): Intent = Intent(ACTION).setPackage(context.packageName)
            .putExtra("mode", mode.name).putExtra("fields", fields.map { it.name }.toTypedArray())
            .putExtra("typeFilter", typeFilter?.name)
    }
}
