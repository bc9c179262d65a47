/*
 * Wraps the platform's default X.509 trust manager, which is found once at construction from a
 * TrustManagerFactory using the default algorithm and the system key store. Each certificate check
 * and the accepted-issuer list are passed straight to that manager. When no such manager could be
 * found, both checks throw CertificateException and the issuer list is empty, so no chain is
 * accepted.
 */
package com.mx.bratania;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager
  implements X509TrustManager
{
  final HttpPoster poster;
  // platform trust manager that performs the actual certificate checks
  private final X509TrustManager systemManager;

  SystemTrustManager(HttpPoster httppostter)
  {
    poster = httppostter;
    systemManager = findSystemManager();
  }

  private static X509TrustManager findSystemManager()
  {
    try
    {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trusted CA certificates.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers())
      {
        // The factory may return several managers; the first X.509 one is used.
        if (manager instanceof X509TrustManager)
          return (X509TrustManager) manager;
      }
    }
    catch (GeneralSecurityException e)
    {
      e.printStackTrace();
    }
    // Null when the factory fails or offers no X.509 manager; every method below handles that
    // case.
    return null;
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers()
  {
    // Returns an empty array rather than null when no system manager exists.
    return systemManager != null ? systemManager.getAcceptedIssuers() : new X509Certificate[0];
  }

  @Override
  public final void checkClientTrusted(
          X509Certificate ax509certificate[], String s) throws CertificateException
  {
    if (systemManager == null)
      throw new CertificateException("No system trust manager available");
    systemManager.checkClientTrusted(ax509certificate, s);
  }

  @Override
  public final void checkServerTrusted(
          X509Certificate ax509certificate[], String s) throws CertificateException
  {
    if (systemManager == null)
      throw new CertificateException("No system trust manager available");
    systemManager.checkServerTrusted(ax509certificate, s);
  }
}
