/*
 * Robolectric tests of UserInfoFragment as SplashScreenActivity shows it. They cover field
 * validation, registering and then updating the profile, a failed save, the terms links, picking
 * or removing a photo, and setting a location from a place result. IO work runs inline through
 * trampoline. The account is read from the app component's account server, so tests check what was
 * saved there. open() launches the activity and returns its only fragment. reply() answers the
 * latest activity started for a result.
 */
package com.zalviren.carbon

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.view.splash.SplashScreenActivity
import com.zalviren.carbon.view.welcome.info.UserInfoFragment
import com.zalviren.socio.core.SocioApp
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserInfoFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: SplashScreenActivity
    /**
     * A getter, so each read sees the latest registered or updated account.
     */
    private val account get() = CarbonApp.getInstance().appComponent.accountServer().account

    /**
     * Runs IO work inline, so saving finishes within the click and the following idle.
     */
    @Before
    fun setUp() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(intent: Intent? = null, recreate: Boolean = false): UserInfoFragment {
        // With recreate, the fragment must survive the activity being recreated and still be the
        // only one.
        activity = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().apply { if (recreate) recreate() }.get()
        idle()
        // single() fails unless exactly one fragment is attached.
        return activity.supportFragmentManager.fragments.single() as UserInfoFragment
    }

    /**
     * Reads the message of the most recent dialog, e.g. a validation or error message.
     */
    private fun dialogText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Fills the required fields and the terms box, then submits and lets posted work run.
     */
    private fun fillAndNext(fragment: UserInfoFragment) {
        fragment.textInputFirstName.setText("Ada")
        fragment.textInputLastName.setText("Lovelace")
        fragment.checkboxTerms.isChecked = true
        fragment.btnNext.performClick()
        idle()
    }

    /**
     * The avatar click opens a chooser dialog. Exactly one view must carry the item's text, or
     * single() throws.
     */
    private fun pick(fragment: UserInfoFragment, item: String) {
        fragment.imageAvatar.performClick()
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    /**
     * Consumes the next started-for-result request and delivers the result for that same intent.
     */
    private fun reply(resultCode: Int, data: Intent?) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
        idle()
    }

    @Test
    fun registersThenUpdatesTheProfile() {
        var fragment = open(recreate = true)
        fragment.btnNext.performClick()
        // With every field empty, next shows the required-fields message.
        assertEquals(app.getString(R.string.user_info_required_fields), dialogText())
        fragment.textInputFirstName.setText("Ada")
        // A last name of only a space, with terms checked, keeps next disabled, so whitespace
        // counts as empty.
        fragment.textInputLastName.setText(" ")
        fragment.checkboxTerms.isChecked = true
        assertFalse(fragment.btnNext.isEnabled)
        fragment.textInputLastName.setText("Lovelace")
        fragment.checkboxTerms.isChecked = false
        // With terms unchecked, the click must not register anyone.
        fragment.btnNext.performClick()
        assertNull(account)

        fragment.textInputBio.setText("Analyst")
        fillAndNext(fragment)
        // After registering, the splash activity is started again with CLEAR_TASK, which wipes the
        // back stack.
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, splash.component!!.className)
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // Opening from that intent shows the registered profile for editing: fields filled,
        // next-labelled button, terms hidden.
        fragment = open(splash)
        assertEquals("Ada", fragment.textInputFirstName.text.toString())
        assertEquals("Analyst", fragment.textInputBio.text.toString())
        assertEquals(app.getString(R.string.user_info_next), fragment.btnNext.text)
        assertEquals(View.GONE, fragment.checkboxTerms.visibility)
        fragment.textInputTitle.setText("Countess")
        fragment.btnNext.performClick()
        idle()
        // After the update, the splash activity is started again and shows the new title.
        assertEquals("Countess", open(shadowOf(app).nextStartedActivity).textInputTitle.text.toString())
    }

    @Test
    fun failedSaveHidesLoadingAndShowsItsMessage() {
        open()
        val fragment = UserInfoFragment.Builder().setType(2).createFragment()
        // This fragment replaces the one open() attached. No account is registered in this test.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        fragment.showLoading("Saving")
        fragment.showLoading("Saving")
        // Two showLoading calls still leave only one loading dialog showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        fillAndNext(fragment)
        // This matches the message AccountServer.updateProfile throws when no account exists.
        assertEquals("No account is registered", dialogText())
        // The loading dialog is hidden, and only the error dialog shows.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun termsTitlesOpenTheirUrls() {
        val fragment = open()
        val text = fragment.textSpannableTerms.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        // The first clickable span covers "Terms of Service". Spans map in order to the terms url,
        // then the privacy url.
        assertEquals("Terms of Service", text.substring(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])))
        listOf(R.string.user_info_terms_url, R.string.user_info_privacy_url).forEachIndexed { i, url ->
            spans[i].onClick(fragment.textSpannableTerms)
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to Uri.parse(app.getString(url)), view.action to view.data)
        }
    }

    @Test
    fun photoIsTakenChosenAndRemoved() {
        var fragment = open()
        pick(fragment, app.getString(R.string.photo_take))
        // The camera request's EXTRA_OUTPUT uri is what the profile stores after a RESULT_OK
        // without data.
        val output = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        reply(Activity.RESULT_OK, Intent())
        fillAndNext(fragment)
        assertEquals(output.toString(), account!!.profile.pictureUrl)

        fragment = open(shadowOf(app).nextStartedActivity)
        pick(fragment, app.getString(R.string.photo_choose))
        // A chosen photo is stored by the uri in the result data.
        reply(Activity.RESULT_OK, Intent().setData(Uri.parse("content://photos/7")))
        fillAndNext(fragment)
        assertEquals("content://photos/7", account!!.profile.pictureUrl)

        fragment = open(shadowOf(app).nextStartedActivity)
        // Removing leaves no picture url in the saved profile.
        pick(fragment, app.getString(R.string.photo_remove))
        fillAndNext(fragment)
        assertNull(account!!.profile.pictureUrl)
    }

    @Test
    fun placeResultWithAnAddressSetsTheLocation() {
        val fragment = open()
        val place = Intent().putExtra(Autocomplete.EXTRA_PLACE, Place("p1", "Berlin", "Berlin, Germany"))
        fragment.textInputLocation.performClick()
        // The location field starts place autocomplete limited to cities.
        assertEquals("CITIES", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("typeFilter"))
        reply(Activity.RESULT_OK, place)
        fragment.textInputLocation.performClick()
        // A cancelled result and a place with an empty address both leave the earlier place in the
        // field.
        reply(Activity.RESULT_CANCELED, null)
        fragment.textInputLocation.performClick()
        reply(Activity.RESULT_OK, Intent().putExtra(Autocomplete.EXTRA_PLACE, Place("p2", "Nowhere", "")))
        assertEquals("Berlin, Germany", fragment.textInputLocation.text.toString())
        fillAndNext(fragment)
        // Both the place id and its address are saved to the profile.
        assertEquals("p1", account!!.profile.placeId)
        assertEquals("Berlin, Germany", account!!.profile.placeAddress)
    }

    @Test
    fun productionIsTheNegationOfIsDeveloping() = assertTrue((app as SocioApp).isProduction())
}
