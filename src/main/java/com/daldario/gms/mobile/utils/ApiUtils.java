/*
 * Static helpers for the network layer. They build a Retrofit instance from stored connection
 * preferences and create already-started Jetty HTTP and WebSocket clients for CometD. They also
 * compose the REST base URL, configure Gson with the date format and custom type adapters, and map
 * a chat response onto a ChatV2 object.
 */
package com.daldario.gms.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daldario.gms.mobile.R;
import com.daldario.gms.mobile.data.api.ApiModule;
import com.daldario.gms.mobile.data.api.pojo.ChatV2;
import com.daldario.gms.mobile.data.api.pojo.ChatV2Response;
import com.daldario.gms.mobile.data.api.pojo.EntryType;
import com.daldario.gms.mobile.data.api.pojo.TranscriptEntry;
import com.daldario.gms.mobile.data.gson.DateTimeTypeAdapter;
import com.daldario.gms.mobile.data.gson.TranscriptEntryTypeAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.cometd.client.transport.ClientTransport;
import org.cometd.websocket.client.JettyWebSocketTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.joda.time.DateTime;

import retrofit2.Retrofit;

public class ApiUtils {

    /**
     * The quotes make every separator literal, and 'Z' is also a plain letter here, not a zone
     * pattern, so the format itself converts nothing to UTC.
     */
    public static final String UTC_DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";

    /**
     * Chat sessions use API version 2 and all others use version 1. An unset hostname is "" and an
     * unset port is 0, and the app name falls back to the daldario string resource.
     */
    public static Retrofit getRetrofit(Context context,boolean isChatV2Session) {
        ApiModule apiModule = new ApiModule();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The port is passed as an int and the API version as the string "2" or "1".
        return apiModule.getRetrofit(
                sharedPref.getBoolean(PreferenceType.SECURE_PROTOCOL.toString(), false),
                sharedPref.getString(PreferenceType.HOSTNAME.toString(), "")
                , sharedPref.getInt(PreferenceType.PORT.toString(), 0)
                , sharedPref.getString(PreferenceType.APP.toString(), context.getResources().getString(R.string.daldario))
                , isChatV2Session ? Integer.toString(Globals.CHAT_API_VERSION) : Integer.toString(Globals.CALL_API_VERSION)
                , context);
    }


    /**
     * The client is started before it is returned, with a 15000 ms connect timeout; a failure to
     * start is rethrown unchecked, so callers need no throws clause.
     */
    public static HttpClient createJettyHttpClient() {
        HttpClient httpClient = new HttpClient();
        httpClient.setConnectTimeout(Globals.CONNECT_TIMEOUT);
        try {
            httpClient.start();
            return httpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static ClientTransport getWebSocketTransport(){
        try {
            WebSocketClient webSocketClient = new WebSocketClient();
            // The WebSocket client must be running before the transport uses it; a start failure
            // is wrapped in a RuntimeException.
            webSocketClient.start();
            return new JettyWebSocketTransport(null, null, webSocketClient);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Build base url for retrofit.
     *
     * @return URL
     */
    public static String getUrl(boolean isSecure, String p_strHost, String p_strPort,
                                String p_strApp, String p_strApiVersion) {

        // Only host and app are checked for emptiness; an empty port or version string still
        // yields a URL.
        String strUrl = "";

        //check if we need to use the secure protocol
        String protocol = isSecure ? "https" : "http";

        //build the REST API URL with all our parameters
        if (protocol != null && p_strHost != null && !p_strHost.isEmpty()
                && p_strApp != null && !p_strApp.isEmpty() && p_strPort != null && p_strApiVersion != null) {
            strUrl = String.format(protocol + "://%s:%s" + "/%s" + "/%s", p_strHost, p_strPort, p_strApp, p_strApiVersion);
            strUrl += "/";
        } else {
            // A null result means a required piece was null, or that the host or app was empty;
            // protocol itself is never null.
            strUrl = null;
        }
        return strUrl;
    }

    public static Gson provideGson()
    {
        // IDENTITY keeps Java field names as JSON keys. The date format applies to java.util.Date,
        // while DateTime and TranscriptEntry go through their own adapters. Pretty printing only
        // adds whitespace to the output.
        return new GsonBuilder()
                .setFieldNamingPolicy( FieldNamingPolicy.IDENTITY)
                .setDateFormat( UTC_DATE_FORMAT)
                .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
                .registerTypeAdapter(TranscriptEntry.class, new TranscriptEntryTypeAdapter())
                .setPrettyPrinting()
                .create();
    }

    /**
     * Mapper method which converts net responses to POJO
     */
    public static ChatV2 getChatV2(ChatV2Response response) {
        // Copies the five fields one to one; only the type is converted, from its string form by
        // EntryType.fromString.
        ChatV2 chatv2 = new ChatV2();
        chatv2.setFrom(response.getFrom());
        chatv2.setIndex(response.getIndex());
        chatv2.setText(response.getText());
        chatv2.setUtcTime(response.getUtcTime());
        chatv2.setType(EntryType.fromString(response.getType()));
        return chatv2;
    }
}
