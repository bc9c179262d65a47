/*
 * Checks HTTPS host names by delegating to the platform's default hostname verifier, and keeps the
 * HttpPoster it was created with in a field.
 */
package com.mx.bratania;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SystemHostnameVerifier
  implements HostnameVerifier
{
  final HttpPoster poster;

  SystemHostnameVerifier(HttpPoster httppostter)
  {
    poster = httppostter;
  }

  @Override
  public final boolean verify(String s, SSLSession sslsession)
  {
    // The default verifier is fetched on each call, so a default replaced through
    // setDefaultHostnameVerifier takes effect.
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
  }
}
