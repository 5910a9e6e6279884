package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;

/** A task that does data communication in its own thread, so as not to block the GUI */
abstract public class StreamTask implements Runnable, Handler {
	protected Handler listener;
	protected Object context;
	private Vector items;
	protected String url;
	private Thread worker;
	/** The connection being used, if any */
	protected Connection connection = null;
	protected InputStream input = null;
	protected OutputStream output = null;
	/** Launch the task in a new thread */
	public final void launch(Handler listener, Object context, String url,
			Vector items) {
		this.listener = listener;
		this.context = context;
		this.items = items;
		this.url = url;
		// Fields are assigned before the thread starts, so run() sees the listener, context, url
		// and items passed in.
		worker = new Thread(this);
		worker.start();
	}
	/** What the task has received, or the exception that stopped it; null until it ends */
	private Object result;
	/** Launches the task with itself as the listener, for poll to collect the result */
	public final void start(Long id, String url, Vector items) {
		launch(this, id, url, items);
	}
	public final synchronized void onResult(Object result) {
		this.result = result;
		notifyAll();
	}
	/**
	 * Waits up to timeout ms for the result; returns the received codec, or null while nothing has
	 * come, and throws the exception that stopped the task
	 */
	public final synchronized ObjectCodec poll(long timeout) throws Exception {
		if (result == null && timeout > 0)
			wait(timeout);
		if (result instanceof Exception)
			throw (Exception) result;
		return (ObjectCodec) result;
	}
	/** Sends all the data in "items" to the already-open output stream */
	final protected void sendAll() {
		Vector items = this.items;
		ObjectCodec io = new ObjectCodec();
		io.setOutput(new DataOutputStream(output));
		try {
			for (int i = 0; i < items.size(); i++)
				io.write(items.elementAt(i));
		} finally {
		}
	}
	/** Receive data from the connection; returns the decoded data or the exception raised */
	final protected Object receive() {
		try {
			ObjectCodec io = new ObjectCodec();
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			byte[] buffer = new byte[100];
			int bytesRead;
			// Reads until end of stream, so the whole reply is buffered before decoding and this
			// blocks until the peer ends the stream.
			while (-1 != (bytesRead = input.read(buffer)))
				temp.write(buffer, 0, bytesRead);
			temp.flush();
			byte[] b = temp.toByteArray();
			ByteArrayInputStream s =new ByteArrayInputStream(b);
			io.readFrom(new DataInputStream(s));
			return io;
		}
		catch (Exception e) {
			// Failures are returned rather than thrown; callers tell an Exception apart from the
			// decoded codec.
			return e;
		}
	}
	/** Closes the connection and the streams */
	final protected void close() {
		// Each resource is closed on its own so a failure on one still lets the others close; a
		// field is set to null only when its close succeeded.
		if (input != null)
			try {
				input.close();
				input = null;
			} catch (Exception e) {
			}
		if (output != null)
			try {
				output.close();
				output = null;
			} catch (Exception e) {
			}
		if (connection != null)
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
			}
	}
}
