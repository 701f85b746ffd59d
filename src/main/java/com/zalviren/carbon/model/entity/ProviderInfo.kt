package com.zalviren.carbon.model.entity

/** The sign-in provider and the account's id there. */
class ProviderInfo(val provider: String, val userId: String) : java.io.Serializable
