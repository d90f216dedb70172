/*
 * Builds the Retrofit instance that API calls go through and keeps the server clock used to sign
 * requests. An interceptor adds accept, user-agent, client-id and API-key headers to each request.
 * The key comes from the device id and the current UTC hour, taken from the server clock once a
 * hello response has set it. The static server calendar and its elapsed-realtime mark are shared
 * by all callers, and an authenticator retries GET requests after refreshing the account token.
 */
package com.raldara.tonebridge.api;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.Hello;
import com.raldara.tonebridge.manager.AccountManager;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UGApi {

    private static final String API_BASE_URL = "https://api.music-service.example/api/v1/";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_VALUE_ACCEPT = "application/json";
    private static final String HEADER_CLIENT_ID = "X-UG-CLIENT-ID";
    private static final String HEADER_API_KEY = "X-UG-API-KEY";
    public static final int RESPONSE_CODE_OK = 200;
    public static final int RESPONSE_CODE_NOT_FOUND = 404;

    public static final String HEADER_PAGINATION_PAGE_COUNT = "X-PAGINATION-PAGE-COUNT";
    private static final String SERVER_APP_NAME = "TB_ANDROID";
    /**
     * Server time as of the last hello. It stays null until setUgServerTime runs, and while it is
     * null getUgCalendar fetches a hello synchronously.
     */
    public static Calendar UG_SERVER_CALENDAR;
    /**
     * Device elapsedRealtime at the moment the server time was stored; the difference from the
     * current value advances the server clock without relying on the device wall clock.
     */
    private static long ugServerElapsedRealtime;

    // The API key is the MD5 of device id + current UTC hour + salt; the hello request uses device time.
    private static String getApiKey(Context context, Request request) {
        Calendar rightTime;
        // The hello request has to be signed with device time, because signing it with server time
        // would call getUgCalendar, which would issue another hello and recurse.
        if (request.url().toString().contains(UGApiService.HELLO_URL)) {
            rightTime = getDeviceCalendar();
        } else {
            rightTime = getUgCalendar();
        }
        // The hour is not zero-padded, so hour 9 formats as ":9". The key is the same for a whole
        // UTC hour and changes at each hour boundary, so client and server must agree on the hour.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:H", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder md5 = new StringBuilder(AppUtils.getDeviceId(context));
        md5.append(sdf.format(rightTime.getTime()));
        md5.append("YOUR_API_KEY_SALT");
        return StringUtils.getMd5(md5.toString());
    }

    // The server time as of the hello, advanced by the time that has passed on the device since.
    private static Calendar getUgCalendar() {
        if (UG_SERVER_CALENDAR != null) {
            Calendar calendar = (Calendar) UG_SERVER_CALENDAR.clone();
            // Example: if server time T was stored when elapsedRealtime was 5000 ms, then at
            // elapsedRealtime 65000 this returns T + 60000. Cloning leaves the stored calendar
            // untouched.
            calendar.setTimeInMillis(UG_SERVER_CALENDAR.getTimeInMillis() + SystemClock.elapsedRealtime() - ugServerElapsedRealtime);
            return calendar;
        } else {
            try {
                // Synchronous, so it blocks whichever thread is signing the request. On a null
                // body or a network error the device clock is used for this request, and the
                // server time stays unset so the next request tries again.
                retrofit2.Response<Hello> response = ToneBridgeApplication.getInstance()
                        .ugApiService.sendHello().execute();
                Hello hello = response.body();
                if (hello == null) {
                    return getDeviceCalendar();
                }
                setUgServerTime(hello.timestamp);
                return UG_SERVER_CALENDAR;
            } catch (IOException e) {
                return getDeviceCalendar();
            }
        }
    }

    private static Calendar getDeviceCalendar() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    private static void setUgServerTime(long date) {
        // The hello timestamp is in seconds; multiplying by 1000 gives milliseconds, so 60 s
        // becomes 60000 ms.
        Date dateServer = new Date(date * 1000);
        Calendar serverCalendar = new GregorianCalendar();
        serverCalendar.setTime(dateServer);
        serverCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Recorded together with the server time so that later readers can add the device time
        // that has elapsed since.
        ugServerElapsedRealtime = SystemClock.elapsedRealtime();
        UG_SERVER_CALENDAR = serverCalendar;
    }

    public static Retrofit initRetrofit(final Context context) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        // Runs for every request, including hello and token refresh, so each one is signed with a
        // key computed at send time.
        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader(HEADER_ACCEPT, HEADER_VALUE_ACCEPT)
                    .addHeader(HEADER_USER_AGENT, generateUserAgentString(context))
                    .addHeader(HEADER_CLIENT_ID, AppUtils.getDeviceId(context))
                    .addHeader(HEADER_API_KEY, getApiKey(context, chain.request()))
                    .build();
            return chain.proceed(request);
        });

        clientBuilder.authenticator(new Authenticator() {

            // A single counter shared by all requests on this client, not kept per request. It
            // goes back to zero only when the limit is passed or a non-GET response arrives.
            int tries = 0;

            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // A refresh is attempted while tries is 0, 1 or 2, so a GET gets at most three
                // retries before null ends them and resets the count. Non-GET requests are never
                // retried.
                if (tries > 2 || !response.request().method().equals("GET")) {
                    tries = 0;
                    return null;
                } else {
                    tries++;
                    System.out.println("Authenticating for response: " + response.code());
                    System.out.println("Url old: " + response.request().url().encodedPath());
                    AccountManager accountManager = ToneBridgeApplication.getInstance().getAccountManager();
                    if (accountManager.getAccount() == null) {
                        System.out.println("Account is null");
                        return null;
                    } else {
                        // If the helper returns null, OkHttp stops retrying and hands the failed
                        // response to the caller.
                        return getRequestWithRefreshedToken(response.request(), accountManager);
                    }
                }
            }
        });
        OkHttpClient okHttpClient = clientBuilder.build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("tonebridge.api.base_url", API_BASE_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static Request getRequestWithRefreshedToken(Request oldRequest, AccountManager accountManager) {
        try {
            Account currentAccount = accountManager.getAccount();
            // Executes synchronously inside the authenticator. The refresh call passes through the
            // same interceptor and authenticator, and because it is a POST it is not retried if
            // rejected.
            Call<Account> refreshCall = ToneBridgeApplication.getInstance().ugApiService.refreshToken(currentAccount.userId,
                    currentAccount.refreshToken);
            retrofit2.Response<Account> refresh = refreshCall.execute();
            Account accountRefreshed = refresh.body();

            if (accountRefreshed != null) {
                // The refreshed account is stored before the retry is built, so later requests use
                // the new token too.
                accountManager.refreshAccount(accountRefreshed);

                if (oldRequest.method().equals("GET")) {
                    HttpUrl urlOld = oldRequest.url();
                    // The URL is rebuilt from the old scheme, host, port, path and query; only the
                    // value of the token parameter changes.
                    HttpUrl.Builder urlNewBuilder = new HttpUrl.Builder();
                    urlNewBuilder.scheme(urlOld.scheme());
                    urlNewBuilder.host(urlOld.host());
                    urlNewBuilder.port(urlOld.port());
                    for (String segment : urlOld.pathSegments()) {
                        urlNewBuilder.addPathSegment(segment);
                    }
                    for (String name : urlOld.queryParameterNames()) {
                        if (name.equals(UGApiService.KEY_TOKEN)) {
                            urlNewBuilder.addQueryParameter(name, accountRefreshed.token);
                        } else {
                            urlNewBuilder.addQueryParameter(name, urlOld.queryParameter(name));
                        }
                    }
                    HttpUrl urlNew = urlNewBuilder.build();
                    System.out.println("Url new: " + urlNew.encodedPath());
                    return oldRequest.newBuilder().url(urlNew).build();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when the refresh throws, returns no body, or the request is not a GET.
        return null;
    }

    /**
     * Formats the user agent as the app name and version, followed by the device model and OS
     * release in parentheses.
     */
    private static String generateUserAgentString(Context context) {
        return SERVER_APP_NAME + "/" + AppUtils.getAppVersion(context) + " ("
                + Build.MODEL + "; " + Build.VERSION.RELEASE + ")";
    }
}
