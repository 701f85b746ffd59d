// Stand-in for the Places autocomplete's mode (not served here).
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN }
