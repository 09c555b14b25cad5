/*
 * OkHttp interceptor that rewrites every outgoing request before sending it on. It appends query
 * parameters parsed from a comma-separated key=value string, sets the gms_user header and adds the
 * apikey header. The Context constructor loads all three values from default shared preferences
 * once. The two-argument constructor leaves the parameter string empty, so no query parameters are
 * added.
 */
package com.daldario.gms.mobile.data.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daldario.gms.mobile.utils.Globals;
import com.daldario.gms.mobile.utils.PreferenceType;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GmsRequestInterceptor implements Interceptor {

    private String gmsUser;
    private String apiGeeKey;
    /**
     * Comma-separated key=value pairs appended to the url as query parameters.
     */
    private String simpleParams = "";

    /**
     * Values are read once here, so preference changes made later are not seen by this instance;
     * the user name falls back to "test" and the other two to "".
     */
    public GmsRequestInterceptor(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.gmsUser = sharedPref.getString(PreferenceType.USER_NAME.toString()
                , "test");
        this.apiGeeKey = sharedPref.getString(PreferenceType.API_KEY.toString(), "");
        this.simpleParams = sharedPref.getString(PreferenceType.SIMPLE_SERVICE_PARAM.toString(), "");
    }

    /**
     * simpleParams keeps its "" initial value, so intercept adds no query parameters for instances
     * built this way.
     */
    public GmsRequestInterceptor(String gmsUser, String apiGeeKey) {
        this.gmsUser = gmsUser;
        this.apiGeeKey = apiGeeKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();

        HttpUrl originalHttpUrl = original.url();

        HttpUrl.Builder builder = originalHttpUrl.newBuilder();

        if (simpleParams != null && !simpleParams.isEmpty()) {
            String[] split = simpleParams.split(",");
            for (int i = 0; i < split.length; i++) {
                // Each pair is split on "=": "a=1,b=2" adds a=1 and b=2, and "a=b=c" adds a=b
                // because only the first two pieces are used.
                String[] split1 = split[i].split("=");
                builder.addQueryParameter(split1[0], split1[1]);
            }
        }

        // add the new url params
        HttpUrl url = builder.build();

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder()
                .url(url)
                .header(Globals.GMS_USER_HEADER, gmsUser)
                .addHeader(Globals.APIGEEKEY, apiGeeKey);

        // header() replaced any gms_user header already on the request, while addHeader() appended
        // apikey next to any existing apikey header.
        Request request = requestBuilder.build();

        // The rewritten request, not the original, goes down the rest of the chain.
        return chain.proceed(request);
    }
}
