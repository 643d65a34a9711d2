/*
 * Runs an HTTP/1.1 server on one port. The constructor binds the socket and builds an HttpService
 * whose processor adds the Date, content-length or chunked, and Connection headers. That service
 * routes every request path to a single HttpFileHandler. run accepts connections until the socket
 * closes or the thread is interrupted, and gives each connection its own daemon WorkerThread that
 * shares the service and handler. setResponseFilePath changes that shared handler, so it affects
 * every connection from then on.
 */
package com.ixvetor.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Listens on the given port of this machine and hands every accepted connection to its own
 * WorkerThread, which answers each request with one HttpFileHandler shared by all connections.
 */
class RequestListenerThread extends Thread {

	private final ServerSocket serversocket;
	private final HttpService httpService;
	private final HttpFileHandler fileHandler;
	private final DefaultBHttpServerConnectionFactory connFactory = DefaultBHttpServerConnectionFactory.INSTANCE;

	public RequestListenerThread(int port, final String docroot) throws IOException {
		// Binds the port on all local addresses and throws IOException if it cannot, for example
		// when the port is already in use.
		this.serversocket = new ServerSocket(port);

		HttpProcessor httpproc = HttpProcessorBuilder.create()
				.add(new ResponseDate())
				.add(new ResponseContent())
				.add(new ResponseConnControl())
				.build();

		this.fileHandler = new HttpFileHandler(docroot);
		UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
		// The pattern "*" matches every request URI, so this handler answers all requests.
		registry.register("*", this.fileHandler);

		this.httpService = new HttpService(httpproc, registry);
	}

	public void setResponseFilePath(String path) {
		this.fileHandler.setFile(path);
	}

	/** Closes the listening socket, which ends run(); connections already open finish on their own. */
	public void stopThread() {
		// Interrupting does not wake a blocked accept. Closing the socket makes accept throw, and
		// run then sees the closed socket and returns.
		interrupt();
		try {
			this.serversocket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		while (!Thread.interrupted() && !this.serversocket.isClosed()) {
			try {
				Socket socket = this.serversocket.accept();
				HttpServerConnection conn = this.connFactory.createConnection(socket);
				Thread t = new WorkerThread(this.httpService, conn);
				// Daemon workers do not keep the process alive once other threads end.
				t.setDaemon(true);
				t.start();
			} catch (InterruptedIOException ex) {
				break;
			} catch (IOException e) {
				if (this.serversocket.isClosed()) {
					break;
				}
				// Any other accept or setup failure is logged, and the loop keeps accepting.
				System.err.println("I/O error initialising connection thread: " + e.getMessage());
			}
		}
	}
}
