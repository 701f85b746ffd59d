// Stand-in for the Places API's place (not served here); only the members this app calls.
package com.google.android.libraries.places.api.model

import java.io.Serializable

class Place(val id: String?, val name: String?, val address: String?) : Serializable {
    enum class Field { ID, NAME, ADDRESS }
}

enum class TypeFilter { CITIES }
