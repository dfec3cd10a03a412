/*
 * Looks up an electronic invoice's details from a scanned code and reports the outcome through a
 * Handler. queryInvoice parses the code into query fields via buildInvoiceUrl and checks
 * connectivity. It then builds an HTTP client whose TLS trust comes from a certificate bundled in
 * the app's assets, runs a GET, and posts either got_result with the body or return_scan_result.
 * The invoice fields are instance state rewritten by each buildInvoiceUrl call. The device UUID
 * comes from UuidStore, initialized on first use.
 */
package com.calvoto.ahorro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvoto.ahorro.support.UuidStore;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EInvoiceQuery {
    /**
     * type, version, generation, invTerm and appId keep their constructor values; buildInvoiceUrl
     * overwrites the invoice-specific fields on every call.
     */
    private String type;
    private String version;
    private String generation;
    private String invNum;
    private String invTerm;
    private String invDate;
    private String encrypt;
    private String sellerId;
    private String uuid;
    private String randomNumber;
    private String appId;
    private Context context;
    private Handler handler;

    public EInvoiceQuery(Context context, Handler handler) {
        type = "QRCode";
        version = "0.2";
        generation = "V2";
        invNum = null;
        invTerm = "";
        invDate = "";
        encrypt = "";
        sellerId = "";
        uuid = null;
        randomNumber = null;
        appId = "YOUR_EINVOICE_APP_ID";
        this.context = context;
        this.handler = handler;
        // UuidStore is consulted once here; buildInvoiceUrl asks again only if this returned null.
        uuid = getUuid();
    }

    public String buildInvoiceUrl(String code) {
        // The code needs at least 77 characters, or substring throws
        // StringIndexOutOfBoundsException. Indices 0-9 hold the invoice number, 10-12 the year,
        // 13-14 the month, 15-16 the day, 17-20 the random number, 45-52 the seller id and 53-76
        // encrypt. invDate comes out as year/MM/dd, with the year unpadded and the month and day
        // copied as they appear.
        invNum = code.substring(0, 10);
        // The year in the code is offset by 1911.
        invDate = String.format("%d/%s/%s", Integer.valueOf(1911 + Integer.valueOf(code.substring(10, 13)).intValue()), code.substring(13, 15), code.substring(15, 17));
        encrypt = code.substring(53, 77);
        sellerId = code.substring(45, 53);
        randomNumber = code.substring(17, 21);
        if(uuid == null)
            uuid = getUuid();
        // invTerm is always sent empty. encrypt is base64, so its '+', '/' and '=' are escaped.
        return "https://www.einvoice.nat.gov.tw/PB2CAPIVAN/invapp/InvApp?" + String.format("version=%s&type=%s&invNum=%s&action=qryInvDetail&generation=%s&invTerm=%s&invDate=%s&encrypt=%s&sellerID=%s&UUID=%s&randomNumber=%s&appID=%s",
            version, type, invNum, generation, invTerm, invDate, Uri.encode(encrypt), sellerId, uuid, randomNumber, appId);
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when no network is active; a network that exists but is not
        // connected also counts as unavailable.
        NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected;
        if(networkinfo != null && networkinfo.isConnected())
            connected = true;
        else {
            // return_scan_result reports no connection, so callers need not do it.
            Message.obtain(handler, R.id.return_scan_result).sendToTarget();
            connected = false;
        }
        return connected;
    }

    /**
     * Initializes UuidStore with this context on first use, then reads the id from it; later calls
     * read it directly.
     */
    public String getUuid() {
        String id;
        if(UuidStore.isInitialized())
            id = UuidStore.getUuid();
        else {
            UuidStore.init(context);
            id = UuidStore.getUuid();
        }
        return id;
    }

    /**
     * The request runs synchronously on the calling thread. Results come back through the handler:
     * got_result carries the body, return_scan_result means no network or no answer.
     */
    public void queryInvoice(String code) {
        String reply = null;
        // The URL is built, updating the invoice fields, even when the network check that follows
        // fails.
        String url = buildInvoiceUrl(code);
        // With no network, isNetworkAvailable has already posted return_scan_result and this
        // method does nothing more.
        if(isNetworkAvailable()) {
            // Load the bundled server certificate.
            InputStream inputstream = null;
            Certificate certificate = null;
            try {
                // If the asset cannot be opened or parsed, the exception is printed and
                // certificate stays null.
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                inputstream = context.getAssets().open("www.einvoice.nat.gov.tw.cer");
                certificate = certificatefactory.generateCertificate(inputstream);
                System.out.println("ca=" + ((X509Certificate) certificate).getSubjectDN());
            } catch (CertificateException certificateexception) {
                certificateexception.printStackTrace();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            } finally {
                if(inputstream != null)
                    try {
                        inputstream.close();
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    }
            }
            // Build a key store that trusts only that certificate.
            KeyStore keystore = null;
            try {
                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // A KeyStore must be loaded before any entry is read or set; load(null, null)
                // initializes it empty.
                keystore.load(null, null);
                if(keystore.getCertificate("ca") != null) {
                    Certificate defaultCertificate = keystore.getCertificate("ca");
                    System.out.println("defaultCA=" + ((X509Certificate) defaultCertificate).getSubjectDN());
                }
                keystore.setCertificateEntry("ca", certificate);
            } catch (KeyStoreException keystoreexception) {
                keystoreexception.printStackTrace();
                Log.d("Exception", keystoreexception.toString());
            } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
                nosuchalgorithmexception.printStackTrace();
                Log.d("Exception", nosuchalgorithmexception.toString());
            } catch (CertificateException certificateexception) {
                certificateexception.printStackTrace();
                Log.d("Exception", certificateexception.toString());
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                Log.d("Exception", ioexception.toString());
            }
            DefaultHttpClient client;
            try {
                HttpClient baseClient = new DefaultHttpClient();
                SSLSocketFactory sslsocketfactory = new SSLSocketFactory(keystore);
                // Besides the trust check against the key store, the server's host name must match
                // the certificate under the strict rules.
                sslsocketfactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                ClientConnectionManager clientconnectionmanager = baseClient.getConnectionManager();
                // The https scheme is registered on the base client's connection manager. The
                // client built next reuses that manager and the base parameters, so its requests
                // go through this socket factory.
                clientconnectionmanager.getSchemeRegistry().register(new Scheme("https", sslsocketfactory, 443));
                client = new DefaultHttpClient(clientconnectionmanager, baseClient.getParams());
            } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
                nosuchalgorithmexception.printStackTrace();
                client = null;
            } catch (KeyManagementException keymanagementexception) {
                keymanagementexception.printStackTrace();
                client = null;
            } catch (UnrecoverableKeyException unrecoverablekeyexception) {
                unrecoverablekeyexception.printStackTrace();
                client = null;
            } catch (KeyStoreException keystoreexception) {
                keystoreexception.printStackTrace();
                client = null;
            }
            try {
                // Any exception from the request or from reading the body is logged below and
                // leaves reply null.
                HttpEntity httpentity = client.execute(new HttpGet(url)).getEntity();
                if(httpentity != null) {
                    // The whole body becomes reply without any check of the status code.
                    reply = EntityUtils.toString(httpentity);
                } else {
                    Log.d("Smatch", "Get Nothing");
                }
            } catch (Exception exception) {
                Log.d("Smatch", "Get Error: " + exception.toString());
            } finally {
                // Shutting the manager down releases its connections whether or not the request
                // worked; each query builds its own client, unless building it failed.
                if(client != null)
                    client.getConnectionManager().shutdown();
            }
            // got_result carries the body as the message object; a null reply, from an empty
            // entity or any failure, ends in return_scan_result.
            if(reply != null)
                Message.obtain(handler, R.id.got_result, reply).sendToTarget();
            else {
                Log.d("Smatch", "Get Error: ????????");
                Message.obtain(handler, R.id.return_scan_result).sendToTarget();
            }
        }
    }
}
