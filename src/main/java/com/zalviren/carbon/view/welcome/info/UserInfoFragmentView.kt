package com.zalviren.carbon.view.welcome.info

import com.drarerex.frame.view.fragment.BaseFragmentView
import com.zalviren.carbon.model.entity.Profile

/**
 * Screen callbacks for avatar, profile, loading and leaving for the splash screen.
 */
interface UserInfoFragmentView : BaseFragmentView {
    fun showAvatar(url: String?)

    fun showProfile(profile: Profile?)

    fun openSplashScreen()

    fun showLoading(progressMsg: String?)

    fun hideLoading()
}
