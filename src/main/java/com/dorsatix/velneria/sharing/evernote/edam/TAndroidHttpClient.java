package com.dorsatix.velneria.sharing.evernote.edam;

import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

/**
 * The Evernote client's HTTP transport with this app's user agent. tempDir is not needed: the
 * library's transport keeps a request in memory.
 */
public class TAndroidHttpClient extends THttpClient {

	public TAndroidHttpClient(String url, String userAgent, File tempDir) throws TTransportException {
		super(url);
		setCustomHeader("User-Agent", userAgent);
	}
}
