/*
 * Collects a user's name, location, job title, company, bio and avatar, then either registers a
 * new account or updates an existing profile, depending on the "mode" argument. The Builder stores
 * mode and providerInfo in the fragment arguments, and setupViews reads mode to decide whether the
 * terms checkbox and its linked disclaimer are shown. validateInput enables Next only for
 * non-blank first and last names, plus a ticked checkbox in mode 1. Location comes back from place
 * autocomplete through onActivityResult, and the avatar URL arrives through showAvatar.
 * saveProfile copies both, kept in fields, into a Profile together with the typed text.
 */
package com.zalviren.carbon.view.welcome.info

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.dagger.controller.welcome.DaggerWelcomeControllerComponent
import com.zalviren.carbon.dagger.controller.welcome.WelcomeControllerModule
import com.zalviren.carbon.model.entity.Profile
import com.zalviren.carbon.model.entity.ProviderInfo
import com.zalviren.carbon.view.splash.SplashScreenActivity
import com.bumptech.glide.request.RequestOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.textfield.TextInputEditText
import com.drarerex.frame.extension.gone
import com.drarerex.frame.provider.builder.BottomSheetBuilder
import com.drarerex.frame.provider.helper.FrameLinkMovementMethod
import com.drarerex.frame.provider.helper.PlacesHelper
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.drarerex.frame.provider.utils.KeyboardUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.dialog.FrameProgressDialog
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import io.intercom.android.sdk.utilities.SimpleTextWatcher
import javax.inject.Inject

/**
 * Acts as the view for UserInfoFragmentPresenter, which receives register, update and photo
 * requests and calls back through the overridden view methods below.
 */
