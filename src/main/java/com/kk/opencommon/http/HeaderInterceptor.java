/*
 * OkHttp interceptor that rebuilds each outgoing request with five fixed headers added, t being
 * the current time in milliseconds, then passes it down the chain.
 */
package com.kk.opencommon.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {

		Request request = chain.request();
		Request.Builder builder = request.newBuilder();

		long time = System.currentTimeMillis();
		// addHeader appends, so a header of the same name already on the request is kept beside
		// this one.
		builder.addHeader("a", "1")
			   .addHeader("v", "1")
			   .addHeader("p", "2")
			   .addHeader("t", time + "")
			   .addHeader("s", "s");

		Request build = builder.build();

		return chain.proceed(build);
	}
}
