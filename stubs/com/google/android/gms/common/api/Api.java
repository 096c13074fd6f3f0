// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the type of an API handed to
// GoogleApiClient.Builder.addApi (e.g. LocationServices.API).
package com.google.android.gms.common.api;

/**
 * This class is not generic, unlike Play services' Api<O>.
 */
public final class Api {
}
