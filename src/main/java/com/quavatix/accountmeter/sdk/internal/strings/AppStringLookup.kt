package com.quavatix.accountmeter.sdk.internal.strings

import com.quavatix.accountmeter.sdk.internal.init.ContextProvider

/**
 * Resolves app strings from override strings, translations or Android string resources.
 */
object AppStringLookup {

    /**
     * return localized (or resource string ) by app string key
     *
     * @param appStringKey app string key, also used as string resource name
     * @return localized string, resource string, or the key itself if neither is found
     */
    fun getAppString(appStringKey:String): String {

        // Same monitor AppStringsManager uses when it swaps its maps. The first access also runs
        // AppStringsManager's init, which reads the string files.
        synchronized(AppStringsManager) {
            // override strings first
            val overrideString= AppStringsManager.overrideStrings.get(appStringKey)
            val localizedString :String? = overrideString?.localize()

            // here either from override , or from translations , or null will be assigned after this call
            val appString=   localizedString ?: AppStringsManager.translationStrings.get(appStringKey)?.localize()

            // An override wins over a translation. An override without an entry for the current
            // language falls back to translations.
            if  (appString != null) {
                return  appString
            }
        }


        // not found -look in OS
        val appContext = ContextProvider.applicationContext
        val packageName =  appContext.packageName



        // getIdentifier returns 0 when no string resource has this name, so the key itself is
        // returned and shows on screen.
        val stringResourceId =
            appContext.resources.getIdentifier(appStringKey, "string", packageName)




        if (stringResourceId != 0 ) {
            return  appContext.getString(stringResourceId)

        }
        else {
            return appStringKey
        }


    }


}
