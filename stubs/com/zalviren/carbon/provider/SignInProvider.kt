// Stand-in for sign-in with a provider, a service not rebuilt here: the user is signed in by email.
package com.zalviren.carbon.provider

import com.zalviren.carbon.model.entity.ProviderInfo

object SignInProvider {
    fun getSignedInProvider() = ProviderInfo("email", "user@socio.events")
}