class UserInfoFragment : BaseToolbarFragment<UserInfoFragmentView, UserInfoFragmentPresenter>(),
    UserInfoFragmentView {
    @BindView(R.id.btnNext)
    lateinit var btnNext: Button

    @BindView(R.id.imageAvatar)
    lateinit var imageAvatar: ImageView

    @BindView(R.id.textInputFirstName)
    lateinit var textInputFirstName: TextInputEditText

    @BindView(R.id.textInputLastName)
    lateinit var textInputLastName: TextInputEditText

    @BindView(R.id.textInputLocation)
    lateinit var textInputLocation: TextInputEditText

    @BindView(R.id.textInputTitle)
    lateinit var textInputTitle: TextInputEditText

    @BindView(R.id.textInputCompany)
    lateinit var textInputCompany: TextInputEditText

    @BindView(R.id.textInputBio)
    lateinit var textInputBio: TextInputEditText

    @BindView(R.id.checkboxTerms)
    lateinit var checkboxTerms: CheckBox

    @BindView(R.id.textSpannableTerms)
    lateinit var textSpannableTerms: TextView

    @BindView(R.id.multiStateFrameLayoutUserInfo)
    lateinit var multiStateFrameLayoutUserInfo: MultiStateFrameLayout

    @Inject
    lateinit var presenterUserInfo: UserInfoFragmentPresenter

    @Inject
    lateinit var openUriProvider: OpenUriProvider

    /**
     * Read from the arguments on every access, and null when there are no arguments. Only the
     * value 1 selects the registration path; any other value, including null, takes the update
     * path.
     */
    private val mode: Int? get() = arguments?.getSerializable("mode") as Int?
    private val providerInfo: ProviderInfo? get() = arguments?.getSerializable("providerInfo") as ProviderInfo?

    private var pictureUrl: String? = null
    /**
     * Set together with placeAddress, either from a loaded profile or from an autocomplete result
     * whose address is non-empty. Stays null if neither happens.
     */
    private var placeId: String? = null
    private var placeAddress: String? = null
    /**
     * Holds at most one dialog, because showLoading dismisses the previous one before creating
     * another.
     */
    private var progressDialog: FrameProgressDialog? = null

    override val layoutResId: Int = R.layout.fragment_user_info
    override fun getFragment(): UserInfoFragment = this

    override val multiStateLayout: MultiStateFrameLayout
        get() = multiStateFrameLayoutUserInfo

    override val toolbarSubtitle: String
        get() = ""

    /**
     * After the base reload, calls reload() so the screen's content is requested again.
     */
    override fun onReload() {
        super.onReload()
        reload()
    }

    /**
     * Returns the instance Dagger put into presenterUserInfo. Reading that lateinit field before
     * injectDependencies has run throws UninitializedPropertyAccessException.
     */
    override fun createPresenter(): UserInfoFragmentPresenter = presenterUserInfo

    override fun onRefreshRequested() = onReload()

    override fun injectDependencies() {
        DaggerWelcomeControllerComponent.builder()
            .appComponent(CarbonApp.getInstance().appComponent)
            .welcomeControllerModule(WelcomeControllerModule())
            .build()
            .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // In mode 1 the terms text and checkbox listener are wired, and the button is labelled to
        // show that tapping it accepts the terms.
        val textNext = if (mode == 1) {
            bindTermsCheckbox()
            ResourceHelper.getStringById(R.string.user_info_accept_and_next)
        } else {
            checkboxTerms.gone()
            textSpannableTerms.gone()
            // Runs once here so that Next starts out enabled or disabled to match the current name
            // fields, before the user types anything.
            validateInput()
            ResourceHelper.getStringById(R.string.user_info_next)
        }
        btnNext.text = textNext
        btnNext.setOnClickListener { onNextClicked() }
        bindTextWatchers()
        imageAvatar.setOnClickListener { showPhotoOptions() }
    }

    /**
     * Builds the disclaimer from a string resource and links the first occurrence of each label to
     * its URL resource. When show_extra_terms is true and both extra URLs are non-empty, it
     * appends a second copy of the disclaimer and links the labels in that copy to the extra URLs.
     * An optional extra sentence may then be appended as plain text.
     */
    private fun setupTermsText(
        textView: TextView,
        termsText: String,
        privacyText: String
    ) {
        val disclaimerText = ResourceHelper.getStringById(R.string.user_info_terms_disclaimer)
        // Makes clickable spans
        val spannableStringBuilder = SpannableStringBuilder(disclaimerText)
        // The returned index is -1 when the label is absent, in which case no span is set.
        val termsStartIndex = applyTermsSpan(spannableStringBuilder, termsText, R.string.user_info_terms_url)
        val privacyStartIndex = applyTermsSpan(spannableStringBuilder, privacyText, R.string.user_info_privacy_url)
        if (ResourceHelper.getBooleanById(R.bool.show_extra_terms)) {
            val termsUrlExtra = ResourceHelper.getStringById(R.string.user_info_terms_url_extra)
            val privacyUrlExtra = ResourceHelper.getStringById(R.string.user_info_privacy_url_extra)
            // Both extra link URLs must be non-empty before the copy is appended. Otherwise the
            // copy would carry labels with nowhere to point.
            if (TextUtilsFrame.isNotEmpty(termsUrlExtra) && TextUtilsFrame.isNotEmpty(
                    privacyUrlExtra
                )
            ) {
                val cookiePolicy = ResourceHelper.getStringById(R.string.cookie_policy)
                // Appending ". " separates the original disclaimer from the copy that follows.
                spannableStringBuilder.append(".")
                spannableStringBuilder.append(" ")
                val appName = ResourceHelper.getStringById(R.string.disclaimer_app_name)
                // Falls back to the this_policy string when cookie_policy is empty. The chosen
                // text replaces every occurrence of the app name in the copy.
                val cookiePolicyText = if (TextUtilsFrame.isNotEmpty(cookiePolicy))
                    cookiePolicy
                else ResourceHelper.getStringById(R.string.this_policy)
                spannableStringBuilder.append(
                    disclaimerText.replace(
                        appName,
                        cookiePolicyText
                    )
                )
                // Searching from one past the first match skips the original label and finds the
                // one in the copy. For example, if "Terms" starts at 20 in the original, the
                // search starts at 21 and reaches the copy after the appended ". ".
                applyTermsSpanFrom(
                    spannableStringBuilder,
                    termsText,
                    spannableStringBuilder.indexOf(
                        termsText,
                        termsStartIndex + 1
                    ),
                    R.string.user_info_terms_url_extra
                )
                // Does the same for the privacy label, starting one past its first index, so the
                // copy's privacy link points to the extra privacy URL.
                applyTermsSpanFrom(
                    spannableStringBuilder,
                    privacyText,
                    spannableStringBuilder.indexOf(
                        privacyText,
                        privacyStartIndex + 1
                    ),
                    R.string.user_info_privacy_url_extra
                )
            }
            // Appended whenever show_extra_terms is true and the string is non-empty, even if the
            // extra URLs were empty. It gets no span, so it is not clickable.
            val extraDisclaimer = ResourceHelper.getStringById(R.string.user_info_terms_disclaimer_extra)
            if (TextUtilsFrame.isNotEmpty(extraDisclaimer)) {
                spannableStringBuilder.append(".").append(" ")
                spannableStringBuilder.append(extraDisclaimer)
            }
        }
        // Shows text links
        textView.movementMethod = FrameLinkMovementMethod.getInstance()
        // BufferType.SPANNABLE keeps the ClickableSpans on the text. The movement method set just
        // above routes touches on them to onClick.
        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        // Prevent TextView onClick highlight color
        textView.highlightColor = ResourceHelper.getColorById(android.R.color.transparent)
    }

    /**
     * Called only in mode 1. Every tick or untick re-runs validation, because acceptance is part
     * of the Next condition.
     */
    private fun bindTermsCheckbox() {
        val termsText = ResourceHelper.getStringById(R.string.user_info_terms_title)
        val privacyText = ResourceHelper.getStringById(R.string.user_info_privacy_title)
        setupTermsText(textSpannableTerms, termsText, privacyText)
        checkboxTerms.setOnCheckedChangeListener { _, _ -> validateInput() }
    }

    /**
     * Each edit to the first or last name re-runs validateInput, so the enabled state of Next
     * follows the text. The location field takes no typed input here; tapping it opens place
     * autocomplete.
     */
    private fun bindTextWatchers() {
        textInputFirstName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                validateInput()
            }
        })
        textInputLastName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                validateInput()
            }
        })
        textInputLocation.setOnClickListener { openPlaceAutocomplete() }
    }

    /**
     * Computes validity and also applies it to btnNext before returning it. For example, first
     * name "Ana" with last name "  " fails isNotBlank, so Next is disabled. In mode 1 the checkbox
     * must also be ticked.
     */
    private fun validateInput(): Boolean {
        val firstName = textInputFirstName.text.toString()
        val lastName = textInputLastName.text.toString()
        val valid = if (mode == 1) {
            val termsChecked = checkboxTerms.isChecked
            isValidText(firstName) && isValidText(lastName) && termsChecked
        } else {
            isValidText(firstName) && isValidText(lastName)
        }
        btnNext.isEnabled = valid
        return valid
    }

    private fun isValidText(text: String): Boolean = TextUtilsFrame.isNotBlank(text)

    /**
     * Validity is checked again at click time rather than relying on the button's enabled state.
     * When the check fails, a required-fields message is shown instead of saving.
     */
    private fun onNextClicked() {
        if (validateInput()) {
            saveProfile()
        } else {
            dialogProvider.showMessage(ResourceHelper.getStringById(R.string.user_info_required_fields))
        }
    }

    /**
     * Title, company and bio are copied as typed, so they may be empty strings. Location and
     * picture come from the fields and stay null if never set.
     */
    private fun saveProfile() {
        val title = textInputTitle.text.toString()
        val company = textInputCompany.text.toString()
        val profile = Profile().apply {
            setFirstName(textInputFirstName.text.toString())
            setLastName(textInputLastName.text.toString())
            bio = textInputBio.text.toString()
            setTitle(title)
            setCompany(company)
            // The this@UserInfoFragment label is needed because Profile has properties with the
            // same names. Inside apply, an unqualified name would refer to the profile's own
            // property.
            placeAddress = this@UserInfoFragment.placeAddress
            placeId = this@UserInfoFragment.placeId
            pictureUrl = this@UserInfoFragment.pictureUrl
        }
        if (mode == 1) {
            // Registration needs the providerInfo argument. When it is null, no presenter call is
            // made.
            providerInfo?.let {
                presenter.register(profile, it)
            }
        } else {
            presenter.updateProfile(profile)
        }
    }

    /**
     * Offers four items. The first three forward to the presenter, and Cancel has no listener of
     * its own and is drawn in red.
     */
    private fun showPhotoOptions() {
        dialogProvider.showBottomSheet(BottomSheetBuilder()
            .addItem(R.string.photo_take)
            .setOnClickListener { presenter.takePhoto() }.add()
            .addItem(R.string.photo_choose)
            .setOnClickListener { presenter.choosePhoto() }.add()
            .addItem(R.string.photo_remove)
            .setOnClickListener { presenter.removePhoto() }.add()
            .addItem(R.string.cancel)
            .setTextColor(android.R.color.holo_red_light).add()
        )
    }

    /**
     * The URL is stored even when null or empty, so saveProfile sends whatever was last reported
     * here. An image is loaded only for a non-empty URL, circle-cropped, with a placeholder shown
     * while it loads.
     */
    override fun showAvatar(url: String?) {
        pictureUrl = url
        // Load photo
        if (TextUtilsFrame.isNotEmpty(url)) {
            GlideProvider.loadImage(context,
                url,
                imageAvatar,
                RequestOptions.circleCropTransform(),
                RequestOptions.placeholderOf(R.drawable.avatar_placeholder))
        }
    }

    /**
     * A null profile is ignored. Null text properties become empty strings, and the location field
     * shows the stored placeAddress.
     */
    override fun showProfile(profile: Profile?) {
        if (profile != null) {
            placeId = profile.placeId
            placeAddress = profile.placeAddress
            textInputFirstName.setText(profile.firstName ?: "")
            textInputLastName.setText(profile.lastName ?: "")
            textInputTitle.setText(profile.title ?: "")
            textInputCompany.setText(profile.company ?: "")
            textInputBio.setText(profile.bio ?: "")
            textInputLocation.setText(placeAddress ?: "")
            showAvatar(profile.getPictureUrl())
        }
    }

    /**
     * Starts the splash screen with task clearing, so the new activity starts in a fresh task.
     */
    override fun openSplashScreen() {
        SplashScreenActivity.Builder().setClearTask(true).start(context)
    }

    /**
     * Each read of this property also sets the toolbar's navigation content description before
     * returning the back icon.
     */
    override val navigationIcon: Int
        get() {
            toolbar.setNavigationContentDescription(R.string.back)
            return R.drawable.ic_back
        }

    /**
     * The keyboard is hidden for every result. Autocomplete results are handled here, and every
     * other request code goes to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        KeyboardUtils.hideKeyboard(activity)
        if (PlacesHelper.isAutocompleteRequest(requestCode)) {
            // A null intent, or a place that getPlace does not return, leaves the previous
            // location untouched.
            val place = data?.let { PlacesHelper.getPlace(requestCode, resultCode, it) }
            if (place != null) {
                val placeAddress = place.address
                // Only a place with a non-empty address replaces placeId, placeAddress and the
                // field text, and the three are always updated together.
                if (TextUtilsFrame.isNotEmpty(placeAddress)) {
                    placeId = place.id
                    this.placeAddress = placeAddress
                    textInputLocation.setText(placeAddress)
                }
            }
        } else {
            presenter.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Dismisses any existing dialog first, so repeated calls never stack dialogs. The message is
     * set only when it is non-empty.
     */
    override fun showLoading(progressMsg: String?) {
        clearLoadingState()
        hideLoading()
        progressDialog = dialogProvider.createProgressDialog(getSafeContext())
        if (TextUtilsFrame.isNotEmpty(progressMsg)) {
            progressDialog?.setMessage(progressMsg)
        }
        progressDialog?.show()
    }

    /**
     * The null check makes repeated calls harmless. Clearing the field lets showLoading create a
     * new dialog next time.
     */
    override fun hideLoading() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Requests only the ID, NAME and ADDRESS fields, filtered to cities. The chosen place returns
     * through onActivityResult.
     */
    private fun openPlaceAutocomplete() {
        KeyboardUtils.hideKeyboard(activity)
        PlacesHelper.startAutocomplete(activity as FragmentActivity, Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN,
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS))
            .setTypeFilter(TypeFilter.CITIES))
    }

    /**
     * Performs a case-sensitive search from index 0 and returns the match start, or -1. For
     * example, "Terms" found at 12 is spanned over 12 to 17.
     */
    private fun applyTermsSpan(
        builder: SpannableStringBuilder,
        label: String,
        @StringRes linkResId: Int
    ): Int = builder.toString().indexOf(label, 0, false).apply {
        if (this > -1) {
            builder.setSpan(
                TermsClickableSpan(linkResId),
                this,
                this + label.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Works like applyTermsSpan but searches from startIndex and returns nothing.
     */
    private fun applyTermsSpanFrom(
        builder: SpannableStringBuilder,
        label: String,
        startIndex: Int,
        @StringRes linkResId: Int
    ) {
        val termsStartIndex = builder.toString().indexOf(label, startIndex, false)
        if (termsStartIndex > -1) {
            builder.setSpan(
                TermsClickableSpan(linkResId),
                termsStartIndex,
                termsStartIndex + label.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * The URL is resolved from resId at click time. The keyboard is hidden before the URL is
     * opened.
     */
    private inner class TermsClickableSpan(@StringRes
                                           private val resId: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            KeyboardUtils.hideKeyboard(activity)
            openUriProvider.openUrl(ResourceHelper.getStringById(resId))
        }

        /**
         * Draws the span in the paint's link color with an underline, on top of the default
         * ClickableSpan styling.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ds.linkColor
            ds.isUnderlineText = true
        }
    }

    /**
     * Hides the keyboard while the activity is still reachable, before the base class tears down
     * the view.
     */
    override fun onDestroyView() {
        KeyboardUtils.hideKeyboard(activity)
        super.onDestroyView()
    }

    /**
     * Both setters are optional. Without setType, mode is null and the fragment takes the update
     * path.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, UserInfoFragment>() {
        private var type: Int? = null
        private var providerInfo: ProviderInfo? = null

        override val fragmentClass: Class<UserInfoFragment>
            get() = UserInfoFragment::class.java

        /**
         * Mode and providerInfo are kept in the new fragment's arguments, so a recreated
         * fragment has them too.
         */
        override fun createFragment(): UserInfoFragment {
            val fragment = super.createFragment()
            // The keys "providerInfo" and "mode" must match the ones the fragment's mode and
            // providerInfo getters read.
            fragment.arguments = Bundle().apply { putSerializable("providerInfo", providerInfo); putSerializable("mode", type) }
            return fragment
        }

        fun setType(type: Int): Builder {
            this.type = type
            return this
        }

        fun setProviderInfo(providerInfo: ProviderInfo): Builder {
            this.providerInfo = providerInfo
            return this
        }
    }
}
