/*
 * Chooses the welcome mode from whether an account exists and places the user info fragment as the
 * whole content.
 */
package com.zalviren.carbon.view.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.drarerex.frame.view.activity.BaseActivity
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.provider.SignInProvider
import com.zalviren.carbon.view.welcome.info.UserInfoFragment

/**
 * The launcher: the welcome user-info step, registering the signed-in account, or updating its profile
 * once the account is registered.
 */
class SplashScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the FragmentManager restores the fragment, and
        // adding again would duplicate it.
        if (savedInstanceState == null) {
            val builder = UserInfoFragment.Builder()
            // No account means not yet registered, so the signed-in provider's info is passed for
            // registration.
            if (CarbonApp.getInstance().appComponent.accountServer().account == null) {
                builder.setType(MODE_REGISTER).setProviderInfo(SignInProvider.getSignedInProvider())
            } else {
                builder.setType(MODE_UPDATE_PROFILE)
            }
            // Placed in android.R.id.content, so the activity needs no layout.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, builder.createFragment()).commit()
        }
    }

    class Builder {
        private var clearTask = false

        fun setClearTask(clearTask: Boolean) = apply { this.clearTask = clearTask }

        fun start(context: Context?) {
            // A null context starts nothing.
            val intent = Intent(context ?: return, SplashScreenActivity::class.java)
            // NEW_TASK with CLEAR_TASK finishes the task's other activities, leaving this one
            // alone.
            if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    private companion object {
        const val MODE_REGISTER = 1
        const val MODE_UPDATE_PROFILE = 2
    }
}
