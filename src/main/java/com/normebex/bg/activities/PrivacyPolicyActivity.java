package com.normebex.bg.activities;

/**
 * The privacy policy page: the Terms of Service screen showing another page.
 */
public class PrivacyPolicyActivity extends TermsOfServiceActivity {

    @Override
    protected String getPageUrl() {
        return "http://www.appmaker.example/mytime-privacy-policy";
    }
}
