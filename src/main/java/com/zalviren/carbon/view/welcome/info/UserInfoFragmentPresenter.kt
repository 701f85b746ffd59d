/*
 * Presenter for the user info screen. Attaching shows the registered account's profile; saving
 * runs the blocking account call on an IO thread, then hides loading and opens the splash screen
 * or shows the error. Photo requests start from the tracked current activity; results come back
 * through BaseActivity's forwarding and must reach onActivityResult.
 */
package com.zalviren.carbon.view.welcome.info

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.drarerex.frame.core.FrameApp
import com.drarerex.frame.view.fragment.BaseFragmentPresenter
import com.zalviren.carbon.api.AccountServer
import com.zalviren.carbon.model.entity.Profile
import com.zalviren.carbon.model.entity.ProviderInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

class UserInfoFragmentPresenter(private val accountServer: AccountServer) :
    BaseFragmentPresenter<UserInfoFragmentView>() {

    /**
     * Set by takePhoto and read when the camera result arrives; held only in memory.
     */
    private var photoUri: Uri? = null

    /** Once an account is registered, the screen shows its profile. */
    override fun reload() {
        // Without an account the screen keeps whatever it shows.
        accountServer.account?.let { view?.showProfile(it.profile) }
    }

    fun register(profile: Profile, providerInfo: ProviderInfo) = save { accountServer.register(profile, providerInfo) }

    fun updateProfile(profile: Profile) = save { accountServer.updateProfile(profile) }

    private fun save(request: () -> AccountServer.Account) {
        view?.showLoading(null)
        // Added to the disposables so detaching cancels it and no callback reaches a detached
        // view.
        addDisposable(Single.fromCallable(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.hideLoading()
                view?.openSplashScreen()
            }, {
                view?.hideLoading()
                // The message may be null; BaseFragment shows it as empty.
                view?.showMessage(it.message)
            }))
    }

    /** The camera writes the photo to a cache file, which the result then shows. */
    fun takePhoto() {
        // With no tracked activity, nothing happens.
        val activity = FrameApp.getInstance().getActivityTracker().getCurrentActivity() ?: return
        // The timestamp gives each capture its own file in the cache dir.
        val file = File(activity.cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
        // getUriForFile needs a FileProvider with this authority covering the cache dir; otherwise
        // it throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        // The grant lets the camera app write to the content URI.
        startForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_TAKE_PHOTO)
    }

    /**
     * The picked image's URI comes back in the result intent's data.
     */
    fun choosePhoto() = startForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CHOOSE_PHOTO)

    fun removePhoto() {
        // Only clears the shown avatar; nothing is saved until register or updateProfile.
        view?.showAvatar(null)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled requests keep the current avatar.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The camera result may carry no data, so the stored URI is used.
            REQUEST_TAKE_PHOTO -> view?.showAvatar(photoUri?.toString())
            REQUEST_CHOOSE_PHOTO -> view?.showAvatar(data?.data?.toString())
        }
    }

    @Suppress("DEPRECATION")
    private fun startForResult(intent: Intent, requestCode: Int) {
        // Results go to that activity's onActivityResult, not the fragment's.
        FrameApp.getInstance().getActivityTracker().getCurrentActivity()?.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val REQUEST_TAKE_PHOTO = 7101
        const val REQUEST_CHOOSE_PHOTO = 7102
    }
}
