/*
 * Serves every request on one accepted HTTP connection in its own thread, passing each to the
 * shared HttpService with one context kept across requests. It stops on interrupt, on a closed
 * connection or on an error, logs the cause, and always shuts the connection down.
 */
package com.ixvetor.http;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

class WorkerThread extends Thread {
	
	private final HttpService httpservice;
	private final HttpServerConnection conn;
	
	public WorkerThread(HttpService httpservice, HttpServerConnection conn)
	{
		this.httpservice = httpservice;
		this.conn = conn;
	}
	
	@Override
	public void run()
	{
		System.out.println("New connection thread");
		HttpContext context = new BasicHttpContext(null);
		try {
			// Thread.interrupted clears the interrupt flag as it checks it; each pass handles one
			// request-response exchange.
			while (!Thread.interrupted() && this.conn.isOpen()) {
				this.httpservice.handleRequest(this.conn, context);
			}
		} catch (ConnectionClosedException ex) {
			System.err.println("Client closed connection");
		} catch (IOException ex) {
			System.err.println("I/O error: " + ex.getMessage());
		} catch (HttpException ex) {
			System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
		} finally {
			try {
				this.conn.shutdown();
			} catch (IOException ignore) {}
		}
	}
	
}
