/*
 * Inflates a ViewBinding with the given factory in onCreate, sets its root as the content view,
 * and drops the binding in onDestroy.
 */
package com.torvotra.pingplacepicker.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<T : ViewBinding>(private val inflate: (LayoutInflater) -> T) :
    AppCompatActivity() {

    private var binding: T? = null
    fun getBinding(): T {
        // Throws if called before onCreate has inflated the binding or after onDestroy has cleared
        // it.
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate.invoke(layoutInflater)
        setContentView(getBinding().root)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.binding = null
    }

}
