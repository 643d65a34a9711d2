package com.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Builds the drive's API client for an access token. The setting ixvetor.dropbox.url, when set,
 * sends the client's requests to that base URL instead of the drive's own hosts.
 */
public class DropboxClient {

    public static DbxClientV2 getClient(String accessToken) {
        DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("ixvetor");
        final String base = System.getProperty("ixvetor.dropbox.url");
        if (base != null) {
            // HttpUrl.get throws IllegalArgumentException when the property is not a valid http or
            // https URL. Only the scheme, host and port are read from it, so any path it carries
            // is ignored.
            final HttpUrl baseUrl = HttpUrl.get(base);
            OkHttpClient client = OkHttp3Requestor.defaultOkHttpClientBuilder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(chain.request().url().newBuilder().scheme(baseUrl.scheme())
                                    .host(baseUrl.host()).port(baseUrl.port()).build())
                            .build()))
                    .build();
            // Without the property, this line never runs and the SDK uses its own default
            // requestor.
            config.withHttpRequestor(new OkHttp3Requestor(client));
        }
        return new DbxClientV2(config.build(), accessToken);
    }
}
